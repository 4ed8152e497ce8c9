// Stand-in for the host server: application agent states: reads the latest status, and records new statuses as
// MeApplicationAgentStatus rows mapped to the tenant (MeTenantDetails / MeApplicationAgentTargetMapping).
package com.me.dc.server.addons.utils;

import com.adventnet.sym.server.util.HostJdbc;
import com.manageengine.service.MEAgentHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityAddonHandlerUtil {

    private static final Logger LOGGER = Logger.getLogger(SecurityAddonHandlerUtil.class.getName());

    /** True when the named application agent is missing or its latest status is 0 (disabled). */
    public boolean isAddonAgentDisabled(String agentName) throws Exception {
        JSONObject agent = MEAgentHandler.getInstance().getMeApplicationAgentByName(agentName);
        return agent.optInt("STATUS", 0) == 0;
    }

    /** Records each {APPLICATION_AGENT_ID, TENANT_REF_ID, STATUS}; false when any could not be recorded. */
    public boolean proceedMEStatusUpdate(JSONArray statuses) {
        try {
            HostJdbc.inTransaction(conn -> {
                for (int i = 0; i < statuses.length(); i++) {
                    JSONObject status = statuses.getJSONObject(i);
                    long now = System.currentTimeMillis();
                    Long statusId = HostJdbc.insert(conn, "INSERT INTO MeApplicationAgentStatus (APPLICATION_AGENT_ID, STATUS, UPDATED_TIME) VALUES (?, ?, ?)",
                            "ME_APPLICATION_AGENT_STATUS_ID", status.getLong("APPLICATION_AGENT_ID"), status.getInt("STATUS"), now);
                    Long tenantId = HostJdbc.toLong(HostJdbc.value(conn, "SELECT ME_TENANT_ID FROM MeTenantDetails WHERE TENANT_REF_ID = ?", status.getLong("TENANT_REF_ID")));
                    if (tenantId == null) {
                        tenantId = HostJdbc.insert(conn, "INSERT INTO MeTenantDetails (TENANT_REF_ID, TENANT_TYPE) VALUES (?, 'CustomerInfo')", "ME_TENANT_ID", status.getLong("TENANT_REF_ID"));
                    }
                    HostJdbc.update(conn, "INSERT INTO MeApplicationAgentTargetMapping (ME_TENANT_ID, ME_APPLICATION_AGENT_STATUS_ID, PUBLISHED_TIME) VALUES (?, ?, ?)", tenantId, statusId, now);
                }
                return null;
            });
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot record application agent statuses " + statuses, ex);
            return false;
        }
    }
}
