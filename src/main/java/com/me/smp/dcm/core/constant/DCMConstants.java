/*
 * Shared Device Control constants with no behaviour of their own. They cover logger names,
 * settings folder and JSON file names, image paths, filter keys, agent parameter keys, role names,
 * scheduled task names, platform ids and task parameter keys. The only runtime step is building
 * the supported-platform list when the class loads. Several constants share a value, so a lookup
 * by value cannot tell which constant was used.
 */
package com.me.smp.dcm.core.constant;

import java.util.ArrayList;
import java.util.List;

public class DCMConstants {

    /**
     * LOGGER_DEVICE_AUDIT and LOG_DEVICE_AUDIT_REPORT hold the same string, as do
     * LOGGER_DCM_REPORT and LOG_DCM. java.util.logging hands back one Logger per name, so each
     * pair writes through the same logger. "DCMLogger" is also the name DCMAddonPostOperationTask
     * uses.
     */
    public static final String LOGGER_DEVICE_AUDIT = "DeviceAuditLogger";
    public static final String LOGGER_FILE_AUDIT = "FileAuditLogger";
    public static final String LOGGER_DCM_REPORT = "DCMLogger";
    public static final String LOGGER_TEMPORARY_ACCESS = "TemporaryAccessLogger";
    public static final String LOGGER_FILESHADOW_AUDIT = "FSAuditLogger";
    public static final String LOG_DEVICE_AUDIT_REPORT = "DeviceAuditLogger";
    public static final String LOG_DCM = "DCMLogger";
    //DCM ADDON constants
    public static final String DEVICE_SETTINGS_FOLDER_NAME = "dcm-settings";
    /**
     * The three *_SETTINGS_JSON_NAME values are bare file names with no folder part, so any path
     * has to be joined from these and the folder names.
     */
    public static final String DCM_FOLDERPATH = "DCM";
    public static final String DEVICE_AUDIT_SETTINGS_JSON_NAME = "device-audit-settings.json";
    public static final String FILE_AUDIT_SETTINGS_JSON_NAME = "file-audit-settings.json";
    public static final String FILESHADOW_AUDIT_SETTINGS_JSON_NAME = "fileshadow-audit-settings.json";
    /**
     * Unlike the names above it, this value has no .json suffix.
     */
    public static final String DEVICE_AUDIT_SETTINGS_DATA = "device-audit-settings";

    //Image path
    public static final String PUBLISHED_IMAGE_PATH = "/images/policy-active.png";
    /**
     * These are resource paths from a root, each starting with "/" and ending in .png.
     */
    public static final String YT_PUBLISHED_IMAGE_PATH = "/images/policy-yet-published.png";
    public static final String DRAFT_IMAGE_PATH = "/images/policy-draft.png";
    public static final String AGENT_REQUEST_IMAGE_PATH = "/images/policy-agent-request.png";
    public static final String DECLINE_IMAGE_PATH = "/images/policy-decline.png";

    //Filter
    public static final String FILTER_STATUS = "status";
    /**
     * The filter keys are exact strings, many of them shortened (for example "muser", "ptype",
     * "cid", "gid", "encrytype"). A request parameter must match the value, not the constant's
     * name.
     */
    public static final String FILTER_BLOCK_STATUS = "blockStatus";
    public static final String FILTER_BLOCK_COUNT_STATUS = "blockCountStatus";
    public static final String FILTER_MANAGED_STATUS = "manage";
    public static final String FILTER_EVENT_TYPE = "eventtype";
    public static final String FILTER_DOMAIN = "domain";
    public static final String FILTER_PERIOD = "period";
    public static final String FILTER_CURRENTPERIOD = "currentPeriod";
    public static final String FILTER_COMPUTER = "computer";
    public static final String FILTER_USER = "user";
    public static final String FILTER_MODIFIED_USER = "muser";
    public static final String FILTER_POLICY_TYPE = "ptype";
    public static final String FILTER_DELETE_FLAG = "delFlag";
    public static final String FILTER_COMPUTER_ID = "cid";
    public static final String FILTER_CUSTOM_GROUP_ID = "gid";
    public static final String FILTER_INCL_POLICY = "inclPolicy";
    public static final String FILTER_ENCRYPTION_TYPE = "encrytype";
    public static final String FILTER_POLICY_STATUS = "dcmPolicyStatus";
    public static final String FILTER_TD_STATUS = "tdStatus";
    public static final String FILTER_TA_STATUS = "taStatus";
    public static final String FILTER_FS_STATUS = "fsStatus";
    public static final String FILTER_POLICY_APPLIED_STATUS = "policyAppliedStatus";
    public static final String FILTER_DEVICE_TYPE = "deviceType";
    public static final String FILTER_DEVICE_EXEMPT_STATUS = "deviceExemptStatus";
    public static final String FILTER_DEVICE_TYPE_COUNT_STATUS = "deviceTypeCountStatus";
    /**
     * The literal "all" is kept apart from the filter key constants; it is a filter value, not a
     * key.
     */
    public static final String DEFAULT_FILTER_VALUE = "all";
    public static final String FILTER_PLATFORM = "platform";
    public static final String FILTER_TD_POLICY_STATUS = "tdPolicyStatus";
    public static final String FILTER_SYSTEM_POLICY_STATUS = "systemPolicyStatus";

