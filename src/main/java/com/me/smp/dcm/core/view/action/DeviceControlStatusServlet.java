/*
 * Receives device-control status posts from agents and hands them to the "dcm-status" queue.
 * doPost validates the request parameters and rejects with 403 when the DCP add-on is off, when a
 * name-like value fails the file-name check, or when the computer cannot be identified. It then
 * resolves the customer and resource IDs, reads the body through readRequestData, and fills a
 * DCQueueData whose type matches the actionToCall code 101 to 104. The word "success" is written
 * only when doPost reaches its end without an early return or exception; requests marked failed
 * and requests without actionToCall also get it, though neither queues anything.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.smp.common.agent.SMPAgentStatusUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Servlet whose only request handler is doPost; GET requests fall to the HttpServlet default
 * handling.
 */
public class DeviceControlStatusServlet extends HttpServlet {
    /**
     * Logger looked up by the name "DCMLogger", so its level and handlers come from that name's
     * configuration.
     */
    private static Logger logger = Logger.getLogger("DCMLogger");
    /**
     * Fills the {0} or {2} placeholder in the rejection log messages of doPost.
     */
    private static String sourceClass = "DeviceControlStatusServlet";

    public DeviceControlStatusServlet() {
    }
    
    /**
     * Drains the reader into strBuilder in 500-character chunks until read returns -1, then closes
     * the reader. A null reader leaves the builder untouched. Read and close failures are logged
     * and swallowed, so the caller sees no error and may get a partial body. Because the reader is
     * closed here, it cannot be read again afterwards.
     */
    public void readRequestData(Reader requestDataReader, StringBuilder strBuilder) throws ServletException, IOException {
        int iReadlen = 0;
        try {
            if (requestDataReader != null) {
                char[] chBuf = new char[500];
                while ((iReadlen = requestDataReader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, iReadlen);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "[readRequestData] : Exception occured while converting InputSource to DataObject. ", ex);
        }
        finally {
            try {
                if (requestDataReader != null) {
                    requestDataReader.close();
                }
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "[readRequestData] : finally Exception occured while converting InputSource to DataObject. ", ex);
            }
        }
    }
    
