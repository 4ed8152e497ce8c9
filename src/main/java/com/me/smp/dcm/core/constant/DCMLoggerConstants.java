/*
 * String keys for Device Control audit-log events. Most are grouped by entity as SUCCESS/FAILED
 * pairs, followed by export keys, settings keys and keys for event variables. Nearly every value
 * repeats its constant's name. MODULE and the WL_ constants are the exceptions, so code comparing
 * values must use the strings shown, not the constant names.
 */
package com.me.smp.dcm.core.constant;

public class DCMLoggerConstants {

    /**
     * A readable module label with a space, unlike the upper-case event keys.
     */
    public static final String MODULE = "Device Control";

    /**
     * The custom device name group has only an edit pair, with no create or delete keys.
     */
    public static final String CUSTOM_DEVICE_NAME_EDIT_SUCCESS = "CUSTOM_DEVICE_NAME_EDIT_SUCCESS";
    public static final String CUSTOM_DEVICE_NAME_EDIT_FAILED = "CUSTOM_DEVICE_NAME_EDIT_FAILED";

    //Whitelist Createion
    public static final String WL_CREATION_SUCCESS = "TRUSTED_DEVICE_CREATION_SUCCESS";
    public static final String WL_CREATION_FAILED = "TRUSTED_DEVICE_CREATION_FAILED";
    public static final String WL_UPDATION_SUCCESS = "TRUSTED_DEVICE_UPDATE_SUCCESS";
    public static final String WL_UPDATION_FAILED = "TRUSTED_DEVICE_UPDATE_FAILED";
    public static final String WL_TRASH_SUCCESS = "TRUSTED_DEVICE_TRASH_SUCCESS";
    public static final String WL_TRASH_FAILED = "TRUSTED_DEVICE_TRASH_FAILED";
    public static final String WL_RENAME_SUCCESS = "TRUSTED_DEVICE_RENAME_SUCCESS";
    public static final String WL_RENAME_FAILED = "TRUSTED_DEVICE_RENAME_FAILED";
    public static final String WL_RESTORE_SUCCESS = "TRUSTED_DEVICE_RESTORE_SUCCESS";
    public static final String WL_RESTORE_FAILED = "TRUSTED_DEVICE_RESTORE_FAILED";
    public static final String WL_DELETE_SUCCESS = "TRUSTED_DEVICE_DELETE_SUCCESS";
    public static final String WL_DELETE_FAILED = "TRUSTED_DEVICE_DELETE_FAILED";

    //Device Policy
    public static final String DEVICE_POLICY_CREATION_SUCCESS = "DEVICE_POLICY_CREATION_SUCCESS";
    public static final String DEVICE_POLICY_CREATION_FAILED = "DEVICE_POLICY_CREATION_FAILED";
    public static final String DEVICE_POLICY_UPDATION_SUCCESS = "DEVICE_POLICY_UPDATION_SUCCESS";
    public static final String DEVICE_POLICY_UPDATION_FAILED = "DEVICE_POLICY_UPDATION_FAILED";
    public static final String DEVICE_POLICY_TRASH_SUCCESS = "DEVICE_POLICY_TRASH_SUCCESS";
    public static final String DEVICE_POLICY_TRASH_FAILED = "DEVICE_POLICY_TRASH_FAILED";
    public static final String DEVICE_POLICY_RENAME_SUCCESS = "DEVICE_POLICY_RENAME_SUCCESS";
    public static final String DEVICE_POLICY_RENAME_FAILED = "DEVICE_POLICY_RENAME_FAILED";
    public static final String DEVICE_POLICY_RESTORE_SUCCESS = "DEVICE_POLICY_RESTORE_SUCCESS";
    public static final String DEVICE_POLICY_RESTORE_FAILED = "DEVICE_POLICY_RESTORE_FAILED";
    public static final String DEVICE_POLICY_DELETE_SUCCESS = "DEVICE_POLICY_DELETE_SUCCESS";
    public static final String DEVICE_POLICY_DELETE_FAILED = "DEVICE_POLICY_DELETE_FAILED";
    public static final String DEVICE_POLICY_DECLINED_SUCCESS = "DEVICE_POLICY_DECLINED_SUCCESS";
    public static final String DEVICE_POLICY_DECLINED_FAILED = "DEVICE_POLICY_DECLINED_FAILED";

