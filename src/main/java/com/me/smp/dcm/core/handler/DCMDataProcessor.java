/*
 * Takes one queued device-control item, checks its resource id and passes its payload, with the
 * customer id, to the audit, content-discovery or file-shadow handler chosen by the queue data
 * type. The inherited logger and qData fields are filled only when unset, so a processor that
 * already holds qData processes that item and not the argument. Exceptions are logged at WARNING
 * and not rethrown. Validation failures are logged through processSecurityValidationFailure.
 */
package com.me.smp.dcm.core.handler;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.core.handler.contentdiscovery.ContentDiscoveryHandler;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditReportHandler;
import com.me.smp.dcm.core.handler.fileaudit.FileAuditReportHandler;
import com.me.smp.dcm.core.handler.fileshadow.FileShadowAuditHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Processes queued DCM data according to its data type
 */
public class DCMDataProcessor extends DCQueueDataProcessor {

    public void processData(DCQueueData dcQueueData) {
        try {
            // The logger is created lazily under the DCQueueDataProcessor class name when the
            // inherited field is unset.
            if(logger == null) {
                logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
            }
            if(qData == null) {
                qData = dcQueueData;
            }
            int dataType = qData.queueDataType;
            // Data types 11 and 7 carry the resource id under "RID"
            String jsonKey = (dataType == 11) || (dataType == 7) ? "RID" : "RESOURCE_ID";
            // Items that fail resource-id validation are skipped without any log entry here.
            if (SMPUtil.validateQueueResourceID(qData,jsonKey)) {
                logger.log(Level.INFO, "Entering to DCM Queue ProcessData with data type : {0}", dataType);
                Long customerID = qData.customerID;
                String strqData = (String) qData.queueData;
                // The whole payload is logged at FINE for every data type, despite the "Device
                // Audit Report" label.
                logger.log(Level.FINE, "Device Audit Report : \n"+strqData);

                switch (dataType) {

                    case 2:
                        new DeviceAuditReportHandler().processDeviceAudit(strqData, customerID);
                        break;

                    case 3:
                         new DeviceAuditReportHandler().sendBlockedDeviceMail(strqData, customerID);
                    break;
                    
                    case 8:
                        // Type 8 passes the item's zaaid as the computer name instead of the
                        // customer id.
                        String computerName = qData.zaaid;
                        new ContentDiscoveryHandler().loadDiscoveredFileContent(strqData, computerName);
                        break;
                    case 7:
                        new FileAuditReportHandler().loadFileAuditReportIntoTable(strqData, customerID);
                        break;                        
                    case 10:
                        new DeviceAuditReportHandler().loadDeviceScanReportIntoTable(strqData, customerID);
                        break;
                    case 11:
                        new FileShadowAuditHandler().loadFileShadowAuditDataIntoTable(strqData, customerID);
                        break;
                    case 13:
                        new DeviceAuditReportHandler().loadDeviceAuditReport(strqData, customerID);
                        break;
                    // Types not listed here, such as 1 or 12, are dropped without a log entry.
                    default:
                        break;
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "DCM processData Exception", ex);
        }
    }

    /**
     * The qData parameter shadows the inherited field, so only the failed item passed in is
     * logged.
     */
    public void processSecurityValidationFailure(DCQueueData qData) {
        String queueData = (String) qData.queueData;
        if(queueData != null){
            JSONObject jsonObject = SyMUtil.convertStringToJSONObject(queueData);
            // A payload with RESOURCE_ID gives two SEVERE lines, the id and then the raw payload.
            // Any other payload gives only the raw-payload line.
            if(jsonObject.has("RESOURCE_ID")) {
                Long resourceID = jsonObject.getLong("RESOURCE_ID");
                logger.log(Level.SEVERE, "Error response from DCM Queue ProcessData: {0}", resourceID);
            }
            
        }
        logger.log(Level.SEVERE, "Error response from DCM Queue ProcessData: {0}", qData.queueData);
    }
}
