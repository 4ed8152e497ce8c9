/*
 * Receives POSTed device control data and turns each accepted request into one queue entry for
 * later processing. doPost first refuses the request when both the DCP addon and the DeviceControl
 * addon agent are off. A body with status "failed" is only logged. Otherwise doPost checks the
 * identifying parameters, resolves the customer and managed-computer resource, and reads the body
 * with readRequestData. It then picks the queue data type, the queue name and a feature check from
 * the numeric actionToCall value before handing the entry to DCQueueHandler.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Only POST is overridden, so other HTTP methods get the HttpServlet default handling.
 */
public class DeviceControlServlet extends HttpServlet {

    /**
     * Shared by all requests; every accept, reject and failure decision in this servlet is logged
     * here.
     */
    private static Logger usbLog = Logger.getLogger("DeviceAuditLogger");

    /**
     * Passed as a log parameter so the rejection messages can name this servlet.
     */
    private static String       sourceClass = "DeviceControlServlet";

    /**
     * Appends the whole remaining body to strBuilder, 500 chars per read, until read returns -1. A
     * null reader returns at once and leaves the builder empty, so callers still go on with an
     * empty body. The reader is always closed here, which means each request body can be read only
     * once.
     */
    public void readRequestData(Reader requestDataReader, StringBuilder strBuilder) throws ServletException, IOException {

        int iReadlen = 0;
        try {
            if (requestDataReader == null) return;
            char[] chBuf = new char[500];
            while ((iReadlen = requestDataReader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, iReadlen);
            }

        }
        catch (Exception ex) {
            // Any read failure is wrapped as IOException; in doPost that reaches the outer catch
            // and becomes a 500 response.
            usbLog.log(Level.SEVERE,"[readRequestData] : Exception occured while converting InputSource to DataObject. ",ex);
            throw new IOException(ex);
        }
        finally{
            if (requestDataReader != null) {
                try {
                    requestDataReader.close();
                } catch (Exception ex) {
                    // A failed close is only logged, so a body that was fully read is still used.
                    usbLog.log(Level.SEVERE,"[readRequestData] : finally Exception occured while converting InputSource to DataObject. ",ex);
                }
            }
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Kept as a string because it is matched against String.valueOf of the action codes, such
        // as "2" or "13".
        String actionToCall = null;
        String computer = null;
        String domain = null;
        // Default queue for actions 2, 8, 10 and 13; actions 3, 7 and 11 replace it with their own
        // queue.
        String qName = "dcm-data";
        String resourceIdStr = null;
        String remOfficeIdStr = null;
        String customerIdStr = null;
        // Stays null unless an action branch matches, and is later used as the marker for a
        // supported action.
        StringBuilder strBuffer = null;
        Long customerId = null;
        Long postTime = null;
        String osPlatFormStr = null;
        String uniqueValue = null;
        // Nothing in the shown code sets this to false, so only isFeatureSupported can stop the
        // queueing.
        boolean IsDataNeedsToBeQueued = true;
        boolean isFeatureSupported = true;
        Reader reader = null;

        try {
            // Rejected only when both checks hold, so an enabled DCP addon alone lets the request
            // past this gate.
            if(!CustomerInfoUtil.isDCPAddonEnabled() && new SecurityAddonHandlerUtil().isAddonAgentDisabled("DeviceControl")) {
                usbLog.log(Level.WARNING, "{0} : Going to reject the request: DCM Module is Not Enabled",sourceClass);
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                return;
            }
            // Obtained before the status check, so the finally block at the end closes it on every
            // path, including early returns and the failed-status branch.
            reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
            String status = request.getParameter("status");
            // A trimmed, case-insensitive "failed" status only logs; nothing is queued and no
            // error is sent.
            if(status != null && status.trim().equalsIgnoreCase("failed")){
                usbLog.log(Level.INFO, "Failure data Received");
            } else {
                actionToCall = request.getParameter("actionToCall");
                computer = request.getParameter("computer");
                domain = request.getParameter("domain");
                // The lowercase parameter name wins; "ResourceID" is read only when "resourceid"
                // is absent.
                resourceIdStr = (request.getParameter("resourceid")!=null)?request.getParameter("resourceid"):request.getParameter("ResourceID");
                remOfficeIdStr = request.getParameter("remoffId");
                customerIdStr = request.getParameter("customerId");
                uniqueValue = request.getParameter("uniqueValue");
                osPlatFormStr = request.getParameter("osPlatform");
                String servletContext = request.getServletContext().getRealPath("");
                String requestURI = SecurityUtil.getNormalizedRequestURI(request);
                String contentType = request.getContentType();

                // Actions still accepted when the DCP addon is not enabled
                List<String> monitorModeActionCalls = new ArrayList<>();
                monitorModeActionCalls.add(String.valueOf(2));
                monitorModeActionCalls.add(String.valueOf(3));
                monitorModeActionCalls.add(String.valueOf(10));
                monitorModeActionCalls.add(String.valueOf(13));
                // A null actionToCall is not in the list, so with the addon off it is refused here
                // with 403. Actions 7, 8 and 11 are refused the same way.
                if(!CustomerInfoUtil.isDCPAddonEnabled() && !monitorModeActionCalls.contains(actionToCall)) {
                    usbLog.log(Level.WARNING, "{0} : Going to reject the request: DCM Module is Not Enabled",sourceClass);
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return;
                }
                // computer and domain are later concatenated into the queue file name, so they are
                // checked as file-name parts before any use.
                if((computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer)) || (domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain)) || (uniqueValue != null && FileUploadUtil.hasVulnerabilityInFileName(uniqueValue))) {
                    usbLog.log(Level.WARNING, "{0} : Going to reject the request: computer: {1} domain: {2} uniqueValue:{3}",new Object[] {sourceClass, computer, domain, uniqueValue});
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return;
                }

                // customerIdStr also becomes the first part of the queue file name.
                if((customerIdStr != null && FileUploadUtil.hasVulnerabilityInFileName(customerIdStr)) || (resourceIdStr != null && FileUploadUtil.hasVulnerabilityInFileName(resourceIdStr))) {
                    usbLog.log(Level.WARNING, "{2} : Going to reject the request: customerIdStr: {0} & resourceIdStr : {1} ",new Object[] {customerIdStr, resourceIdStr, sourceClass});
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return;
                }

                // Without a customer id, an MSP install refuses the request, because only a
                // single-customer install can fall back to the default customer.
                if(customerIdStr == null){
                    usbLog.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
                    CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                    if (customerInfoUtil.isMSP()) {
                        usbLog.log(Level.SEVERE, "DeviceControlServlet : This is DC MSP installation : Going to reject the request: CustomerId received is NULL");
                        response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                        return;
                    }
                    customerId = customerInfoUtil.getDefaultCustomer();
                    usbLog.log(Level.INFO, "Default customer Id is : {0}",new Object[] {customerId});
                    customerIdStr = String.valueOf(customerId);
                }

                else{
                    // A non-numeric customerId throws NumberFormatException, which the outer catch
                    // turns into a 500.
                    customerId = Long.parseLong(customerIdStr);
                }
                // Taken once so that the file name suffix and qData.postTime carry the same
                // millisecond value.
                postTime = System.currentTimeMillis();
                DCQueueData qData = new DCQueueData();
                // When actionToCall is null, no resource lookup or branch runs, strBuffer stays
                // null, and the request ends with 400 below.
                if (actionToCall != null) {
                    Long resourceId = 0L;
                    // Without an explicit resource id, the resource is looked up from computer,
                    // domain and customer. The uniqueValue is also required when unique-ID status
                    // is on for this customer. This lookup runs before the action is matched, so
                    // an unknown action still triggers it.
                    if (resourceIdStr == null || resourceIdStr.trim().equalsIgnoreCase("")) { //No I18N
                        if (computer == null || computer.trim().equalsIgnoreCase("") || domain == null || domain.trim().equalsIgnoreCase("") || (SoMADUtil.getInstance().getUniqueIDStatus(customerId) && (uniqueValue == null || uniqueValue.trim().equalsIgnoreCase("")))) { //No I18N
                            usbLog.log(Level.SEVERE, "{0} Computer name or domain name or unqiue value is empty",sourceClass);
                            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                            return;
                        }
                        Computer computerObj = new Computer(computer, domain, customerId, uniqueValue);
                        if (osPlatFormStr != null && !osPlatFormStr.isEmpty()) {
                            // A non-numeric osPlatform throws here and ends in a 500 from the
                            // outer catch.
                            computerObj.setOsPlatForm(Integer.parseInt(osPlatFormStr));
                        }
                        resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
                        resourceIdStr = resourceId+"";
                    }
                    DCMModuleDataProvider dcmModuleDataProvider = new DCMModuleDataProvider();
                    // Each branch reads the body, sets queueDataType to the action number and
                    // builds the file name customerId-computer-domain-postTime.txt. For example,
                    // action "3" with customerId 5, computer pc1, domain corp and postTime 1000
                    // gives "5-pc1-corp-1000.txt" on queue dcm-bd-data.
                    if (String.valueOf(2).equalsIgnoreCase(actionToCall)) {
                        strBuffer = new StringBuilder();
                        readRequestData(reader, strBuffer);
                        usbLog.log(Level.INFO, "Going to process Device Audit Report for {0} Resource Name {1} a2c {2}", new Object[] {resourceIdStr, computer, actionToCall});
                        qData.queueDataType = 2;
                        qData.queueData = strBuffer.toString();
                        qData.fileName = customerIdStr + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                        qData.operationValue = actionToCall;
                    } else if (String.valueOf(3).equalsIgnoreCase(actionToCall)) {
                        strBuffer = new StringBuilder();
                        readRequestData(reader, strBuffer);
                        usbLog.log(Level.INFO, "Going to process Blocked Device Report for {0} Resource Name {1} a2c {2}", new Object[] {resourceIdStr, computer, actionToCall});
                        qData.queueDataType = 3;
                        qData.queueData = strBuffer.toString();
                        qData.fileName = customerIdStr + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                        qData.operationValue = actionToCall;
                        qName = "dcm-bd-data";
                    } else if (String.valueOf(7).equalsIgnoreCase(actionToCall)) {
                        // If the "FA" feature check fails, the body is still read but the entry is
                        // only logged, not queued.
                        isFeatureSupported = dcmModuleDataProvider.isFeatureSupported("FA"); //No i18n
                        strBuffer = new StringBuilder();
                        readRequestData(reader, strBuffer);
                        usbLog.log(Level.INFO, "Going to process File Audit Report for {0} Resource Name {1} a2c {2}", new Object[] {resourceIdStr, computer, actionToCall});
                        qData.queueDataType = 7;
                        qData.queueData = strBuffer.toString();
                        qData.fileName = customerIdStr + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                        qData.operationValue = actionToCall;
                        qName = "dcm-fa-data";
                    } else if (String.valueOf(8).equalsIgnoreCase(actionToCall)) {
                        // Forced to false, so action 8 is read and logged but never reaches a
                        // queue.
                        isFeatureSupported = false;
                        strBuffer = new StringBuilder();
                        readRequestData(reader, strBuffer);
                        usbLog.log(Level.INFO, "Going to process discovered content (JSON) for {0} Resource Name {1} a2c {2}", new Object[] {resourceIdStr, computer, actionToCall});
                        qData.queueDataType = 8;
                        qData.queueData = strBuffer.toString();
                        qData.fileName = customerIdStr + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                        // Only this action also stores the computer value in zaaid.
                        qData.zaaid = computer;
                        qData.operationValue = actionToCall;
                    } else if (String.valueOf(10).equalsIgnoreCase(actionToCall)){
                        strBuffer = new StringBuilder();
                        readRequestData(reader, strBuffer);
                        String inputData = strBuffer.toString();
                        usbLog.log(Level.INFO, "Going to process Device Scan Report for {0} Resource Name {1} a2c {2}", new Object[] {resourceIdStr, computer, actionToCall});
                        qData.queueDataType = 10;
                        qData.queueData = inputData;
                        qData.fileName = customerIdStr + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                        qData.operationValue = actionToCall;
                    } else if (String.valueOf(11).equalsIgnoreCase(actionToCall)) {
                        // The "FS" check gates queueing the same way as "FA" does for action 7.
                        isFeatureSupported = dcmModuleDataProvider.isFeatureSupported("FS"); //No i18n
                        strBuffer = new StringBuilder();
                        readRequestData(reader, strBuffer);
                        String inputData = strBuffer.toString();
                        usbLog.log(Level.INFO, "Going to process File Shadow Report for {0} Resource Name {1} a2c {2}", new Object[] {resourceIdStr, computer, actionToCall});
                        qData.queueDataType = 11;
                        qData.queueData = inputData;
                        qData.fileName = customerIdStr + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                        qData.operationValue = actionToCall;
                        qName = "dcm-fs-data";
                    } else if (String.valueOf(13).equalsIgnoreCase(actionToCall)) {
                        strBuffer = new StringBuilder();
                        readRequestData(reader, strBuffer);
                        usbLog.log(Level.INFO, "Going to process New Device Audit Report for {0} Resource Name {1} a2c {2}", new Object[] {resourceIdStr, computer, actionToCall});
                        qData.queueDataType = 13;
                        qData.queueData = strBuffer.toString();
                        qData.fileName = customerIdStr + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                        qData.operationValue = actionToCall;
                    }
                    // Set for any non-null action, even one that matched no branch; that case is
                    // refused at the next check.
                    qData.customerID = customerId;
                    // Falls back to the customer's default remote office when none is sent; a
                    // non-numeric remoffId throws and ends in a 500.
                    qData.remoteOfficeID = remOfficeIdStr == null ? DCMApiFactoryProvider.getDCMMetaDataApi().getDefaultRemoteOfficeId(customerId).longValue() : Long.parseLong(remOfficeIdStr);
                }
                // Every branch creates strBuffer, so null here means the action was missing or
                // unrecognised, and the request gets 400 rather than 403.
                if (strBuffer == null) {
                    usbLog.log(Level.WARNING, "{0} : Going to reject the request: unsupported a2c {1}", new Object[] {sourceClass, actionToCall});
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Request Refused");
                    return;
                }
                // When the feature check fails, the request ends without an error response and
                // without queueing.
                if ( IsDataNeedsToBeQueued && isFeatureSupported ) {
                    // Either a request-supplied id or the looked-up one is parsed here; a
                    // non-numeric id ends in a 500.
                    qData.resourceId = Long.parseLong(resourceIdStr);
                    qData.isAgentQueue = true;
                    qData.postTime = postTime;
                    qData.servletContextPath = servletContext;
                    qData.requestURI = requestURI;
                    // A request without a content type is queued as "application/json".
                    qData.contentType = (contentType == null || contentType.isEmpty()) ? "application/json" : contentType;
                    // The body is passed both inside qData.queueData and as a separate argument.
                    DCQueueHandler.addToQueue(qName, qData, strBuffer.toString());
                } else {
                    usbLog.log(Level.INFO, "Feature status for a2c {0} is {1}  ", new Object[] {actionToCall, isFeatureSupported});
                }

            }

            usbLog.log(Level.INFO, "[doPost] DeviceControlServlet : END ");
        } catch (Exception ex) {
            usbLog.log(Level.SEVERE, "[doPost] : Exception occurred while updating ", ex);
            // sendError cannot be used once the response is committed, for example after an
            // earlier sendError, so the 500 is sent only before that point.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
            try {
                // The reader may already have been closed by readRequestData. A failure here,
                // including a null reader, is only logged.
                reader.close();
            } catch (Exception ex) {
                usbLog.log(Level.SEVERE, "[doPost] : Exception occurred while closing reader ", ex);
            }
        }
    }
}
