package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * General helpers of Security.
 */
public class SMPUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /** The managed status of a computer the server manages. */
    private static final int MANAGED = 61;

    /**
     * Whether the resource is a managed computer of the current customer, on one of the
     * platforms, that the signed-in user may reach.
     */
    public static boolean isAuthorizedResource(Long resourceId, List<Integer> platforms) {
        return resourceId != null && isAuthorizedResource(Collections.singletonList(resourceId), platforms);
    }

    /** Whether every resource of the list is authorized as above; false for an empty list. */
    public static boolean isAuthorizedResource(List<Long> resourceIds, List<Integer> platforms) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return false;
        }
        try {
            Set<Long> wanted = new HashSet<>(resourceIds);
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), wanted.toArray(), QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), MANAGED, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platforms.toArray(), QueryConstants.IN));
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            query = RBCAQueryProvider.getRBCAQueryUsingCG(query, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Set<Long> found = new HashSet<>();
            Iterator rows = dataObject.getRows("Resource");
            while (rows.hasNext()) {
                found.add((Long) ((Row) rows.next()).get("RESOURCE_ID"));
            }
            return found.containsAll(wanted);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check resources " + resourceIds, e);
            return false;
        }
    }

    /** The time as "dd MMM yyyy hh:mm a" in the time zone (no comma: it goes into CSV files); "--" when there is no time. */
    public static String convertLongToDateAndTime(Long time, TimeZone timeZone) {
        if (time == null || time <= 0) {
            return "--";
        }
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(new Date(time));
    }

    /** A duration in seconds as "1 Days, 2 Hours, 3 Minutes, 4 Seconds", leaving out zero parts. */
    public static String timeToDays(Long seconds) {
        long rest = seconds != null && seconds > 0 ? seconds : 0L;
        long[] amounts = {rest / 86400, rest % 86400 / 3600, rest % 3600 / 60, rest % 60};
        String[] units = {"Days", "Hours", "Minutes", "Seconds"};
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) {
                parts.add(amounts[i] + " " + units[i]);
            }
        }
        return parts.isEmpty() ? "0 Seconds" : String.join(", ", parts);
    }

    /** The comma separated values of the text, trimmed, without empty ones. */
    public static List<String> convertStringtoArray(String text) {
        List<String> values = new ArrayList<>();
        if (text != null) {
            for (String value : text.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    /**
     * Checks the resource id an agent's queued data names under the key: it must be a resource
     * of the queue item's customer and, when the servlet resolved the posting computer, that
     * computer. Data that names no resource under the key (no key, or an empty value) passes.
     */
    public static boolean validateQueueResourceID(DCQueueData qData, String key) {
        if (qData == null || qData.queueData == null) {
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(qData.queueData.toString());
        } catch (Exception e) {
            return true;
        }
        if (!json.has(key) || json.get(key).toString().trim().isEmpty()) {
            return true;
        }
        try {
            long resourceId = Long.parseLong(json.get(key).toString().trim());
            if (resourceId <= 0 || (qData.resourceId != null && qData.resourceId > 0 && qData.resourceId != resourceId)) {
                LOGGER.log(Level.WARNING, "Queue data names resource {0}, posted for {1}", new Object[]{resourceId, qData.resourceId});
                return false;
            }
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            if (qData.customerID != null && qData.customerID > 0) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), qData.customerID, QueryConstants.EQUAL));
            }
            boolean known = !SyMUtil.getPersistence().get("Resource", criteria).isEmpty();
            if (!known) {
                LOGGER.log(Level.WARNING, "Queue data names unknown resource {0} of customer {1}", new Object[]{resourceId, qData.customerID});
            }
            return known;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Invalid resource id in queue data under " + key, e);
            return false;
        }
    }

    /**
     * Asks the agents of the computers to run the task now: a task on the pool hands the request
     * code to the agents of those computers the notification service has live.
     */
    public void invokeAgentOnDemandRequest(String taskName, String poolName, int requestCode, List<Long> computers) {
        HashMap<String, Object> taskInfo = new HashMap<>();
        taskInfo.put("taskName", taskName);
        taskInfo.put("schedulerTime", System.currentTimeMillis());
        Properties props = new Properties();
        props.put("requestCode", requestCode);
        props.put("computers", new ArrayList<>(computers));
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(AgentOnDemandRequest.class.getName(), taskInfo, props, poolName);
    }

    /** The scheduler task that sends an on-demand request to the live agents of the computers. */
    public static class AgentOnDemandRequest implements SchedulerExecutionInterface {

        @Override
        public void executeTask(Properties props) {
            try {
                List<Long> live = SoMApiFactoryProvider.getNotificationServiceAPI().getLiveResourceList();
                for (Long computer : (List<Long>) props.get("computers")) {
                    if (live.contains(computer) && SoMApiFactoryProvider.getNotificationServiceAPI().isNSEnabled()) {
                        DCMApiFactoryProvider.getDCMMetaDataApi().sendRequest(computer, (Integer) props.get("requestCode"), new Properties(), Boolean.FALSE);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cannot send on-demand request to agents of " + props.get("computers"), e);
            }
        }
    }
}
