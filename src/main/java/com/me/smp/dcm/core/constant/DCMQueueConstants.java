/*
 * Names of the Device Control queues, added to the constants inherited from SoMQueueConstants;
 * each is a distinct lower-case string starting with "dcm-".
 */
package com.me.smp.dcm.core.constant;

import com.adventnet.sym.server.queue.SoMQueueConstants;

public interface DCMQueueConstants extends SoMQueueConstants {

    public static final String QUEUE_DCM_DATA = "dcm-data";
    public static final String QUEUE_DCM_STATUS_DATA = "dcm-status";
    public static final String QUEUE_DCM_FA_DATA = "dcm-fa-data";
    public static final String QUEUE_DCM_FS_DATA = "dcm-fs-data";
    public static final String QUEUE_DCM_BD_DATA = "dcm-bd-data";
    public static final String QUEUE_DCM_CG_LISTENER = "dcm-cg-listener-data";
    public static final String QUEUE_DCM_SOM_LISTENER = "dcm-som-listener-data";

}
