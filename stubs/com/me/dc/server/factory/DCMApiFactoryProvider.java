// Stand-in for the host server: hands the host API the device-control module calls (DCMMetaDataApi).
package com.me.dc.server.factory;

public class DCMApiFactoryProvider {

    private static final DCMMetaDataApi API = new DCMMetaDataApi();

    public static DCMMetaDataApi getDCMMetaDataApi() {
        return API;
    }
}
