/*
 * Accepts agent posts about temporary access and turns each into a DCQueueData record that
 * TADataProcessor handles. service routes every request to doPost, which stops early when the DCP
 * add-on is off or when status is "failed". Otherwise it screens the identifying parameters and
 * settles a customer id. It resolves a resource id from computer, domain and unique value when
 * none was sent. actionToCall picks the payload: 1 and 3 build JSON from parameters, while 2, 4
 * and 5 read the request body through readRequestData. Any key TADataProcessor returns is written
 * back HTML-encoded.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.smp.dcm.core.handler.TADataProcessor;

import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class TemporaryAccessServlet extends GenericServlet {

    private Logger usbLog = Logger.getLogger("TemporaryAccessLogger");
    private static String sourceClass = "TemporaryAccessServlet";
	
	/**
	 * Copies everything from the reader into strBuilder in 500-char chunks until read returns -1,
	 * then closes the reader. A 1200-char body takes reads of 500, 500 and 200. A null reader
	 * leaves strBuilder unchanged. A read failure is logged and rethrown unchecked, and doPost's
	 * catch then handles it.
	 */
	public void readRequestData(Reader requestDataReader, StringBuilder strBuilder) {
		int iReadlen = 0;
		try {
			if (requestDataReader != null) {
				char[] chBuf = new char[500];
				while ((iReadlen = requestDataReader.read(chBuf)) > -1) {
					// Only the first iReadlen chars of the buffer are appended, because a short
					// read leaves stale chars from the previous chunk in the rest of chBuf.
					strBuilder.append(chBuf, 0, iReadlen);
				}
			}
		}
		catch (Exception ex) {
			usbLog.log(Level.SEVERE,"[readRequestData] : Exception occured while converting InputSource to DataObject. ", ex);
			throw new RuntimeException(ex);
		}
		finally {
			try {
				if (requestDataReader != null) {
					// Closing here means the body can be consumed only once per request, so
					// exactly one action branch may call this.
					requestDataReader.close();
				}
			}
			catch (Exception ex) {
				usbLog.log(Level.SEVERE,"[readRequestData] : finally Exception occured while converting InputSource to DataObject. ", ex);
			}
		}
	}
	
	public void service(ServletRequest req, ServletResponse res) {
		// The casts assume an HTTP container, and every HTTP method, GET included, goes through
		// doPost.
		doPost((HttpServletRequest) req, (HttpServletResponse) res);
		
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		
		String resourceIdStr = null;
		String computer = null;
		String domain = null;
		Long customerId = null;
		StringBuilder strBuffer = null;
		String osPlatFormStr = null;
		
		String customerIdStr = null;
		String uniqueValue = null;
		Reader reader = null;
		
		try {
				// This check runs before anything is read, so a disabled module gets a 403 and no
				// parameters are parsed.
				if (!CustomerInfoUtil.isDCPAddonEnabled()) {
					usbLog.log(Level.WARNING, "{0} : Going to reject the request: DCM Module is Not Enabled", sourceClass);
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}

				// The reader is obtained up front for every request, but only actions 2, 4 and 5
				// read from it; the finally block closes it in all cases.
				reader =  SYMClientUtil.getInstance().getProperEncodedReader(request, reader); 
				String status = request.getParameter("status");
				// A "failed" status (case-insensitive, trimmed) is only logged: nothing is queued
				// and the response body stays empty.
				if ((status != null) && (status.trim().equalsIgnoreCase("failed"))) {
					usbLog.log(Level.INFO,"Failure data Received");
				}
				else {
				
				String actionToCall = request.getParameter("actionToCall");
				DCQueueData qData = new DCQueueData();
				
				if (actionToCall != null) {
					computer = request.getParameter("computer");
					domain = request.getParameter("domain");
					customerIdStr = request.getParameter("customerId");
					uniqueValue = request.getParameter("uniqueValue");
					// The lowercase "resourceid" parameter wins over "ResourceID" when both are
					// present.
					resourceIdStr = request.getParameter("resourceid") != null ? request.getParameter("resourceid") : request.getParameter("ResourceID");
					osPlatFormStr = request.getParameter("osPlatform");
					
					//DCM - file upload checks
					if(computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer) || 
							domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain) ||
							uniqueValue !=null && FileUploadUtil.hasVulnerabilityInFileName(uniqueValue)){
						usbLog.log(Level.WARNING, "{0} : Going to reject the request: computer: {1} domain: {2} uniqueValue: {3}", new Object[]{sourceClass, computer, domain, uniqueValue});
						response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
						return;
					}
					if(customerIdStr!= null && FileUploadUtil.hasVulnerabilityInFileName(customerIdStr) || 
							resourceIdStr!= null && FileUploadUtil.hasVulnerabilityInFileName(resourceIdStr)){
						usbLog.log(Level.WARNING,"{2} : Going to reject the request: customerIdStr: {0} & resourceIdStr : {1} ", new Object[]{customerIdStr,resourceIdStr,sourceClass});
						response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
						return;
					}
					
					// With no customerId, an MSP install refuses the request, while other installs
					// fall back to the default customer.
					if (customerIdStr == null) {
						usbLog.log(Level.INFO,"CustomerId received is NULL !! Hence appending default customerId. ");
						CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
						if(customerInfoUtil.isMSP()){
							usbLog.log(Level.SEVERE,"TemporaryAccessServlet : This is DC MSP installation : Going to reject the request: CustomerId received is NULL");
							response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
							return;
						}
						customerId = customerInfoUtil.getDefaultCustomer();
						usbLog.log(Level.INFO,"Default customer Id is : {0}",new Object[]{customerId});
					}
					else {
						// A non-numeric customerId throws NumberFormatException here, which the
						// outer catch logs and rethrows.
						customerId = Long.parseLong(customerIdStr);
					}
					
					Long resourceId = 0L;
					
					// No usable resource id was sent, so one is looked up from the computer
					// identity. customerId must already be settled, since the unique-ID rule below
					// depends on it.
					if ((resourceIdStr == null) || (resourceIdStr.trim().equalsIgnoreCase(""))) {
						if ((computer == null) || (computer.trim().equalsIgnoreCase(""))
								|| (domain == null) || (domain.trim().equalsIgnoreCase("")) 
								|| (SoMADUtil.getInstance().getUniqueIDStatus(customerId) && (uniqueValue == null || uniqueValue.trim().equalsIgnoreCase("")))) {
							usbLog.log(Level.SEVERE,"{0} Computer name or domain name or unqiue value is empty",sourceClass);
							response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
							return;
						}
						Computer computerObj = new Computer(computer, domain, customerId, uniqueValue);
						if (osPlatFormStr != null && !osPlatFormStr.isEmpty()) {
							// A non-numeric osPlatform makes Integer.parseInt throw, which ends
							// the request through the outer catch.
							computerObj.setOsPlatForm(Integer.parseInt(osPlatFormStr));
						}
						resourceId =  SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
						// The looked-up id is turned back into text so that later code reads one
						// string variable whichever way the id arrived.
						resourceIdStr = resourceId + "";
						
					}
					
					if (String.valueOf(1).equalsIgnoreCase(actionToCall)) {
						JSONObject tempAccessJson = new JSONObject();
						String temporaryAccessIdStr = request.getParameter("temporaryAccessId");
						// Actions 1 and 3 prefer an explicit "ResourceID" parameter over the value
						// settled above.
						resourceIdStr = request.getParameter("ResourceID") != null ? request.getParameter("ResourceID") : resourceIdStr;
						tempAccessJson.put("temporaryAccessId", temporaryAccessIdStr);
						tempAccessJson.put("resource_id", resourceIdStr);
						qData.queueDataType = 1;
						qData.queueData = tempAccessJson.toString();
					}
					else if (String.valueOf(2).equalsIgnoreCase(actionToCall)) {
						strBuffer = new StringBuilder();
						readRequestData(reader, strBuffer);
						
						qData.queueDataType = 2;
						qData.queueData = strBuffer.toString();
					}
					else if (String.valueOf(3).equalsIgnoreCase(actionToCall)) {
						JSONObject tempAccessJson = new JSONObject();
						String temporaryAccessIdStr = request.getParameter("temporaryAccessId");
						resourceIdStr = request.getParameter("ResourceID") != null ? request.getParameter("ResourceID") : resourceIdStr;
						tempAccessJson.put("temporaryAccessId", temporaryAccessIdStr);
						tempAccessJson.put("resource_id", resourceIdStr);
						
						qData.queueDataType = 3;
						qData.queueData = tempAccessJson.toString();
						
					}
					else if (String.valueOf(4).equalsIgnoreCase(actionToCall)) {
						strBuffer = new StringBuilder();
						readRequestData(reader, strBuffer);
						
						qData.queueDataType = 4;
						qData.queueData = strBuffer.toString();
					}
					else if (String.valueOf(5).equalsIgnoreCase(actionToCall)) {
						strBuffer = new StringBuilder();
						readRequestData(reader, strBuffer);
						// The body must parse as JSON; resource_id is then added to it or
						// overwritten.
						JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuffer.toString());
						jsonObject.put("resource_id", resourceIdStr != null ? (Object) resourceIdStr : (Object) resourceId);
						qData.queueDataType = 5;
						qData.queueData = jsonObject.toString();
					}
					
					// resourceIdStr must hold a number here, whether it came from a parameter or
					// from the lookup, or parsing throws.
					qData.resourceId = Long.parseLong(resourceIdStr);
					qData.postTime = System.currentTimeMillis();
					
					TADataProcessor taDataProcessor = new TADataProcessor();
					String akey = taDataProcessor.processData(qData);

					if (akey != null) {
						// The key is HTML-encoded before it is written. When processData returns
						// null, the response has no body.
						response.getWriter().write(IAMEncoder.encodeHTML(akey));
					}
				}
				}
			usbLog.log(Level.INFO, "[doPost] TemporaryAccessServlet : END ");
		}
		catch (Exception ex) {
			// Every failure, including an IOException from sendError or getWriter, is logged and
			// rethrown unchecked; the finally still closes the reader.
			usbLog.log(Level.SEVERE,"[doPost] : Exception occurred while updating ", ex);
			throw new RuntimeException(ex);
		}
		finally {
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (Exception ex) {
				usbLog.log(Level.SEVERE,"[doPost] : Exception occurred while closing reader ", ex);
			}
		}
	}
}
