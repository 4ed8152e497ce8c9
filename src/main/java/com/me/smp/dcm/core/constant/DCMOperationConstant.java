/*
 * Integer operation ids for Device Control, numbered 10501 through 10505, added to those inherited
 * from the framework's OperationConstant.
 */
package com.me.smp.dcm.core.constant;

import com.me.devicemanagement.framework.server.general.OperationConstant;

public class DCMOperationConstant extends OperationConstant {
     public static final int DCM_DEVICE_AUDIT = 10501;
     public static final int DCM_FILE_AUDIT = 10502;
     public static final int DCM_TRASH_CLEANUP = 10503;
     public static final int DCM_FILE_SHADOW = 10504;
     public static final int DCM_REMOVE_LINUX_TARGETS = 10505;
}