    //Temporary Access
    public static final String TEMPORARY_ACCESS_CREATION_SUCCESS = "TEMPORARY_ACCESS_CREATION_SUCCESS";
    public static final String TEMPORARY_ACCESS_CREATION_FAILED = "TEMPORARY_ACCESS_CREATION_FAILED";
    public static final String TEMPORARY_ACCESS_UPDATION_SUCCESS = "TEMPORARY_ACCESS_UPDATION_SUCCESS";
    public static final String TEMPORARY_ACCESS_UPDATION_FAILED = "TEMPORARY_ACCESS_UPDATION_FAILED";
    public static final String TEMPORARY_ACCESS_TRASH_SUCCESS = "TEMPORARY_ACCESS_TRASH_SUCCESS";
    public static final String TEMPORARY_ACCESS_TRASH_FAILED = "TEMPORARY_ACCESS_TRASH_FAILED";
    public static final String TEMPORARY_ACCESS_RENAME_SUCCESS = "TEMPORARY_ACCESS_RENAME_SUCCESS";
    public static final String TEMPORARY_ACCESS_RENAME_FAILED = "TEMPORARY_ACCESS_RENAME_FAILED";
    public static final String TEMPORARY_ACCESS_RESTORE_SUCCESS = "TEMPORARY_ACCESS_RESTORE_SUCCESS";
    public static final String TEMPORARY_ACCESS_RESTORE_FAILED = "TEMPORARY_ACCESS_RESTORE_FAILED";
    public static final String TEMPORARY_ACCESS_DELETE_SUCCESS = "TEMPORARY_ACCESS_DELETE_SUCCESS";
    public static final String TEMPORARY_ACCESS_DELETE_FAILED = "TEMPORARY_ACCESS_DELETE_FAILED";
    public static final String TEMPORARY_ACCESS_DECLINE_SUCCESS = "TEMPORARY_ACCESS_DECLINE_SUCCESS";
    public static final String TEMPORARY_ACCESS_DECLINE_FAILED = "TEMPORARY_ACCESS_DECLINE_FAILED";

    //Policy Deployment
    public static final String POLICY_DEPLOYMENT_CREATION_SUCCESS = "POLICY_DEPLOYMENT_CREATION_SUCCESS";
    public static final String POLICY_DEPLOYMENT_CREATION_FAILED = "POLICY_DEPLOYMENT_CREATION_FAILED";
    public static final String POLICY_DEPLOYMENT_UPDATION_SUCCESS = "POLICY_DEPLOYMENT_UPDATION_SUCCESS";
    public static final String POLICY_DEPLOYMENT_UPDATION_FAILED = "POLICY_DEPLOYMENT_UPDATION_FAILED";
    public static final String POLICY_DEPLOYMENT_DELETE_SUCCESS = "POLICY_DEPLOYMENT_DELETE_SUCCESS";
    public static final String POLICY_DEPLOYMENT_DELETE_FAILED = "POLICY_DEPLOYMENT_DELETE_FAILED";

    //File Extension Group
    public static final String FILE_EXTN_GROUP_CREATION_SUCCESS = "FILE_EXTN_GROUP_CREATION_SUCCESS";
    public static final String FILE_EXTN_GROUP_CREATION_FAILED = "FILE_EXTN_GROUP_CREATION_FAILED";
    public static final String FILE_EXTN_GROUP_UPDATION_SUCCESS = "FILE_EXTN_GROUP_UPDATION_SUCCESS";
    public static final String FILE_EXTN_GROUP_UPDATION_FAILED = "FILE_EXTN_GROUP_UPDATION_FAILED";
    public static final String FILE_EXTN_GROUP_DELETED_SUCCESS = "FILE_EXTN_GROUP_DELETED_SUCCESS";
    public static final String FILE_EXTN_GROUP_DELETED_FAILED = "FILE_EXTN_GROUP_DELETED_FAILED";

    //Exports
    public static final String WL_EXPORT = "WL_EXPORT";
    public static final String DEVICE_POLICY_EXPORT = "DEVICE_POLICY_EXPORT";
    public static final String TEMPORARY_ACCESS_EXPORT = "TEMPORARY_ACCESS_EXPORT";
    public static final String POLICY_DEPLOYMENT_EXPORT = "POLICY_DEPLOYMENT_EXPORT";
    public static final String FILE_REPORT_EXPORT = "FILE_REPORT_EXPORT";
    public static final String BLOCKED_DEVICE_REPORT_EXPORT = "BLOCKED_DEVICE_REPORT_EXPORT";
    public static final String DEVICE_REPORT_EXPORT = "DEVICE_REPORT_EXPORT";
    public static final String SCHEDULE_REPORT_EXPORT = "SCHEDULE_REPORT_EXPORT";
    public static final String FILESHADOW_REPORT = "FILESHADOW_REPORT";
    public static final String DEVICE_EXEMPTION_REPORT = "DEVICE_EXEMPTION_REPORT";

    // Settings
    public static final String AUDIT_SETTINGS_UPDATED_SUCCESS = "AUDIT_SETTINGS_UPDATED_SUCCESS";
    public static final String AUDIT_SETTINGS_UPDATED_FAILED = "AUDIT_SETTINGS_UPDATED_FAILED";

    //variable values
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String WL_ID = "WHITE_LIST_ID";
    public static final String WL_NAME = "WHITE_LIST_NAME";
    public static final String WL_TYPE = "WHITE_LIST_TYPE";
    public static final String COLLECTION_NAME = "COLLECTION_NAME";
    public static final String POLICY_ID = "POLICY_ID";
    public static final String POLICY_NAME = "POLICY_NAME";
    public static final String EXTN_GRP_NAME = "EXTN_GRP_NAME";
    public static final String COLLECTION_IDS = "COLLECTION_IDS";
    public static final String DEPLOY_IMMEDIATELY = "DEPLOY_IMMEDIATELY";
}
