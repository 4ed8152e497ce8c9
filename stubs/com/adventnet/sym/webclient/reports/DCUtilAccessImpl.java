// Stand-in for the host server: the address the server is reached at (127.0.0.1 and the port from the settings).
package com.adventnet.sym.webclient.reports;

import com.me.devicemanagement.framework.server.start.HostSettings;

public class DCUtilAccessImpl {

    public String getServerURL() {
        return "http://127.0.0.1:" + HostSettings.port();
    }
}
