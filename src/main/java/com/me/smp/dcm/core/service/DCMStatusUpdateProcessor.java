/*
 * Consumes queued DCM status messages and routes each one to DCMStatusUpdateHandler by its numeric
 * type. Types 101 and 102 add or update computer and user policy details, 103 and 104 delete them,
 * and other types are ignored. Entries whose RESOURCE_ID fails SMPUtil validation are dropped
 * before dispatch, and any exception is logged as a warning rather than thrown.
 */
package com.me.smp.dcm.core.service;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.smp.common.util.SMPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMStatusUpdateProcessor extends DCQueueDataProcessor {
    @Override
    public void processData(DCQueueData dcQueueData) {
        try {
            // The inherited logger and qData fields are filled lazily. qData is taken from the
            // argument only when the field is still null, so an entry that is already set is the
            // one processed.
            if (this.logger == null) {
                this.logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
            }
            if (this.qData == null) {
                this.qData = dcQueueData;
            }
            int dataType = this.qData.queueDataType;

            if (!SMPUtil.validateQueueResourceID(this.qData, "RESOURCE_ID")) {
                return;
            }

            DCMStatusUpdateHandler dcmStatusUpdateHandler = new DCMStatusUpdateHandler();
            logger.log(Level.INFO, "Entering to DCMStatusUpdateProcessor :: {0}", dataType);
            switch (dataType) {
                // policy apply status
                case 101: {
                    // Each handler receives the payload cast to String. A payload stored as
                    // another type throws ClassCastException, which is caught below.
                    dcmStatusUpdateHandler.addOrUpdateComputerPolicyDetails((String) this.qData.queueData);
                    break;
                }
                // user policy apply status
                case 102: {
                    dcmStatusUpdateHandler.addOrUpdateComputerUserPolicyDetails((String) this.qData.queueData);
                    break;
                }
                // policy remove status
                case 103: {
                    dcmStatusUpdateHandler.deleteComputerPolicyDetails((String) this.qData.queueData);
                    break;
                }
                // user policy remove status
                case 104: {
                    dcmStatusUpdateHandler.deleteComputerUserPolicyDetails((String) this.qData.queueData);
                    break;
                }
                default: {
                    break;
                }
            }
            logger.log(Level.INFO, "Exiting from DCM Status Queue ProcessData");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Caught while processing DCM Status Queue.", ex);
        }
    }
}
