// Stand-in for the host server: hands the metadata, notification server and database-dependency APIs.
package com.me.dc.server.factory;

public class SoMApiFactoryProvider {

    private static final DcMetaDataApi META_DATA = new DcMetaDataApi();
    private static final NotificationServiceApi NOTIFICATION = new NotificationServiceApi();
    private static final SoMDependencies DEPENDENCIES = new SoMDependencies();

    public static DcMetaDataApi getDcMetaDataAPI() {
        return META_DATA;
    }

    public static NotificationServiceApi getNotificationServiceAPI() {
        return NOTIFICATION;
    }

    public static SoMDependencies getSoMDependenciesApi() {
        return DEPENDENCIES;
    }

    /** Facts about the database: it is H2 here, never an old MS SQL server. */
    public static class SoMDependencies {
        public Boolean isOldMSSQL() {
            return Boolean.FALSE;
        }
    }
}
