// Stand-in for the host server: hands the device-control module's own API implementation (DCMController).
package com.me.dc.server.factory.smp;

import com.me.smp.dcm.api.v1.controller.DCMController;

public class SMPAPIFactoryProvider {

    public static DCMAPIFactory getDCMAPI() {
        return new DCMController();
    }
}
