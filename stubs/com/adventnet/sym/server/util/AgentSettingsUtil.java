// Stand-in for the host server: the customer's agent settings, post-install ones included, as a row of
// AgentSettings (linked by AgentSettingsToCustRel), written to client-data/<customer>/agent-settings.xml for agents.
package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentSettingsUtil {

    private static final Logger LOGGER = Logger.getLogger(AgentSettingsUtil.class.getName());

    /** Sets each given setting (a column of AgentSettings; others are skipped) for the props' CUSTOMER_ID. */
    public static void addOrUpdateAgentSettings(Properties props) throws SyMException {
        Long customerId = (Long) props.get("CUSTOMER_ID");
        try {
            HostJdbc.inTransaction(conn -> {
                Long settingsId = settingsId(conn, customerId);
                if (settingsId == null) {
                    settingsId = HostJdbc.insert(conn, "INSERT INTO AgentSettings DEFAULT VALUES", "SETTINGS_ID");
                    HostJdbc.update(conn, "INSERT INTO AgentSettingsToCustRel (SETTINGS_ID, CUSTOMER_ID) VALUES (?, ?)", settingsId, customerId);
                }
                for (String key : props.stringPropertyNames()) {
                    if (!key.equals("CUSTOMER_ID") && key.matches("[A-Z_0-9]+") && hasColumn(conn, "AgentSettings", key)) {
                        String value = props.getProperty(key);
                        Object typed = "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? Boolean.valueOf(value) : value;
                        HostJdbc.update(conn, "UPDATE AgentSettings SET " + key + " = ? WHERE SETTINGS_ID = ?", typed, settingsId);
                    } else if (!key.equals("CUSTOMER_ID")) {
                        LOGGER.fine("Agent setting " + key + " is not kept");
                    }
                }
                return null;
            });
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The post-install settings (scans after the agent is installed) are columns of the same row. */
    public static void addOrUpdateAgentPostInstSettings(Properties props) throws SyMException {
        addOrUpdateAgentSettings(props);
    }

    /** Writes the customer's agent settings row to client-data/<customer>/agent-settings.xml. */
    public static void generateAgentSettingsXMLs(Long customerId) throws SyMException {
        try {
            List<Map<String, Object>> rows = HostJdbc.query("SELECT s.* FROM AgentSettings s JOIN AgentSettingsToCustRel c ON c.SETTINGS_ID = s.SETTINGS_ID WHERE c.CUSTOMER_ID = ?", customerId);
            JSONObject settings = new JSONObject(rows.isEmpty() ? Map.of() : rows.get(0));
            DCMetaDataUtil.writeXML(new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId), "agent-settings.xml"), settings, "AgentSettings");
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    private static Long settingsId(Connection conn, Long customerId) throws Exception {
        return HostJdbc.toLong(HostJdbc.value(conn, "SELECT SETTINGS_ID FROM AgentSettingsToCustRel WHERE CUSTOMER_ID = ? ORDER BY SETTINGS_ID", customerId));
    }

    private static boolean hasColumn(Connection conn, String table, String column) throws Exception {
        try (ResultSet rs = conn.getMetaData().getColumns(null, null, table.toUpperCase(), column.toUpperCase())) {
            return rs.next();
        }
    }
}
