// Stand-in for the host server: the event log, one row of HostEventLog per event.
package com.me.devicemanagement.framework.server.eventlog;

import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCEventLogUtil {

    private static final Logger LOGGER = Logger.getLogger(DCEventLogUtil.class.getName());
    private static final DCEventLogUtil INSTANCE = new DCEventLogUtil();

    public static DCEventLogUtil getInstance() {
        return INSTANCE;
    }

    public void addEvent(int eventId, String loginName, HashMap resourceDetails, String remarksKey, Object remarksArgs, boolean logToAudit) {
        addEvent(eventId, loginName, resourceDetails, remarksKey, remarksArgs, logToAudit, HostSettings.customerId());
    }

    /** Records the event; a failure to record is logged, never thrown to the caller. */
    public void addEvent(int eventId, String loginName, HashMap resourceDetails, String remarksKey, Object remarksArgs, boolean logToAudit, Long customerId) {
        String args = remarksArgs instanceof Object[] ? Arrays.toString((Object[]) remarksArgs) : (remarksArgs == null ? null : remarksArgs.toString());
        try {
            HostDB.update("INSERT INTO HostEventLog (EVENT_ID, LOGIN_NAME, REMARKS_KEY, REMARKS_ARGS, RESOURCE_DETAILS, LOG_TO_AUDIT, CUSTOMER_ID, EVENT_TIME)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", eventId, loginName, remarksKey, args,
                    resourceDetails == null ? null : resourceDetails.toString(), logToAudit, customerId, System.currentTimeMillis());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot record event " + eventId + " " + remarksKey, e);
        }
    }
}
