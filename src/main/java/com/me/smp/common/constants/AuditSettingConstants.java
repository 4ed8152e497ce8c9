package com.me.smp.common.constants;

import com.me.devicemanagement.framework.server.start.HostSettings;

import java.io.File;

/**
 * Audit setting defaults and the module ids under which AuditSetting and archive rows are kept.
 */
public final class AuditSettingConstants {

    /** AuditSetting.MODULE_ID of the device audit row. */
    public static final int DEVICE_AUDIT_SETTING_MODULE_ID = 1;
    /** AuditSetting.MODULE_ID of the file audit row. */
    public static final int FILE_AUDIT_SETTING_MODULE_ID = 2;
    /** AuditSetting.MODULE_ID of the file shadow audit row. */
    public static final int FILESHADOW_AUDIT_SETTING_MODULE_ID = 3;
    /** Archive module id of device control; the audit settings API stores archive settings under moduleId 1. */
    public static final int DEVICE_CONTROL_ARCHIVE_MODULE_ID = 1;

    /** Reports are on for a customer that has saved no setting. */
    public static final Boolean DEFAULT_REPORT_STATE = Boolean.TRUE;
    /** Days device audit (and file shadow, archive) data is kept by default. */
    public static final Integer DEFAULT_DAYS_TO_RETAIN = 30;
    /** Days file audit data is kept by default. */
    public static final Integer DEFAULT_FILE_DAYS_TO_RETAIN = 30;
    /** Agent data collection interval, in hours. */
    public static final Integer DEFAULT_DATA_COLLECTION_FREQUENCY = 24;

    /** Folder for archived audit CSV files when the customer has set none. */
    public static final String FILE_ARCHIVE_DEFAULT_PATH = HostSettings.serverHome() + File.separator + "DCMArchive";

    private AuditSettingConstants() {
    }
}
