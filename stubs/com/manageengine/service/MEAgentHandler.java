// Stand-in for the host server: the application agents (MeApplicationAgent) with their latest status
// (MeApplicationAgentStatus, else the agent row's STATUS), as JSON objects {APPLICATION_AGENT_ID, APPLICATION_AGENT_NAME, STATUS}.
package com.manageengine.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.HostJdbc;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MEAgentHandler {

    private static final MEAgentHandler INSTANCE = new MEAgentHandler();

    public static MEAgentHandler getInstance() {
        return INSTANCE;
    }

    /** The agents matching the criteria (all when null); STATUS is the latest status row's, 0 when none. */
    public JSONArray getMeApplicationAgents(Criteria criteria, Long tenantId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MeApplicationAgent"));
        query.addSelectColumn(Column.getColumn("MeApplicationAgent", "*"));
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        DataObject agents = DataAccess.get(query);
        JSONArray result = new JSONArray();
        Iterator rows = agents.getRows("MeApplicationAgent");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Long agentId = HostJdbc.toLong(row.get("APPLICATION_AGENT_ID"));
            Object status = HostJdbc.value("SELECT STATUS FROM MeApplicationAgentStatus WHERE APPLICATION_AGENT_ID = ?"
                    + " ORDER BY UPDATED_TIME DESC, ME_APPLICATION_AGENT_STATUS_ID DESC", agentId);
            if (status == null) {
                status = row.get("STATUS");
            }
            result.put(new JSONObject().put("APPLICATION_AGENT_ID", agentId).put("APPLICATION_AGENT_NAME", row.get("APPLICATION_AGENT_NAME"))
                    .put("STATUS", status == null ? Integer.valueOf(0) : Integer.valueOf(((Number) status).intValue())));
        }
        return result;
    }

    public JSONArray getMeApplicationAgentsByNames(String[] names) throws Exception {
        return getMeApplicationAgents(new Criteria(Column.getColumn("MeApplicationAgent", "APPLICATION_AGENT_NAME"), names, QueryConstants.IN), null);
    }

    /** The agent of that name, or an empty object when there is none. */
    public JSONObject getMeApplicationAgentByName(String name) throws Exception {
        JSONArray agents = getMeApplicationAgentsByNames(new String[] {name});
        return agents.length() == 0 ? new JSONObject() : agents.getJSONObject(0);
    }
}