    //Agent params
    public static final String AGENT_PARAMS_ERROR_CODE = "ERROR_CODE";
    /**
     * Agent parameter keys are upper-case with underscores, unlike the camel-case filter keys
     * above.
     */
    public static final String AGENT_PARAMS_RESOURCE_ID = "RESOURCE_ID";
    public static final String AGENT_PARAMS_REMARKS = "REMARKS";

    public static final int MAX_USB_DATA_READ = 500;
    public static final String DCM_ADDON_NAME = "DeviceControl";
    /**
     * The Windows and Mac agent archives differ only by the "_Mac" suffix before .zip.
     */
    public static final String DCM_AGENT_ZIP_NAME = "DeviceControl.zip";
    public static final String DCM_MAC_AGENT_ZIP_NAME = "DeviceControl_Mac.zip";
    public static final String DCM_IS_CUSTOM_URL_KEY = "dcmCustomUrlEnabled";
    public static final String DCM_CUSTOM_URL_KEY = "dcmCustomUrl";
    public static final String DCM_CUSTOM_URL_CACHE = "DCM_CUSTOM_URL_CACHE";

    //User Roles
    public static final String DCM_ADMIN_ROLE_PREVILEGE = "DeviceControlMgmt_Admin";
    /**
     * Each module has Admin, Write and Read role strings built the same way, with only the module
     * prefix and the level suffix changed.
     */
    public static final String DCM_WRITE_ROLE_PREVILEGE = "DeviceControlMgmt_Write";
    public static final String DCM_READ_ROLE_PREVILEGE = "DeviceControlMgmt_Read";

    public static final String DCMTA_ADMIN_ROLE_PREVILEGE = "DeviceControlTempAccess_Admin";
    public static final String DCMTA_WRITE_ROLE_PREVILEGE = "DeviceControlTempAccess_Write";
    public static final String DCMTA_READ_ROLE_PREVILEGE = "DeviceControlTempAccess_Read";

    /**
     * Scheduled task names follow the pattern DCM<area>DailyTasks, except DCM_APPLY_POLICY_TASK.
     */
    public static final String DCM_DEVICE_AUDIT_DAILY_TASK = "DCMDeviceAuditDailyTasks";
    public static final String DCM_FILE_AUDIT_DAILY_TASK = "DCMFileAuditDailyTasks";
    public static final String DCM_TRASH_CLEANUP_DAILY_TASK = "DCMTrashCleanupDailyTasks";
    public static final String DCM_FILE_SHADOW_DAILY_TASK = "DCMFileShadowDailyTasks";
    public static final String DCM_APPLY_POLICY_TASK = "DCMApplyPolicyTask";

    /**
     * Platform ids are paired with an i18n key and an icon path: Windows is 1 and Mac is 2.
     */
    public static final int WINDOWS_PF_ID = 1;
    public static final String WINDOWS_NAME = "dc.common.WINDOWS";
    public static final String WINDOWS_IMAGE_PATH = "/images/dcm/windows.png";
    public static final int MAC_PF_ID = 2;
    public static final String MAC_NAME = "dc.common.MAC";
    public static final String MAC_IMAGE_PATH = "/images/dcm/mac.png";

    /**
     * Keys for a task's parameter map; the values are camel-case strings.
     */
    public static final String TASK_NAME = "taskName";
    public static final String SCHEDULER_TIME = "schedulerTime";
    public static final String POOL_NAME = "poolName";
    public static final String COMPUTER_LIST = "computerList";
    public static final String TASK_DEVICE_INSTANCE_ID = "deviceInstanceID";
    public static final String TASK_CUSTOMER_ID = "customerID";

    /**
     * An anonymous ArrayList subclass fills this list in its instance initializer when the class
     * loads. It holds [1, 2] in that order, so contains(2) is true and contains(3) is false.
     */
    public static final List<Integer> DCP_SUPPORTED_PLATFORM = new ArrayList<Integer>() {
        {
            add(WINDOWS_PF_ID);
            add(MAC_PF_ID);
        }
    };

    public static final int CONFIG_DCM = 1010;

}