    /**
     * Handles an agent status post in a fixed order: failure flag, add-on check, file-name checks,
     * customer resolution, resource resolution, body parsing, then queueing. Each rejection calls
     * sendError with 403 and returns before the body is read. Any exception is logged and ends the
     * request with no "success" written. Examples are a non-numeric customerId, remoffId,
     * osPlatform or resourceid, or a body that is not a JSON object.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String actionToCall = null;
        String computer = null;
        String domain = null;
        String remOfficeIdStr = null;
        String customerIdStr = null;
        String resourceIdStr = null;
        String uniqueValue = null;
        String osPlatFormStr = null;
        
        StringBuilder strBuffer = null;
        
        Long customerId = null;
        Long postTime = null;
        boolean IsDataNeedsToBeQueued = true;
        PrintWriter printWriter = null;

        logger.log(Level.FINE, "Data received from host : ",request.getRemoteHost());
        Reader reader = null;
        
        try {
            printWriter = response.getWriter();
            // Obtains the body reader with the request's encoding applied; the local passed in is
            // still null at this point.
            reader = SYMClientUtil.getInstance().getProperEncodedReader(request,reader);
            String status = request.getParameter("status");
            
            // A post with status=failed (any case, surrounding spaces ignored) is only logged;
            // nothing is queued, yet "success" is still written.
            if(status != null && status.trim().equalsIgnoreCase("failed")){
                logger.log(Level.INFO, "Failure data Received");
            }else{
                actionToCall                            = request.getParameter("actionToCall");
                // The lowercase resourceid parameter wins; ResourceID is read only when it is
                // absent.
                resourceIdStr                               = request.getParameter("resourceid") != null ?
                                                          request.getParameter("resourceid") : request.getParameter("ResourceID");
                computer                                = request.getParameter("computerName");
                domain                                  = request.getParameter("domainName");
                remOfficeIdStr                          = request.getParameter("remoffId");
                customerIdStr                           = request.getParameter("customerId");
                uniqueValue                             = request.getParameter("uniqueValue");
                osPlatFormStr = request.getParameter("osPlatform");
                String servletContext = request.getServletContext().getRealPath("");
                String requestURI = SecurityUtil.getNormalizedRequestURI(request);
                String contentType = request.getContentType();
                // The add-on check runs before any parameter validation, so every non-failed post
                // is refused with 403 while the module is off.
                if(!CustomerInfoUtil.isDCPAddonEnabled()){
                    logger.log(Level.WARNING,"{0} : Going to reject the request: DCM Module is Not Enabled",sourceClass);
                    response.sendError(response.SC_FORBIDDEN, "Request Refused");
                    return;
                }
                // Computer, domain and uniqueValue feed the queue file name and the Computer
                // lookup, so each non-null one must pass the file-name check; null values skip it.
                if( ((computer!=null)&&FileUploadUtil.hasVulnerabilityInFileName(computer)) || ((domain!=null)&&FileUploadUtil.hasVulnerabilityInFileName(domain)) ||
                    ((uniqueValue!=null)&&FileUploadUtil.hasVulnerabilityInFileName(uniqueValue))){

                        logger.log(Level.WARNING, "{0} : Going to reject the request: computer: {1} domain: {2} uniqueValue: {3}", new Object[]{sourceClass,computer,domain,uniqueValue});
                        response.sendError(response.SC_FORBIDDEN, "Request Refused");
                        return;
                }

                // The two ID strings get the same file-name check before either is parsed or used.
                if((customerIdStr!=null && FileUploadUtil.hasVulnerabilityInFileName(customerIdStr))
                        || (resourceIdStr!=null)&&FileUploadUtil.hasVulnerabilityInFileName(resourceIdStr)){

                    logger.log(Level.WARNING, "{2} : Going to reject the request: customerIdStr: {0} & resourceIdStr : {1} ", new Object[]{customerIdStr,resourceIdStr,sourceClass});
                    response.sendError(response.SC_FORBIDDEN, "Request Refused");
                    return;
                }
                // Without customerId, the request is refused when isMSP is true; otherwise the
                // default customer is used.
                if(customerIdStr==null){
                    logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
                    CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                    if(customerInfoUtil.isMSP()){
                        logger.log(Level.SEVERE, "DeviceControlStatusServlet : This is DC MSP installation : Going to reject the request: CustomerId received is NULL");
                        response.sendError(response.SC_FORBIDDEN, "Request Refused");
                        return;
                    }
                    customerId = customerInfoUtil.getDefaultCustomer();
                    logger.log(Level.INFO,"Default customer Id is : {0}",customerId);
                }else{
                    customerId = Long.parseLong(customerIdStr);
                }
                postTime                                = SMPAgentStatusUtil.getCurrentTime();

                // Example: customer 1, computer pc1, domain corp and post time 5000 give
                // "1-pc1-corp-5000.txt"; a null computer or domain appears as the text null.
                String qFileName = customerId+"-"+computer+"-"+domain+"-"+postTime+".txt";
                DCQueueData qData = new DCQueueData();
                if (actionToCall != null) {
                    Long resourceId = 0l;
                    // A missing or blank resourceid means the agent is identified by name.
                    // Computer and domain must then be non-blank, and uniqueValue must be too when
                    // unique-ID status is on for the customer; otherwise the request gets 403.
                    if (resourceIdStr == null || resourceIdStr.trim().equalsIgnoreCase("")) {
                        if ((computer == null || computer.trim().equalsIgnoreCase("")) || (domain == null || domain.trim().equalsIgnoreCase(""))
                                || (SoMADUtil.getInstance().getUniqueIDStatus(customerId) && (uniqueValue == null || uniqueValue.trim().equalsIgnoreCase("")))) {
                            logger.log(Level.SEVERE, "{0} Computer name or domain name or unqiue value is empty", sourceClass);
                            response.sendError(response.SC_FORBIDDEN, "Request Refused");
                            return;
                        }

                        Computer computerObj = new Computer(computer, domain, customerId, uniqueValue);
                        // osPlatform is applied only when present and must be an integer string.
                        if (osPlatFormStr != null && !osPlatFormStr.isEmpty()) {
                            computerObj.setOsPlatForm(Integer.parseInt(osPlatFormStr));
                        }
                        // The looked-up ID replaces resourceIdStr, so the queueing step below
                        // parses one string in both cases.
                        resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
                        resourceIdStr = resourceId + "";
                    }
                    qData.customerID = customerId;
                    // Without remoffId the local office ID is used.
                    qData.remoteOfficeID = remOfficeIdStr == null
                            ? DCMApiFactoryProvider.getDCMMetaDataApi().getLocalOfficeID().longValue()
                            : Long.parseLong(remOfficeIdStr);
                    qData.postTime = postTime;
                    strBuffer = new StringBuilder();
                    // The body is read only after all checks pass, and readRequestData also closes
                    // the reader.
                    readRequestData(reader, strBuffer);
                    // The codes 101 to 104 are matched as strings, and each becomes the same
                    // numeric queueDataType. Re-serializing through JSONObject makes a non-JSON
                    // body throw here, which skips queueing and the success reply.
                    if(String.valueOf(101).equalsIgnoreCase(actionToCall)){
                        qData.queueDataType = 101;
                        qData.queueData = new org.json.JSONObject(strBuffer.toString()).toString();
                        qData.fileName = qFileName;
                        qData.operationValue = actionToCall;
                    }else if(String.valueOf(102).equalsIgnoreCase(actionToCall)){
                        qData.queueDataType = 102;
                        qData.queueData = new org.json.JSONObject(strBuffer.toString()).toString();
                        qData.fileName = qFileName;
                        qData.operationValue = actionToCall;
                    }else if(String.valueOf(103).equalsIgnoreCase(actionToCall)){
                        qData.queueDataType = 103;
                        qData.queueData = new org.json.JSONObject(strBuffer.toString()).toString();
                        qData.fileName = qFileName;
                        qData.operationValue = actionToCall;
                    }
                    else if(String.valueOf(104).equalsIgnoreCase(actionToCall)){
                        qData.queueDataType = 104;
                        qData.queueData = new org.json.JSONObject(strBuffer.toString()).toString();
                        qData.fileName = qFileName;
                        qData.operationValue = actionToCall;
                    }
                    else{
                        // An unknown code is logged and clears the flag, so nothing is queued, yet
                        // "success" is still written.
                        logger.log(Level.SEVERE, "[doPost] : ATC is not an valid !!!");
                        IsDataNeedsToBeQueued = false ;
                    }
                    if(IsDataNeedsToBeQueued){
                        // Queued data is always marked as agent data with JSON content type,
                        // whatever Content-Type the request carried.
                        qData.resourceId = Long.parseLong(resourceIdStr);
                        qData.isAgentQueue = true;
                        qData.servletContextPath = servletContext;
                        qData.requestURI = requestURI;
                        qData.contentType = "application/json";
                        // The raw body string is passed alongside qData, whose queueData holds the
                        // re-serialized JSON.
                        DCQueueHandler.addToQueue("dcm-status", qData, strBuffer.toString());
                    }
                }else{
                    logger.log(Level.SEVERE, "[doPost] : ATC is empty !!!");
                }
            }
        logger.log(Level.INFO, "[doPost] DeviceControlStatusServlet : END ");
        printWriter.write("success");
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "[doPost] : Exception occurred while updating ", ex);
        }
        finally{
            // Closing here covers early returns and exceptions that happen before readRequestData
            // runs; a failure while closing is only logged.
            try {
                reader.close();
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "[doPost] : Exception occurred while closing reader ", ex);
            }                  
        }
    }
}
