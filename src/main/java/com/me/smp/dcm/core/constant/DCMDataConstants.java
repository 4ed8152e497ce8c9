/*
 * Holds the shared string keys, numeric codes and lookup tables that other classes read directly,
 * with no methods and no instances: keys for file audit, device, policy and settings data, status
 * and type codes, report and view names, role names, and device-type bit values. Every member is a
 * static constant. Only two collections are built at class load, when the static block at the end
 * fills SUPPORTED_DEVICE_TYPES and DEFAULT_DEVICE_TYPES after all field initializers above it have
 * run. Many keys and codes share the same string or number, so a stored value alone does not show
 * which constant produced it.
 */
package com.me.smp.dcm.core.constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DCMDataConstants {
    // Privileged APP File Audit Constants
    /**
     * Key for the file audit data for privileged app.
     */
    public static final String KEY_FILE_AUDIT_DATA = "smpfileauditdata";

    /**
     * Key for the resource ID of the computer in the file audit message.
     */
    public static final String KEY_RESOURCE_ID = "RID";

    /**
     * Key for the ID in the file audit message.
     */
    public static final String KEY_ID = "ID";

    /**
     * Key for the event type in the file audit message.
     */
    public static final String KEY_EVENT_TYPE = "EVENTTYPE";

    /**
     * Key for the data in the file audit message.
     */
    public static final String KEY_DATA = "DATA";

    /**
     * Key for the filename in the file audit message.
     */
    public static final String KEY_FILENAME = "FN";

    /**
     * Key for the old filename in the file audit message.
     */
    public static final String KEY_OLD_FILENAME = "OFN";

    /**
     * Key for the new filename in the file audit message.
     */
    public static final String KEY_NEW_FILENAME = "NFN";

    /**
     * Key for the process name in the file audit message.
     */
    public static final String KEY_PROCESSNAME = "PN";

    /**
     * Key for the file size in the file audit message.
     */
    public static final String KEY_FILESIZE = "FS";

    /**
     * Key for the directory status in the file audit message.
     */
    public static final String KEY_ISDIRECTORY = "ISD";

    /**
     * Key for the blocked status in the file audit message.
     */
    public static final String KEY_ISBLOCKED = "ISB";

    /**
     * Key for the event notified time in the file audit message.
     */
    public static final String KEY_EVENT_NOTIFIED_TIME = "ENT";

    /**
     * Key for the file created time in the file audit message.
     */
    public static final String KEY_FILE_CREATED_TIME = "FCT";

    /**
     * Key for the file modified time in the file audit message.
     */
    public static final String KEY_FILE_MODIFIED_TIME = "FMT";

    /**
     * Key for the file accessed time in the file audit message.
     */
    public static final String KEY_FILE_ACCESSED_TIME = "FAT";

    /**
     * Key for the username in the file audit message.
     */
    public static final String KEY_USER_NAME = "UN";

    /**
     * Key for the drive letter in the file audit message.
     */
    public static final String KEY_DRIVE_LETTER = "DL";

    /**
     * Key for the device name in the file audit message.
     */
    public static final String KEY_DEVICE_NAME = "DN";

    /**
     * Key for the device instance ID JSON in the file audit message.
     */
    public static final String KEY_DEVICE_INSTANCE_ID_JSON = "DII";

    /**
     * Key for the domain name in the file audit message.
     */
    public static final String KEY_DOMAIN_NAME = "DON";

    /**
     * Key for the domain user in the file audit message.
     */
    public static final String KEY_DOMAIN_USER = "DU";

    /**
     * Key for the computer name in the file audit message.
     */
    public static final String KEY_COMPUTER_NAME = "CN";

    /**
     * Key for the unique value in the file audit message.
     */
    public static final String KEY_UNIQUE_VALUE = "UV";

    /**
     * Key for the computer domain name in the file audit message.
     */
    public static final String KEY_COMPUTER_DOMAIN_NAME = "CDON";
    
    /**
     * Key for the OldDevices in API request / response.
     */
    public static final String KEY_OLD_DEVICES = "OLDDEVICES";
    
    /**
     * Key for the NewDevices in API request / response.
     */
    public static final String KEY_NEW_DEVICES = "NEWDEVICES";
    
    /**
     * Key for the DeviceName in API request / response.
     */
    public static final String KEY_DEVICENAME = "DN";
    /**
     * Key for the VendorName in API request / response.
     */
    public static final String KEY_VENDORNAME = "VN";

    /**
     * Key for the DeviceManufacturer in API request / response.
     */
    public static final String KEY_DEVICEMANUFACTURER = "DM";

    /**
     * Key for the Device InstancePath in API request / response.
     */
    public static final String KEY_DEVICEINSTANCEPATH = "DIP";

    /**
     * Key for the DeviceClass in API request / response.
     */
    public static final String KEY_DEVICECLASS = "DC";

    /**
     * Key for the ConnectedUser in API request / response.
     */
    public static final String KEY_CONNECTEDUSER = "CU";

    /**
     * Key for Connected time in API request / response.
     */
    public static final String KEY_CONNECTED_TIME = "CT";

    /**
     * Key for Terminated time in API request / response.
     */
    public static final String KEY_TERMINATED_TIME = "TT";

    /**
     * Key for Time duration between connected and terminated Time.
     */
    public static final String KEY_TIMEDURATION = "TD";

    /**
     * Key for the ClassGuid in API request / response.
     */
    public static final String KEY_CLASS_GUID = "CG";
    
    /**
     * Key for the resource_id value in DB.
     */
    public static final String KEY_RESOURCEID = "RESOURCE_ID";

    /**
     * Holds "PARENTID", the same string as PROP_KEY_PARENT_DEVICE_INST_ID, while
     * KEY_PARENT_INSTANCE_ID below uses "PARENT_INSTANCE_ID". The serial number, vendor ID and
     * product ID keys split the same way ("SERIALNO" against "SERIAL_NUMBER"). Map and JSON
     * lookups match keys exactly, so an entry written under one spelling is not found under the
     * other.
     */
    public static final String KEY_PARENTINSTANCEID = "PARENTID";

    public static final String KEY_SERIAL_NUMBER = "SERIALNO";

    public static final String KEY_VENDORID = "VENDORID";

    public static final String KEY_PRODUCTID = "PRODID";

    public static final String KEY_DEVICE_TYPE = "DEVICE_TYPE";

    public static final String KEY_UPLOAD_FILE_TYPE = "UPLOAD_FILE_TYPE";

    public static final String KEY_DEVICE_INSTANCE_ID = "DEVICE_INSTANCE_ID";

    public static final String KEY_PARENT_INSTANCE_ID = "PARENT_INSTANCE_ID";

    public static final String KEY_VENDOR_ID = "VENDOR_ID";

    public static final String KEY_PRODUCT_ID = "PRODUCT_ID";

    public static final String KEY_SERIAL_NO = "SERIAL_NUMBER";

    /**
     * "SDCT" is also the value of PROP_KEY_SUPPORTED_DEVICE_CLASS_TYPE, so both constants address
     * the same entry.
     */
    public static final String KEY_SUPPORTED_DEVICE_CLASS_TYPE = "SDCT";
    
    public static final String KEY_FILE_EXTN = "EXT";
    
    public static final String KEY_AGENT_TIME = "AGENT_TIME";
    
    public static final String KEY_CUSTOM_DEVICE_NAME = "CUSTOM_DEVICE_NAME";
    
    /**
     * Key for JSON in DCP client side.
     */
    public static final String KEY_JSON_RESOURCE_ID = "RESOURCE_ID";

    /**
     * KEY_JSON_RESOURCE_ID just above holds "RESOURCE_ID", the same string as KEY_RESOURCEID. It
     * differs only in case from KEY_COMPUTER_ID's "resource_id", and key matching is
     * case-sensitive, so the upper and lower forms are not interchangeable.
     */
    public static final String KEY_JSON_REMARKS = "REMARKS";

    public static final String KEY_JSON_POLICY_ID = "POLICY_ID";

    public static final String KEY_JSON_COLLECTION_ID = "COLLECTION_ID";

    public static final String KEY_JSON_EXCLUDED_POLICY_ID = "EXCLUDED_POLICY_ID";

    /**
     * Each of these four keys names its own list, so a device stored under one key is not seen by
     * code that reads another.
     */
    public static final String KEY_JSON_ENABLED_DEVICE = "ENABLED_DEVICES";

    public static final String KEY_JSON_NO_CHANGE_DEVICE = "NO_CHANGE_DEVICES";

    public static final String KEY_JSON_DISABLED_DEVICE = "DISABLED_DEVICES";

    public static final String KEY_JSON_READONLY_DEVICE = "READONLY_DEVICES";
    
    public static final String KEY_JSON_USER_NAME = "USERNAME";
    
    public static final String KEY_JSON_WHITELIST_ID = "WHITELIST_ID";
    
    /**
     * Each BLOCK_* key from here to KEY_JSON_BLOCK_EXECUTE_FILE_OPERATION holds its own name
     * without the KEY_JSON_ prefix (for example "BLOCK_CREATE_FILE_SIZE"), so the stored text can
     * be traced back to the constant by name.
     */
    public static final String KEY_JSON_BLOCK_COPY_FILE_FROM_USB_OPERATION = "BLOCK_COPY_FILE_FROM_USB_OPERATION";
    
    public static final String KEY_JSON_BLOCK_CREATE_FILE_OPERATION = "BLOCK_CREATE_FILE_OPERATION";
    
    public static final String KEY_JSON_BLOCK_CREATE_FILE_SIZE = "BLOCK_CREATE_FILE_SIZE";

    public static final String KEY_JSON_BLOCK_DELETE_FILE_OPERATION = "BLOCK_DELETE_FILE_OPERATION";

    public static final String KEY_JSON_BLOCK_MODIFY_FILE_OPERATION = "BLOCK_MODIFY_FILE_OPERATION";

    public static final String KEY_JSON_BLOCK_READ_FILE_OPERATION = "BLOCK_READ_FILE_OPERATION";

    public static final String KEY_JSON_BLOCK_RENAME_FILE_OPERATION = "BLOCK_RENAME_FILE_OPERATION";
    
    public static final String KEY_JSON_BLOCK_EXECUTE_FILE_OPERATION = "BLOCK_EXECUTE_FILE_OPERATION";
    
    public static final String KEY_JSON_ALLOW_ENCRYPTED_DEVICE = "ALLOW_ENCRYPTED_DEVICE";
    
    /**
     * Unlike the keys above, the value's word order ("BLOCK_BLUETOOTH_FILE_TRANSFER") differs from
     * the constant name, so search by value when tracing this key.
     */
    public static final String KEY_JSON_BLOCK_FILE_TRANSFER_BLUETOOTH = "BLOCK_BLUETOOTH_FILE_TRANSFER";
    
    public static final String KEY_JSON_FILE_TYPE_FILTERING_ENABLED = "FILE_TYPE_FILTERING_ENABLED";

    public static final String KEY_JSON_EXTENSION_SUPPORTED = "EXT_SUPPORTED";
    
    /**
     * "TD_FAS" here and "TD_FSS" in KEY_JSON_TRUSTED_DEVICE_FILE_SHADOW_SETTINGS differ by one
     * letter. Using one in place of the other still compiles but reads the other entry.
     */
    public static final String KEY_JSON_TRUSTED_DEVICE_FILE_ACCESS_SETTINGS = "TD_FAS";
    
    public static final String KEY_JSON_DISABLE_AUTORUN = "DISABLE_AUTORUN";
    
    // Keys related to File Shadowing/Scanning.
    public static final String KEY_JSON_REMOTE_SHADOW_PATH = "RSP";
    /**
     * KEY_JSON_REMOTE_SHADOW_PATH just above holds "RSP", which is a different key from "RP" in
     * KEY_JSON_REMOTESHADOWPATH further down, even though the names differ only by underscores.
     */
    public static final String KEY_JSON_EXCLUDED_EXTENSIONS = "EXT_EXC";
    public static final String KEY_JSON_INCLUDE_HIDDEN_FILES = "INC_HID_FILES";
    public static final String KEY_JSON_INCLUDE_SUB_DIRECTORIES = "INC_SUB_DIR";
    public static final String KEY_JSON_MAX_FILESHADOW_SIZE = "MAX_FS_SIZE";
    public static final String KEY_JSON_TRUSTED_DEVICE_FILE_SHADOW_SETTINGS = "TD_FSS";
    
    public static final String KEY_JSON_ROOT_DIRECTORY_NAME = "FRN";
    public static final String KEY_JSON_FILE_COUNT = "CFC";
    public static final String KEY_JSON_FOLDER_COUNT = "CFRC";
    public static final String KEY_JSON_TOTAL_FOLDER_COUNT = "TFR";
    public static final String KEY_JSON_TOTAL_FILE_COUNT = "TF";
    public static final String KEY_JSON_TOTAL_SIZE = "TS";
    public static final String KEY_JSON_DETECTED_TIME = "ST";
    /**
     * "FN" and "FS" here equal KEY_FILENAME and KEY_FILESIZE from the file audit message, and "FS"
     * is also FILE_SHADOW. These only clash when written into the same map, where a later put
     * replaces the earlier value.
     */
    public static final String KEY_JSON_FILE_NAME = "FN";
    public static final String KEY_JSON_FILE_EXTN = "FE";
    public static final String KEY_JSON_FILE_SIZE = "FS";
    public static final String KEY_JSON_FOLDER = "FR";
    /**
     * "F" is a prefix of "FN", "FE", "FS" and "FR", so a startsWith test on "F" matches all of
     * them. Use equals to pick out this key alone.
     */
    public static final String KEY_JSON_FILE = "F"; 

    // Valid for Admin Tech Requests.
    public static final String KEY_COMPUTER_ID = "resource_id";
    /**
     * The admin technician request keys are lowercase. KEY_COMPUTER_ID just above holds
     * "resource_id", the same string as JSON_RESOURCE_ID_KEY_LOWERCASE near the end.
     */
    public static final String KEY_USER = "user";
    public static final String KEY_USER_DOMAIN = "domain";

    // Valid for User management.
    public static final String KEY_ALL_USER = "All Users Group";
    /**
     * KEY_ALL_USER holds "All Users Group" and KEY_ALL_USERS holds "All-Users". They differ in
     * wording, spacing and hyphen, so comparing a name against the wrong one finds no match.
     */
    public static final String KEY_ALL_USERS = "All-Users";    

    /**
     * The keys from here through KEY_AGENT_REMARK are lowercase snake_case. KEY_AGENT_REMARK's
     * "remarks" differs only in case from KEY_JSON_REMARKS' "REMARKS", so the two are separate
     * keys.
     */
    public static final String KEY_ALLOWED_DEVICE = "allow_devices";
    public static final String KEY_DURATION_TYPE = "duration_type";
    public static final String KEY_DURATION_START = "duration_from";
    public static final String KEY_DURATION_END = "duration_to";
    public static final String KEY_DURATION_TIME = "duration_time";
    public static final String KEY_EXPIRY_TIME = "expiry_time";
    public static final String KEY_DEVICE_INSTANCES = "access_to_Devices";
    public static final String KEY_DEVICE_PATTERNS = "access_to_device_patterns";
    public static final String KEY_DEVICE_INSTANCE_PATH = "device_instance_path";
    public static final String KEY_SUPPORTED_DEVICE_ID = "supported_device_id";
    public static final String KEY_REQUEST_REASON = "reason";
    public static final String KEY_TEMPORARY_ACCESS_ID = "temporary_access_id";
    public static final String KEY_AGENT_STATUS = "status";
    public static final String KEY_AGENT_REMARK = "remarks";
    
    /**
     * These five hold the same strings as KEY_DEVICEINSTANCEPATH, KEY_VENDORNAME, KEY_DEVICECLASS,
     * KEY_DEVICENAME and KEY_DEVICEMANUFACTURER. An entry written through one family can be read
     * through the other, and changing one value without its twin breaks that match.
     */
    public static final String PROP_KEY_DEVICE_INSTANCE_PATH = "DIP";
    public static final String PROP_KEY_VENDORNAME = "VN";
    public static final String PROP_KEY_DEVICE_CLASS = "DC";
    public static final String PROP_KEY_DEVICE_NAME = "DN";
    public static final String PROP_KEY_DEVICE_MANUFACTURER = "DM";

    /**
     * PARENTID, SERIALNO, VENDORID, PRODID and SDCT match KEY_* constants above.
     * PROP_KEY_DEVICETYPE_ID ("DEVTYPEID") and PROP_KEY_CUSTOM_DEVICE_NAME ("CDN") have no equal
     * KEY_* value, since KEY_DEVICE_TYPE is "DEVICE_TYPE" and KEY_CUSTOM_DEVICE_NAME is
     * "CUSTOM_DEVICE_NAME".
     */
    public static final String PROP_KEY_PARENT_DEVICE_INST_ID = "PARENTID";
    public static final String PROP_KEY_SERIAL_NUMBER = "SERIALNO";
    public static final String PROP_KEY_VENDORID = "VENDORID";
    public static final String PROP_KEY_PRODUCTID = "PRODID";
    public static final String PROP_KEY_DEVICETYPE_ID = "DEVTYPEID";
    public static final String PROP_KEY_SUPPORTED_DEVICE_CLASS_TYPE = "SDCT";
    public static final String PROP_KEY_CUSTOM_DEVICE_NAME = "CDN";


    /**
     * DEVICE_CLASSNAME_UNKNOWN, UNKNOWN_NAME and FILE_EXTN_UNKNOWN all hold "Unknown", so an
     * equality check cannot tell which of them produced a stored value.
     */
    public static final String DEVICE_CLASSNAME_UNKNOWN = "Unknown";
    public static final String DEVICE_CLASSNAME_USB = "USB";
    public static final String DEVICE_CLASSNAME_WPD = "WPD";
    /**
     * "WPD_AppleDevices" begins with the text of DEVICE_CLASSNAME_WPD, so startsWith("WPD")
     * matches both class names. Use equals when the two must be told apart.
     */
    public static final String DEVICE_CLASSNAME_APPLE_DEVICES = "WPD_AppleDevices";

    /**
     * The two fallback names differ in spacing ("VendorName" against "Product Name"), so compare
     * through these constants rather than retyped text.
     */
    public static final String VENDOR_NAME_NOT_AVAILABLE = "VendorName Not Available";
    public static final String PRODUCT_NAME_NOT_AVAILABLE = "Product Name Not Available";
    public static final String UNKNOWN_NAME = "Unknown";

    /**
     * Compared as a whole string, and String.equals is case-sensitive, so a value that differs
     * only in letter case does not match.
     */
    public static final String VENDOR_ID_APPLE = "VID_05AC";

    /**
     * These start with a capital letter, while KEY_USER ("user") and KEY_USER_DOMAIN ("domain")
     * above are lowercase and are therefore different strings.
     */
    public static final String DOMAIN = "Domain";
    public static final String USER = "User";
    public static final String COMPUTER = "Computer";
    
    /**
     * DEFAULT holds "NoChange", not "Default", so that is the text any code using it stores or
     * compares.
     */
    public static final String ENABLED = "Enabled";    
    public static final String DISABLED = "Disabled";
    public static final String DEFAULT = "NoChange";        
    //Agent Audit Constants
    public static final String KEY_JSON_EVENTTYPE = "ET";
    /**
     * Several of these agent audit keys look like earlier keys but are different strings: "RP"
     * here against "RSP", "UDON" against KEY_DOMAIN_NAME's "DON", and "FL" against "FS".
     */
    public static final String KEY_JSON_FILELENGTH = "FL";
    public static final String KEY_JSON_LASTMODIFIEDTIME = "MT";
    public static final String KEY_JSON_LOCALSHADOWPATH = "LP";
    public static final String KEY_JSON_LOCALSHADOWSTATUS = "LST";
    public static final String KEY_JSON_REMOTESHADOWPATH = "RP";
    public static final String KEY_JSON_REMOTESHADOWSTATUS = "RST";
    public static final String KEY_JSON_FILESHADOWREMARKS = "RM";
    public static final String KEY_JSON_SOURCEFILEPATH = "SP";
    public static final String KEY_JSON_FILEINFO = "FI";
    public static final String KEY_JSON_FILESHADOWSTATUS = "STS";
    public static final String KEY_JSON_USERDOMAINNAME = "UDON";

   
    /**
     * Within DCMDataConstants, 1 is the only platform code defined.
     */
    public static final int PLATFORM_WINDOW = 1;
    
     /** -------------------------- Whitelisting Policy Integer Data ---------------------------- */

     public static final int DEPLOY_ENTITY = 1;
     /**
      * The numbers in this group overlap. DEPLOY_ENTITY and SAVE are both 1, and
      * DEPLOY_ENTITY_IMMEDIATELY and PUBLISH are both 2, so a stored number maps back to a single
      * constant only when the field it came from is known.
      */
     public static final int DEPLOY_ENTITY_IMMEDIATELY = 2;
     public static final int DRAFT = 3;
     public static final int AGENT_DRAFT = 4;
     public static final int PUBLISH = 2;
     public static final int SAVE_DRAFT = 0;
     public static final int SAVE = 1;
     public static final int DECLINE = 5;
     public static final int TA_AGENT_REQUEST_APPROVED = 6;
     public static final int TA_REVOKED = 7;

     public static final String DEVICE_POLICY = "Device";
     public static final String TA_POLICY = "TemporaryAccess";

     /** -------------------------- Temporary Access Exclusion Types ---------------------------- */
     public static final int TA_EXCLUDE_ALL = 1;
     /**
      * These exclusion types run from 1 to 3. The whitelist match types WL_BY_DEVICEINSTANCEPATH
      * and WL_BY_DEVICEINSTANCEPATTERN further down use 0 and 1. The two are separate numberings,
      * and a value from one must not be passed where the other is expected.
      */
     public static final int TA_EXCLUDE_BY_DEVICE_INSTANCE = 2;
     public static final int TA_EXCLUDE_BY_DEVICE_INSTANCE_PATTERN = 3;

     /** -------------------------- Temporary Access Policy Integer Data ---------------------------- */
     public static final int TA_ENCRIPTION_TYPE = 8;
     /**
      * The values 8 and 9 continue after TA_REVOKED (7), so they do not equal any code in the
      * policy group above.
      */
     public static final int TA_ENCRIPTION_TYPE_SHA = 9;
     
     /**
      * The integer and string forms of the duration kind correspond: 1 with "Fixed" and 2 with
      * "Window". Any conversion between the two forms must keep these pairs together.
      */
     public static final int TA_DURATION_FIXED = 1;
     public static final int TA_DURATION_WINDOW = 2;
     
     public static final String TA_DURATION_FIXED_DATA = "Fixed";
     public static final String TA_DURATION_WINDOW_DATA = "Window";
     
     /**
      * This is a boxed Long, not a primitive. Arithmetic unboxes it, but == between two Long
      * objects compares references, so compare with equals or longValue().
      */
     public static final Long TA_DURATION_FIXED_DEFAULT = 60L;

     /**
      * Both values are dotted strings with the "smp.dcm." prefix, the same prefix the device I18N
      * keys below use.
      */
     public static final String TA_MAIL_KEY = "smp.dcm.TA_MAIL_KEY";
     public static final String TA_KEY_MAIL_TEMPLATE = "smp.dcm.ta.mailtemplate.ACCESS_KEY";
     
     /** -------------------------- Temporary Access YET TO DEPLOY Status ---------------------------- */     
     public static final String TA_YTS_STATUS = "Yet To Deploy";
     /**
      * The wording styles differ: "Yet To Deploy" has spaces, while "DeployedToAgent" and
      * "OfflineFileGenerated" are run together. Compare only through these constants.
      */
     public static final String TA_DEPLOYED_STATUS = "Deployed";
     public static final String TA_STATUS_ONLINE = "DeployedToAgent";
     public static final String TA_STATUS_OFFLINE = "OfflineFileGenerated";
     
  
     /** -------------------------- Whitelisting Policy Integer Data ---------------------------- */
     public static final int WL_ACTIVE = 1;
     /**
      * The whitelist states run from WL_ACTIVE at 1 to WL_YTP at 5, so 0 is not one of them.
      */
     public static final int WL_DRAFT = 2;
     public static final int WL_TEMP_ACCESS = 3;
     public static final int WL_TRASH = 4;
     public static final int WL_YTP = 5;
     public static final int WL_BY_DEVICEINSTANCEPATH = 0;
     public static final int WL_BY_DEVICEINSTANCEPATTERN = 1;
     /** -------------------------- System Applied Status ---------------------------- */
     public static final int SYSTEM_APPLIED_FAILED_STATUS = 0;
     public static final int SYSTEM_APPLIED_SUCCESS_STATUS = 1;
     
     public static final int WL_NON_ENCRYPTED_ID = 0;
     public static final int WL_ENCRYPTED_ID = 1;
     public static final long DEFAULT_HANDLE_VALUE = -5;
     public static final String WL_NON_ENCRYPTED = "Normal";
     public static final String WL_ENCRYPTED = "Encrypted";
     
     /**
      * The comment line below WL_MODIFY applies to all four action codes, 1 through 4.
      */
     public static final int WL_MODIFY = 1;
//for white list policy.
     public static final int WL_MOVE_TO_TRASH = 2;
     public static final int WL_RESTORE = 3;
     public static final int WL_DELETE_PERMANENTLY = 4;
     
     /**
      * WL_OFF_WARNING is 0, WL_SHOW_WARNING is 1 and WL_WARNING_DISABLED is 2. A plain non-zero
      * test therefore treats both 1 and 2 as on.
      */
     public static final int WL_SHOW_WARNING = 1;
     public static final int WL_OFF_WARNING = 0;
     public static final int WL_WARNING_DISABLED = 2;
     
  // Add, Status and remove whitelist policy to collection.
     public static final int POLICY_APPLIED = 1;
     public static final int POLICY_NOT_APPLIED = 0;
     
     public static final String POLICY_PUBLISHED = "Published";
     public static final String POLICY_APPROVED = "Approved";
     public static final String POLICY_YT_PUBLISHED = "Yet to publish";
     public static final String POLICY_AGENT_REQUEST = "Agent Request";
     public static final String POLICY_DRAFT = "Draft";
     public static final String POLICY_ACTIVE = "Active";
     public static final String POLICY_DECLINE = "Declined";
     public static final String POLICY_REVOKED = "Revoked";
     /**
      * "MAC_Tech_Req" ends with "Tech_Req", so an endsWith or contains test on TECHNICIAN_REQUEST
      * matches both values.
      */
     public static final String TECHNICIAN_REQUEST = "Tech_Req";
     public static final String MAC_TECHNICIAN_REQUEST = "MAC_Tech_Req";
     
     
     /**
      * KEY_DEV_TYPE holds "selected_device_types", which does not follow the constant's name, so
      * search by value when tracing it.
      */
     public static final String KEY_IS_REPORT_ENABLED = "is_report_enabled";
     public static final String KEY_DATA_COLLECTION_INTERVAL = "data_collection_interval";
     public static final String KEY_AUDIT_TYPE = "audit_type";
     public static final String KEY_STORE_READ_OPEN_OPR = "store_read_open_operation";
     public static final String KEY_FILE_OPR = "file_operations";
     public static final String KEY_DEV_TYPE ="selected_device_types";
     public static final String HOURS = "hours";
     public static final String DAYS = "days";

     // Device Manager Constants.
     public static final String SYSTEM_APPLIED_FAILED = "Not Applied";
     /**
      * "Applied" is a suffix of "Not Applied", so a contains or endsWith test on SYSTEM_APPLIED
      * also matches SYSTEM_APPLIED_FAILED. Use equals to tell them apart.
      */
     public static final String SYSTEM_APPLIED_FAILED_I18N = "smp.dcm.not_applied";
     public static final String SYSTEM_APPLIED = "Applied";
     public static final String SYSTEM_APPLIED_I18N = "smp.dcm.applied";

     // File Shadow constants
     public static final String FILE_EXTN_UNKNOWN = "Unknown";
     public static final String FILE_EXTN_FOLDER = "Folder";

     // role configuration
     public static final String SETTING_ADMIN = "Settings_Admin";
     /**
      * DEVICE_ADMIN, DEVICE_WRITE and DEVICE_READ share the prefix "DeviceControlMgmt_", so a
      * prefix check matches all three. Role names must be compared exactly.
      */
     public static final String DEVICE_ADMIN = "DeviceControlMgmt_Admin";
     public static final String DEVICE_WRITE = "DeviceControlMgmt_Write";
     public static final String DEVICE_READ = "DeviceControlMgmt_Read";
     //URL
     public static final String GROUP_DASHBOARD = "group_dashboard";
     public static final String COMPUTER_DASHBOARD = "computer_dashboard";
     
     public static final String DCP_FOLDER = "dcp";
     /**
      * TA_KEY starts with a dot, so appending it to a base name needs no separator: "request" +
      * ".tac" gives "request.tac". DCP_FOLDER has no slash of its own.
      */
     public static final String TA_KEY = ".tac";

    /**
     * This class is private, so only code inside DCMDataConstants can reach it. Each flag is a
     * distinct power of two, so flags combine with | and are tested with &. For example, DISKDRIVE
     * | CDROM = 2 | 4 = 6; then 6 & CDROM = 4, which is non-zero, while 6 & MOUSE = 0.
     */
    private static final class SupportedDeviceTypes {

        /**
         * The trailing comments give each value in decimal. WIN_SUPPORTED_DEVICES_ID further down
         * lists these same 18 decimal values in the same order.
         */
        public static final int MOUSE = 0x00000001; //1
        public static final int DISKDRIVE = 0x00000002; //2
        public static final int CDROM = 0x00000004; //4
        public static final int WPD_PORTABLE_DEVICES = 0x00000008; //8
        public static final int FLOPPYDISK = 0x00000010; //16
        public static final int BLUETOOTH = 0x00000020; //32
        public static final int IMAGE = 0x00000040; //64
        public static final int PRINTER = 0x00000080; //128
        public static final int MODEM = 0x00000100; //256
        public static final int WPD_APPLEDEVICES = 0x00000200; //512
        public static final int BIOMETRIC = 0x00000400; //1024
        public static final int INFRARED = 0x00000800; //2048
        public static final int SMARTCARDREADER = 0x00001000; //4096
        public static final int TAPEDRIVE = 0x00002000; //8192
        public static final int SERIALPORTS = 0x00004000; //16384
        public static final int PARALLELPORTS = 0x00008000; //32768
        public static final int WIRELESSNETWORKADAPTERS = 0x00010000; //65536
        /**
         * The bits 0x00020000 and 0x00040000 are not defined here, so KEYBOARD jumps from 65536 to
         * 524288. DEVICE_KEYBOARD_ID further down holds the same 524288.
         */
        public static final int KEYBOARD = 0x00080000; //524288
    }

    // Report Types.
    public static final int USB_SUMMARY_REPORT = 0;
    /**
     * These codes are not contiguous (0, 2, 3, 4, 7, 8, 10, 11, 13), so a loop over a numeric
     * range would also hit numbers with no report type.
     */
    public static final int DEVICE_AUDIT_REPORT = 2;
    public static final int BLOCKED_DEVICE_REPORT = 3;
    public static final int FILESCAN_REPORT = 4;
    public static final int FILEAUDIT_REPORT_JSON = 7;
    public static final int CONTENT_DISCOVERY = 8;
    public static final int DEVICESCAN_REPORT = 10;
    public static final int FILESHADOW_REPORT = 11;
    public static final int DEVICE_AUDIT_REPORT_OPT = 13;
    /**
     * The DT_* codes equal the codes above with three exceptions. DT_USB_SUMMARY_REPORT is 1
     * rather than 0, DT_FILEAUDIT_REPORT_ZIP (5) has no plain counterpart, and FILESHADOW_REPORT
     * (11) has no DT_* counterpart. Convert between the sets by constant, not by reusing the
     * number.
     */
    public static final int DT_USB_SUMMARY_REPORT = 1;
    public static final int DT_DEVICE_AUDIT_REPORT = 2;
    public static final int DT_DEVICE_AUDIT_REPORT_OPT = 13;
    public static final int DT_BLOCKED_DEVICE_REPORT = 3;
    public static final int DT_FILESCAN_REPORT = 4;
    public static final int DT_FILEAUDIT_REPORT_ZIP = 5;
    public static final int DT_FILEAUDIT_REPORT_JSON = 7;
    public static final int DT_CONTENT_DISCOVERY = 8;
    public static final int DT_DEVICESCAN_REPORT = 10;

    /**
     * These six listener codes run from 1 to 6 with no repeats.
     */
    public static final int DOMAIN_ADDED_LISTNER = 1;
    public static final int CG_MODIFIED_LISTNER = 2;
    public static final int CG_DELETED_LISTNER = 3;
    public static final int COMPUTER_ADDED_LISTNER = 4;
    public static final int COMPUTER_RENAME_LISTNER = 5;
    public static final int COMPUTER_AGENT_MOVED_LISTNER = 6;

    /** Notification templates * */
    public static final int TEMPORARY_ACCESS_KEY = 1;
    /**
     * These template codes 1 to 5 reuse the same numbers as the listener codes above, so the two
     * sets can only be told apart by context.
     */
    public static final int TEMPORARY_ACCESS_KEY_GENERATE = 2;
    public static final int TEMPORARY_ACCESS_KEY_DECRYPTED = 3;
    public static final int TEMPORARY_ACCESS_KEY_AGENT_REQUEST = 4;
    public static final int TEMPORARY_ACCESS_AGENT_APPLIED_STATUS = 5;

    public static final String GRAPH_POLICY_WHITELIST_SUMMARY = "policy_whitelist_summary_dcm";
    public static final String GRAPH_POLICY_SYSTEM_SUMMARY = "policy_deployment_summary_dcm";
    public static final String GRAPH_POLICY_GROUP_SUMMARY = "policy_group_deployment_summary_dcm";
    
    /**
     * This array holds 12 names, including all six from RESTRICTED_DEVICE_REPORT_VIEWS. final
     * fixes only the array reference, so any code can still overwrite an element, and every reader
     * then sees the change.
     */
    public static final String[] DEVICE_REPORT_VIEWS = {
        "DeviceAuditView",
        "RestrictedDeviceAuditView",
        "DeviceAuditSummaryView",
        "RestrictedDeviceAuditSummaryView",
        "DeviceAuditByTypeView",
        "RestrictedDeviceAuditByTypeView",
        "DeviceAuditByComputerView",
        "DeviceAuditByUserView",
        "DeviceAuditByGroupView",
        "RestrictedDeviceAuditByComputerView",
        "RestrictedDeviceAuditByUserView",
        "RestrictedDeviceAuditByGroupView"
    };
    
    /**
     * Every name here also appears in DEVICE_REPORT_VIEWS. A restricted view added only here will
     * not show up in that larger array.
     */
    public static final String[] RESTRICTED_DEVICE_REPORT_VIEWS = {
        "RestrictedDeviceAuditView",
        "RestrictedDeviceAuditSummaryView",
        "RestrictedDeviceAuditByTypeView",
        "RestrictedDeviceAuditByComputerView",
        "RestrictedDeviceAuditByUserView",
        "RestrictedDeviceAuditByGroupView"
    };
    
    
    /**
     * This array holds eight names. FILESHADOW_REPORT_VIEW is kept separately and is not in it.
     */
    public static final String[] FILE_REPORT_VIEWS = {
        "FileAuditView",
        "FileAuditByEventView",
        "FileAuditSummaryView",
        "FileAuditByComputerView",
        "FileAuditByUserView",
        "FileAuditByGroupView",
        "FileAuditByExtnGrpView",
        "FileAuditByExtnView"
    };
    
    public static final String FILESHADOW_REPORT_VIEW = "FileShadowAuditView";
    
    public static final String DEVICE_MANAGER_VIEW = "DeviceManagerView";
    
    public static final String KEY_ONDEMAND_POLICY = "ENABLE_POLICY_ONDEMAND";
    
    /**
     * The similar names hold unrelated values: DEVICE_RDS holds "RDS" and DEVICE_RSD holds
     * "DiskDrive". DEVICE_WPD's "WPD" equals DEVICE_CLASSNAME_WPD.
     */
    public static final String DEVICE_RDS = "RDS";
    public static final String DEVICE_MOUSE = "Mouse";
    public static final String DEVICE_RSD = "DiskDrive";
    public static final String DEVICE_CDROM = "CDROM";
    public static final String DEVICE_WPD = "WPD";
    public static final String DEVICE_FLOPPYDISK = "FloppyDisk";
    public static final String DEVICE_BLUETOOTH = "Bluetooth";
    public static final String DEVICE_IMAGE = "Image";
    public static final String DEVICE_PRINTER = "Printer";
    public static final String DEVICE_MODEM = "Modem";
    public static final String DEVICE_APPLEDEVICES = "AppleDevices";
    public static final String DEVICE_BIOMETRIC = "Biometric";
    public static final String DEVICE_INFRARED = "Infrared";
    public static final String DEVICE_SMARTCARDREADER = "SmartCardReader";
    public static final String DEVICE_TAPEDRIVE = "TapeDrive";
    public static final String DEVICE_SERIALPORTS = "SerialPorts";
    public static final String DEVICE_PARALLELPORTS = "ParallelPorts";
    public static final String DEVICE_WIRELESSNETWORKADAPTERS = "WirelessNetworkAdapters";
    public static final String DEVICE_KEYBOARD = "Keyboard";
    
    
    /**
     * These are dotted message keys, not display text. SUPPORTED_DEVICE_TYPES stores them as its
     * values, so reading that map gives a key, not a name.
     */
    public static final String DEVICE_MOUSE_I18N = "smp.dcm.mouse";
    public static final String DEVICE_RSD_I18N = "smp.dcm.removablestoragedevice";
    public static final String DEVICE_CDROM_I18N = "smp.dcm.cdrom";
    public static final String DEVICE_WPD_I18N = "smp.dcm.wpd";
    public static final String DEVICE_FLOPPYDISK_I18N = "smp.dcm.floppydisk";
    public static final String DEVICE_BLUETOOTH_I18N = "smp.dcm.bluetooth";
    public static final String DEVICE_IMAGE_I18N = "smp.dcm.image";
    public static final String DEVICE_PRINTER_I18N = "smp.dcm.printer";
    public static final String DEVICE_MODEM_I18N = "smp.dcm.modem";
    public static final String DEVICE_APPLEDEVICES_I18N = "smp.dcm.wpd_apple";
    public static final String DEVICE_BIOMETRIC_I18N = "smp.dcm.biometric";
    public static final String DEVICE_INFRARED_I18N = "smp.dcm.infrared";
    public static final String DEVICE_SMARTCARDREADER_I18N = "smp.dcm.smartcardreader";
    public static final String DEVICE_TAPEDRIVE_I18N = "smp.dcm.tapedrive";
    public static final String DEVICE_SERIALPORTS_I18N = "smp.dcm.serialports";
    public static final String DEVICE_PARALLELPORTS_I18N = "smp.dcm.parallelports";
    public static final String DEVICE_WIRELESSNETWORKADAPTERS_I18N = "smp.dcm.wifinetworkadapters";
    public static final String DEVICE_KEYBOARDS_I18N = "smp.dcm.keyboard";
    
    /**
     * This map goes from the Long device type IDs further down to the I18N keys above, and it is
     * filled once in the static block. Its keys are Long, so get(4) with an int literal boxes to
     * Integer and returns null; pass 4L or a long instead. final fixes only the reference, so a
     * put or remove anywhere changes the map for every reader.
     */
    public static final HashMap<Long, String> SUPPORTED_DEVICE_TYPES = new HashMap<Long, String>();
    
    /**
     * At 5000 per batch, 12,000 items split into batches of 5000, 5000 and 2000.
     */
    public static final int DATAOBJECT_BATCH_COUNT = 5000;
    // Optimization
        //System Status
        public static final int SYSTEM_WITH_POLICY = 1;
        public static final int SYSTEM_WITHOUT_POLICY = 2;

        //License Status
        public static final int DEVICE_ALLOWED = 0;
        /**
         * DEVICE_ALLOWED is 0 and DEVICE_BLOCKED is 1, the opposite of DEVICE_STATUS_ALLOWED (1)
         * and DEVICE_STATUS_BLOCKED (0) under Verification Constants. Swapping one pair for the
         * other inverts the meaning.
         */
        public static final int DEVICE_BLOCKED = 1;


    //Periods
        //Current 
        public static final int PERIOD_THIS_WEEK = 0;
        /**
         * Current periods use 0 to 2 and previous periods 3 to 9, so period >= PERIOD_LAST_WEEK
         * separates previous periods from current ones.
         */
        public static final int PERIOD_THIS_MONTH = 1;
        public static final int PERIOD_THIS_YEAR = 2;

        //previous
        public static final int PERIOD_LAST_WEEK = 3;
        public static final int PERIOD_LAST_MONTH = 4;
        public static final int PERIOD_LAST_TWO_MONTH = 5;
        public static final int PERIOD_LAST_THREE_MONTH = 6;
        public static final int PERIOD_LAST_SIX_MONTH = 7;
        public static final int PERIOD_LAST_NINE_MONTH = 8;
        public static final int PERIOD_LAST_YEAR = 9;


    //Whitelist Status
		public static final int DEVICE_EXEMPTION_YTA = 0;
        public static final int DEVICE_EXEMPTION_YTE = 1;
        public static final int DEVICE_EXEMPTION_ACTIVE = 2;
        public static final int DEVICE_EXEMPTION_EXPIRED = 3;
        /**
         * NOT_APPLICABLE holds 3, the same as DEVICE_EXEMPTION_EXPIRED, so a check against either
         * constant is true for both.
         */
        public static final int NOT_APPLICABLE = 3;

    //File Operation.
        public static final int FILE_CREATE = 1;
        /**
         * The codes 1 to 8 are each used once but listed out of order: CREATE 1, OPEN 2, DELETE 3,
         * RENAME 4, MODIFY 5, READ 6, MOVE 7, COPY 8.
         */
        public static final int FILE_DELETE = 3;
        public static final int FILE_RENAME = 4;
        public static final int FILE_MOVE = 7;
        public static final int FILE_COPY = 8;
        public static final int FILE_OPEN = 2;
        public static final int FILE_MODIFY = 5;
        public static final int FILE_READ = 6;


    // Common
        public static final String KEY_LOADED_ARCHIVE_FILE = "LoadedArchiveFile";
        /**
         * This is the same number as SupportedDeviceTypes.KEYBOARD (0x00080000), held as a long.
         * It is not KEYBOARDS (21) from the Device Types group below.
         */
        public static final long DEVICE_KEYBOARD_ID = 524288;
        public static final String DEFAULT_INSTANCE_KEY = "--";

    //USER State Attributes

        public static final String OS_PLATFORM = "OS_PLATFORM";
        public static final String DCP_DIP_TOUR = "DCP_DIP_TOUR";
        public static final String DCP_TD_DISABLE_WARNING = "DCP_TD_DISABLE_WARNING";
        public static final String DCP_MAC_PROMO = "DCP_MAC_PROMO";
        public static final String DCM_DEVICE_TYPE = "DCM_DEVICE_TYPE";
        public static final String DCM_SUPPORT_DEVICE_TYPE = "DCM_SUPPORT_DEVICE_TYPE";

        // Verification Constants
        public static final int DEVICE_STATUS_ALLOWED = 1;
        public static final int DEVICE_STATUS_BLOCKED = 0;
    
        // Device Types
        public static final long BIOMETRIC_DEVICES = 2;
        /**
         * This is a separate numbering from the bit flags. CD_ROM is 4 like the CDROM bit, but
         * REMOVABLE_STORAGE_DEVICES is 5 where the DISKDRIVE bit is 2, and KEYBOARDS is 21 against
         * 524288, so the two sets must not be mixed.
         */
        public static final long BLUETOOTH_DEVICES = 3;
        public static final long CD_ROM = 4;
        public static final long REMOVABLE_STORAGE_DEVICES = 5;
        public static final long FLOPPY_DISKS = 9;
        public static final long IMAGING_DEVICES = 19;
        public static final long INFRARED_DEVICES = 20;
        public static final long KEYBOARDS = 21;
        public static final long MODEMS = 24;
        public static final long MOUSES = 26;
        public static final long PRINTERS = 37;
        public static final long SMART_CARD_READERS = 42;
        public static final long TAPE_DRIVES = 46;
        public static final long WINDOWS_PORTABLE_DEVICES = 49;
        public static final long APPLE_DEVICES = 100;
        public static final long SERIAL_PORTS_COM = 102;
        public static final long PARALLEL_PORTS_LPT = 103;
        public static final long WIRELESS_NETWORK_ADAPTERS = 104;
        /**
         * RSD_SUPPORTED_DEVICE_ID is 2, the DISKDRIVE bit value, not REMOVABLE_STORAGE_DEVICES
         * (5). It is numerically equal to BIOMETRIC_DEVICES.
         */
        public static final long RSD_SUPPORTED_DEVICE_ID = 2;
        
        /**
         * Arrays.asList returns a fixed-size list: set works, but add and remove throw
         * UnsupportedOperationException. The 18 values are the 18 SupportedDeviceTypes flags in
         * order.
         */
        public static final List<Integer> WIN_SUPPORTED_DEVICES_ID = Arrays.asList(1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 524288);
        /**
         * These nine values are the MOUSE, DISKDRIVE, CDROM, WPD_PORTABLE_DEVICES, BLUETOOTH,
         * IMAGE, PRINTER, WPD_APPLEDEVICES and WIRELESSNETWORKADAPTERS bits. Each is also in the
         * Windows list, and the list has the same fixed-size rules.
         */
        public static final List<Integer> MAC_SUPPORTED_DEVICES_ID = Arrays.asList(1, 2, 4, 8, 32, 64, 128, 512, 65536);
        
        /**
         * FILE_SHADOW's "FS" equals KEY_FILESIZE and KEY_JSON_FILE_SIZE, so these constants clash
         * if used as keys in one map.
         */
        public static final String FILE_AUDIT = "FA";
        public static final String FILE_SHADOW = "FS";
        public static final String ARCHIVE = "ARCH";
        public static final String WORKGROUP = "WORKGROUP";
        public static final String AGENT_USER_RESOURCE_ID = "AURID";
        public static final String USER_DETAILS = "USERDETAILS";
        public static final String DEVICE_INSTANCE_DETAILS = "DEVICEINSTANCEDETAILS";
        public static final String DEVICE_EVENTS = "DEVICEEVENTS";
        public static final String AGENT_DEVICE_INSTANCE_ID = "ADID";
        /**
         * This is a boxed Long zero. Every SupportedDeviceTypes flag has exactly one bit set, so
         * none equals 0 and this value cannot be mistaken for a type bit. Compare it with equals.
         */
        public static final Long SDCT_UNKNOWN = 0L;
        
        //Json Key
        public static final String FILE_AUDIT_RESOURCE_JSON_KEY = "RID";
        /**
         * FILE_AUDIT_RESOURCE_JSON_KEY just above equals KEY_RESOURCE_ID ("RID"), and this key
         * equals KEY_COMPUTER_ID ("resource_id").
         */
        public static final String JSON_RESOURCE_ID_KEY_LOWERCASE = "resource_id";
    
    /**
     * This is a mutable ArrayList filled once in the static block, and insertion order is kept. It
     * is declared before the block because the block's add calls by simple name would otherwise be
     * an illegal forward reference, which is a compile error.
     */
    public static final List<Integer> DEFAULT_DEVICE_TYPES = new ArrayList<Integer>();
    
    static {
            // The static block runs once at class initialization, after every field initializer
            // above it, so both collections already exist. It makes 18 puts with distinct Long
            // keys, so no entry overwrites another.
            SUPPORTED_DEVICE_TYPES.put(BIOMETRIC_DEVICES, DEVICE_BIOMETRIC_I18N);
            SUPPORTED_DEVICE_TYPES.put(BLUETOOTH_DEVICES, DEVICE_BLUETOOTH_I18N);
            SUPPORTED_DEVICE_TYPES.put(CD_ROM, DEVICE_CDROM_I18N);
            SUPPORTED_DEVICE_TYPES.put(REMOVABLE_STORAGE_DEVICES, DEVICE_RSD_I18N);
            SUPPORTED_DEVICE_TYPES.put(FLOPPY_DISKS, DEVICE_FLOPPYDISK_I18N);
            SUPPORTED_DEVICE_TYPES.put(IMAGING_DEVICES, DEVICE_IMAGE_I18N);
            SUPPORTED_DEVICE_TYPES.put(INFRARED_DEVICES, DEVICE_INFRARED_I18N);
            SUPPORTED_DEVICE_TYPES.put(KEYBOARDS, DEVICE_KEYBOARDS_I18N);
            SUPPORTED_DEVICE_TYPES.put(MODEMS, DEVICE_MODEM_I18N);
            SUPPORTED_DEVICE_TYPES.put(MOUSES, DEVICE_MOUSE_I18N);
            SUPPORTED_DEVICE_TYPES.put(PRINTERS, DEVICE_PRINTER_I18N);
            SUPPORTED_DEVICE_TYPES.put(SMART_CARD_READERS,DEVICE_SMARTCARDREADER_I18N);
            SUPPORTED_DEVICE_TYPES.put(TAPE_DRIVES,DEVICE_TAPEDRIVE_I18N);
            SUPPORTED_DEVICE_TYPES.put(WINDOWS_PORTABLE_DEVICES,DEVICE_WPD_I18N);
            SUPPORTED_DEVICE_TYPES.put(APPLE_DEVICES,DEVICE_APPLEDEVICES_I18N);
            SUPPORTED_DEVICE_TYPES.put(SERIAL_PORTS_COM,DEVICE_SERIALPORTS_I18N);
            SUPPORTED_DEVICE_TYPES.put(PARALLEL_PORTS_LPT,DEVICE_PARALLELPORTS_I18N);
            SUPPORTED_DEVICE_TYPES.put(WIRELESS_NETWORK_ADAPTERS,DEVICE_WIRELESSNETWORKADAPTERS_I18N);
            // As bit values, these are WPD_APPLEDEVICES, CDROM, DISKDRIVE, PRINTER,
            // SMARTCARDREADER and WPD_PORTABLE_DEVICES. ORed together they give 512+4+2+128+4096+8
            // = 4750. 4096 is the only one missing from MAC_SUPPORTED_DEVICES_ID.
            DEFAULT_DEVICE_TYPES.add(512);
            DEFAULT_DEVICE_TYPES.add(4);
            DEFAULT_DEVICE_TYPES.add(2);
            DEFAULT_DEVICE_TYPES.add(128);
            DEFAULT_DEVICE_TYPES.add(4096);
            DEFAULT_DEVICE_TYPES.add(8);
    }
}
