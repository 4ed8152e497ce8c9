// Stand-in for the host server: the notification server that pushes to live agents. It is not rebuilt: it counts
// as on (requests to agents are logged, see DCMMetaDataApi.sendRequest) and the live computers are the managed
// ones whose agent contacted the server in the last 10 minutes (AgentContact).
package com.me.dc.server.factory;

import com.adventnet.sym.server.util.HostJdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationServiceApi {

    private static final long LIVE_WINDOW_MS = 10 * 60 * 1000L;

    public boolean isNSEnabled() {
        return true;
    }

    public List<Long> getLiveResourceList() throws Exception {
        List<Long> live = new ArrayList<>();
        for (Map<String, Object> row : HostJdbc.query("SELECT a.RESOURCE_ID FROM AgentContact a JOIN ManagedComputer m ON m.RESOURCE_ID = a.RESOURCE_ID"
                + " WHERE m.MANAGED_STATUS = 61 AND a.LAST_CONTACT_TIME >= ? ORDER BY a.RESOURCE_ID", System.currentTimeMillis() - LIVE_WINDOW_MS)) {
            live.add(HostJdbc.toLong(row.get("RESOURCE_ID")));
        }
        return live;
    }
}
