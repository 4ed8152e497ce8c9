package com.me.smp.common.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Alerts shown to users of the console, as rows of SMPAlerts (ALERT_TYPE, RESOURCE_ID,
 * CREATED_TIME): at most one alert of a type per resource. Policy alerts are kept per user id,
 * temporary access alerts per computer.
 */
public class AlertAPIUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPAlertLogger");

    private static final String POLICY_APPROVAL_REQUEST = "POLICY_APPROVAL_REQUEST";
    private static final String POLICY_DECLINED = "POLICY_DECLINED";
    private static final String TA_AGENT_REQUEST = "TA_AGENT_REQUEST";

    /** A technician's policy waits for an administrator's approval. */
    public void addPolicyApprovalRequestAlert(Long userID) {
        addAlert(POLICY_APPROVAL_REQUEST, userID);
    }

    public void removePolicyApprovalRequestAlert(Long userID) {
        removeAlert(POLICY_APPROVAL_REQUEST, userID);
    }

    /** A policy waiting for approval was declined by this user. */
    public void addPolicyDeclineRequestAlert(Long userID) {
        addAlert(POLICY_DECLINED, userID);
    }

    public void removePolicyDeclineRequestAlert(Long userID) {
        removeAlert(POLICY_DECLINED, userID);
    }

    /** A computer without agent connectivity asked for temporary access. */
    public void addTAAgentRequestAlert(Long computerID) {
        addAlert(TA_AGENT_REQUEST, computerID);
    }

    public void removeTAAgentRequestAlert(Long computerID) {
        removeAlert(TA_AGENT_REQUEST, computerID);
    }

    /** Removes the computer's temporary access request alert once its request policy is handled. */
    public void removeTAAgentRequestAlertWithPolicy(Long computerID) {
        removeAlert(TA_AGENT_REQUEST, computerID);
    }

    private static void addAlert(String type, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        try {
            if (!SyMUtil.getPersistence().get("SMPAlerts", criteria(type, resourceId)).isEmpty()) {
                return;
            }
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            Row row = new Row("SMPAlerts");
            row.set("ALERT_TYPE", type);
            row.set("RESOURCE_ID", resourceId);
            row.set("CREATED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
            LOGGER.log(Level.INFO, "Alert {0} raised for {1}", new Object[]{type, resourceId});
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot raise alert " + type + " for " + resourceId, e);
        }
    }

    private static void removeAlert(String type, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        try {
            DataAccess.delete("SMPAlerts", criteria(type, resourceId));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot clear alert " + type + " for " + resourceId, e);
        }
    }

    private static Criteria criteria(String type, Long resourceId) {
        return new Criteria(Column.getColumn("SMPAlerts", "ALERT_TYPE"), type, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SMPAlerts", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
    }
}
