/*
 * Validates the resource ID of a queued temporary-access item, then dispatches the string payload
 * by its numeric type to TemporaryAccessHandler and returns the handler's result as a string.
 */
package com.me.smp.dcm.core.handler;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.handler.temporaryaccess.TemporaryAccessHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TADataProcessor {

	private static Logger logger = Logger.getLogger("SMPAPILogger");

	public String processData(final DCQueueData dcQueueData) {
		String result = null;
		logger.log(Level.INFO, "Going to process temporary access report.");
		try {
			int dataType = dcQueueData.queueDataType;
			if (!SMPUtil.validateQueueResourceID(dcQueueData, "resource_id")) {
				// A failed validation returns null without touching the payload.
				return result;
			}
			String data = (String) dcQueueData.queueData;
			TemporaryAccessHandler temporaryAccessHandler = new TemporaryAccessHandler();
			// Types 2 and 4 map a positive count from the handler to "true" and any other count to
			// "false". Type 3 decrypts the key that type 1 would return as is. Any other type
			// yields null.
			switch (dataType) {
			case 1:
				result = temporaryAccessHandler.getTemporaryAccessKey(data);
				break;
			case 2:
				result = temporaryAccessHandler.addTemporaryAccessRequest(data)>0 ?"true":"false";
					break;
			case 3:
				result = new DCMBeanProcessService().decryptJsonData(temporaryAccessHandler.getTemporaryAccessKey(data));
				break;
			case 4:
				result = temporaryAccessHandler.addTemporaryAccessAgentRequest(data) >0 ?"true":"false";
					break;
			case 5:
				result = temporaryAccessHandler.updateTAStatus(data);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error while processing file audit report");
			// The failure is rethrown unchecked so the queue caller sees it. The log line itself
			// carries no exception detail.
			throw new RuntimeException(ex);
		}
		return result;
	}
}
