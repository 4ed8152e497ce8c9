// Stand-in for the host server: demo mode, which this host never runs in.
package com.me.devicemanagement.framework.server.demo;

public class DemoUtilAPI {

    public boolean isDemoMode() {
        return false;
    }
}
