/*
 * Answers look-ups about computers, groups and policies, and keeps a collection's CollnToResources
 * rows in step with a custom group's members. handleCollnToResourcePopulationAsync packs its
 * arguments into Properties and hands CollnToResourcePopulation to the scheduler. The task's
 * executeTask unpacks them and calls populateCollnToResources. That method reads the group's
 * computers through queryOSBasedComputersForCG, compares them with the stored targets, writes the
 * difference in one persistence update and regenerates metadata when targets were added or
 * removed. The property names written by the async method and read by the task must match.
 */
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
import com.me.dc.server.factory.smp.SMPAPIFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Look-ups over computers, groups and policies, and the upkeep of a collection's targets
 * (CollnToResources: COLLECTION_ID, RESOURCE_ID, STATUS, REMARKS, REMARKS_EN). A target's STATUS
 * is 12 when the collection has a policy for the computer's platform, else 8.
 */
public class SMPDataProviderUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /** The computer's OS platform (Computer.OS_PLATFORM); -1 when unknown. */
    public int getPlatFormIdForResource(Long resourceId) {
        try {
            // A missing value and any failed look-up both end as -1.
            Object platform = SyMUtil.getPersistence().get("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL))
                    .getFirstValue("Computer", "OS_PLATFORM");
            return platform != null ? ((Number) platform).intValue() : -1;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read platform of " + resourceId, e);
            return -1;
        }
    }

    /** How many policies of the type, out of the trash, are deployed to the custom group. */
    public Integer getPolicyCountForCG(Long customGroupID, String policyType) {
        try {
            SelectQuery query = new SMPPolicyDataProvider().getPolicyCustomGroupAssociationQuery();
            query.setCriteria(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL)));
            query.addSelectColumn(Column.getColumn("Policy", "POLICY_ID", "POLICY_ID"));
            // The count is the size of the list read from the POLICY_ID column. A failure gives 0
            // rather than an exception, so it reads as no deployment.
            return SMPQueryUtil.longs(query, "POLICY_ID").size();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot count policies of group " + customGroupID, e);
            return 0;
        }
    }

    /**
     * The managed computers of the customer's custom group (CustomGroupMemberRel) on the
     * platforms, by platform. The group's members are kept by the host for every category, so the
     * category needs no different handling.
     */
    public HashMap<Integer, List<Long>> getOSBasedComputersForCG(Long customGroupID, Integer cgCategory, List<Integer> platforms, Long customerID) {
        try {
            // A failed look-up is already logged inside and ends as an empty map here, the same as
            // a group with no computers.
            return queryOSBasedComputersForCG(customGroupID, cgCategory, platforms, customerID);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /** As getOSBasedComputersForCG, but a failed look-up is thrown to the caller. */
    private HashMap<Integer, List<Long>> queryOSBasedComputersForCG(Long customGroupID, Integer cgCategory, List<Integer> platforms, Long customerID) throws Exception {
        HashMap<Integer, List<Long>> computers = new HashMap<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Only members whose MANAGED_STATUS is 61 are taken. platforms must not be null: a
            // null list fails on toArray and reaches the caller as the thrown exception.
            Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platforms.toArray(), QueryConstants.IN));
            // With a null customer, members of any customer are taken.
            if (customerID != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID", "COMPUTER_ID"));
            query.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "OS_PLATFORM"));
            // The table list holds CustomGroupMemberRel, Resource, ManagedComputer and Computer,
            // so ManagedComputer becomes the anchor for the SecurityManagedResource join. Because
            // Computer is already joined and no platforms are passed, no further join is added.
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            for (Object[] row : SMPQueryUtil.rows(query, "COMPUTER_ID", "OS_PLATFORM")) {
                List<Long> list = computers.computeIfAbsent(((Number) row[1]).intValue(), platform -> new ArrayList<>());
                Long computer = ((Number) row[0]).longValue();
                // The joins can return one computer in several rows, so repeats are skipped;
                // contains is a linear scan of the platform's list.
                if (!list.contains(computer)) {
                    list.add(computer);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot list computers of group " + customGroupID, e);
            // The failure is rethrown so that populateCollnToResources stops. Read as an empty
            // group, it would delete every target of the collection.
            throw e;
        }
        return computers;
    }

    /**
     * Brings the collection's targets in line with the group's computers on the platforms, on a
     * worker of the pool: computers that left the group are removed, new ones added, and when
     * targets were added or removed the agents' metadata of the collection is regenerated. The
     * request code (1000 on deployment, 1002 on a resync) is logged with the work.
     */
    public void handleCollnToResourcePopulationAsync(Long customGroupID, Integer cgCategory, Long collectionID, List<Integer> platforms,
            String poolName, int requestCode) {
        HashMap<String, Object> taskInfo = new HashMap<>();
        taskInfo.put("taskName", "CollnToResourcePopulation");
        taskInfo.put("schedulerTime", System.currentTimeMillis());
        Properties props = new Properties();
        props.put("customGroupID", customGroupID);
        // Properties is a Hashtable and rejects null values, so cgCategory is put only when given,
        // and the task then reads null. The other values must not be null. The platforms list is
        // copied, so later changes by the caller do not reach the task.
        if (cgCategory != null) {
            props.put("cgCategory", cgCategory);
        }
        props.put("collectionID", collectionID);
        props.put("platforms", new ArrayList<>(platforms));
        props.put("requestCode", requestCode);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(CollnToResourcePopulation.class.getName(), taskInfo, props, poolName);
    }

    /** The synchronous work of handleCollnToResourcePopulationAsync. */
    void populateCollnToResources(Long customGroupID, Integer cgCategory, Long collectionID, List<Integer> platforms, int requestCode) throws Exception {
        // The group's own customer scopes the member query and the metadata regeneration.
        Long customerID = ResourceDataProvider.getCustomerIdForResource(customGroupID);
        Map<Integer, List<Long>> byPlatform = queryOSBasedComputersForCG(customGroupID, cgCategory, platforms, customerID);
        int osType = new SMPPolicyDataProvider().osPlatformCollectionContains(collectionID, null);
        Map<Long, Integer> wanted = new HashMap<>();
        for (Map.Entry<Integer, List<Long>> entry : byPlatform.entrySet()) {
            // A collection platform of 4 matches every computer. Example: with osType 1, computers
            // on platform 1 get 12 and those on platform 2 get 8; with osType 4, both get 12.
            int status = (osType == entry.getKey() || osType == 4) ? 12 : 8;
            for (Long computer : entry.getValue()) {
                wanted.put(computer, status);
            }
        }
        DataObject targets = SyMUtil.getPersistence().get("CollnToResources",
                new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
        // The rows are copied into a list first, so deleting rows from targets does not disturb
        // the iteration.
        List<Row> existing = new ArrayList<>();
        Iterator rows = targets.getRows("CollnToResources");
        while (rows.hasNext()) {
            existing.add((Row) rows.next());
        }
        int removed = 0;
        for (Row row : existing) {
            Long computer = (Long) row.get("RESOURCE_ID");
            // Removing matched computers from wanted leaves only those that are not yet targets.
            Integer status = wanted.remove(computer);
            if (status == null) {
                targets.deleteRow(row);
                removed++;
            } else if (!status.equals(row.get("STATUS")) && (status == 8 || Integer.valueOf(8).equals(row.get("STATUS")))) {
                row.set("STATUS", status);
                targets.updateRow(row);
            }
        }
        // The computers left in wanted have no target row yet, so each is added.
        for (Map.Entry<Long, Integer> entry : wanted.entrySet()) {
            targets.addRow(targetRow(collectionID, entry.getKey(), entry.getValue()));
        }
        // Deletions, status changes and new rows are all written in this one update.
        SyMUtil.getPersistence().update(targets);
        // After the loop, wanted.size() is the number of rows added.
        LOGGER.log(Level.INFO, "Targets of collection {0} from group {1} (request {2}): {3} added, {4} removed",
                new Object[]{collectionID, customGroupID, requestCode, wanted.size(), removed});
        // A change of STATUS alone does not trigger regeneration; only added or removed targets
        // do.
        if (removed > 0 || !wanted.isEmpty()) {
            SMPAPIFactoryProvider.getDCMAPI().generateDCMMetaData(collectionID, customerID, -1);
        }
    }

    /** A new target row of the collection. */
    static Row targetRow(Long collectionID, Long resourceID, int status) {
        // New rows carry "--" in both remark columns.
        Row row = new Row("CollnToResources");
        row.set("COLLECTION_ID", collectionID);
        row.set("RESOURCE_ID", resourceID);
        row.set("STATUS", status);
        row.set("REMARKS", "--");
        row.set("REMARKS_EN", "--");
        return row;
    }

    /** The scheduler task that populates a collection's targets. */
    public static class CollnToResourcePopulation implements SchedulerExecutionInterface {

        @Override
        public void executeTask(Properties props) {
            try {
                // The keys and types read here must match those put by
                // handleCollnToResourcePopulationAsync. requestCode is unboxed into int, and
                // cgCategory may be null.
                new SMPDataProviderUtil().populateCollnToResources((Long) props.get("customGroupID"), (Integer) props.get("cgCategory"),
                        (Long) props.get("collectionID"), (List<Integer>) props.get("platforms"), (Integer) props.get("requestCode"));
            } catch (Exception e) {
                // The failure is only logged, so the scheduler sees the task as finished.
                LOGGER.log(Level.SEVERE, "Cannot populate targets of collection " + props.get("collectionID"), e);
            }
        }
    }
}
