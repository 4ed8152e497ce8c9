/*
 * Holds the string keys that name dashboard cards and charts, plus two integer constants, for the
 * dashboard classes in this package.
 */
package com.me.smp.dcm.core.dashboard;

public class DCMDashboardConstants {
    public static final Integer SHOW_FILTER = 2;
    public static final String FILE_EXTENSION_GROUP = "FileExtnGroup";
    /**
     * file_from_machine, file_to_machine, machine_policy, device_status and ta_request_count are
     * the case labels in DCMCountDataProducerImpl.getCountDataArray.
     */
    public static final String CARD_NAME_FILE_FROM_MACHINE = "file_from_machine";
    public static final String CARD_NAME_FILE_TO_MACHINE = "file_to_machine";
    public static final String CARD_NAME_MACHINE_POLICY_COUNT = "machine_policy";
    public static final String CARD_NAME_DEVICE_STATUS_COUNT = "device_status";
    /**
     * These four values equal the literals DCMChartJSONGeneratorImpl compares chartName against to
     * rotate axes, so renaming one here alone leaves that check unchanged.
     */
    public static final String CARD_NAME_FILE_EXTN_FROM_MACHINE="file_extn_from_machine";
    public static final String CARD_NAME_FILE_EXTN_TO_MACHINE="file_extn_to_machine";
    public static final String CARD_NAME_FILE_EXTN_GROUP_FROM_MACHINE="file_extn_group_from_machine";
    public static final String CARD_NAME_FILE_EXTN_GROUP_TO_MACHINE="file_extn_group_to_machine";
    public static final String CARD_NAME_COMPUTER_BLOCK_DEVICE ="computer_block_device";
    public static final String CARD_NAME_USER_BLOCK_DEVICE ="user_block_device";
    public static final String CARD_NAME_TA_REQ_COUNT="ta_request_count";

    public static final String CARD_NAME_DEVICE_CONNECT_TREND="device_connect_trend";
    public static final String CARD_NAME_NEW_DEVICE_CONNECT_TREND="new_device_connect_trend";
    public static final String CARD_NAME_DEVICE_RESTRICTIONS_SUMMARY="device_restrictions_summary";



    public static final Integer TOTAL = 0;
}
