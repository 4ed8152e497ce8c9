/*
 * Implements the policy provider over the persistence layer. Policy reads, status changes and
 * trash handling work on the Policy table and check ownership through PolicyToCustomerRel.
 * Collection lookups walk joins from FilterToCustomGroupRel through FilterToCollection and
 * CfgDataToCollection to ConfigData, or through CFGDataToPolicy to Policy. Publishing and
 * declining also update alerts through AlertAPIUtil and approval counts through
 * METrackerSMPService. Most lookups catch every exception, log it and return null, -1 or an empty
 * list or map, so such a result can mean either no data or a failed read. Trash, restore, delete,
 * publish and decline let persistence exceptions through. The class holds no mutable state.
 */
package com.me.smp.common.collections;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.metracking.METrackerSMPService;
import com.me.smp.common.util.SMPQueryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and changes Security's policies and the collections they are deployed in (see
 * ISMPPolicyDataProvider for the tables). Policy STATUS: 0 draft, 1 waiting for approval,
 * 2 published, 4 agent request, 5 declined, 6 approved, 7 revoked.
 */
public class SMPPolicyDataProvider implements ISMPPolicyDataProvider {

    private static final Logger LOGGER = Logger.getLogger("SMPPolicyLogger");

    /** Configuration ids by configuration name. */
    private static final Map<String, Integer> CONFIG_IDS = Map.of("DEVICE_CONTROL", 1010);
    /** The configuration id whose collections carry policies of the type. */
    private static final Map<String, Integer> POLICY_TYPE_CONFIG_IDS = Map.of("Device", 1010);

    /**
     * Publish and decline write only these status values. Any other value reaches STATUS through
     * the actionType key in setPolicyRow.
     */
    private static final int WAITING_FOR_APPROVAL = 1;
    private static final int PUBLISHED = 2;
    private static final int DECLINED = 5;
    /** CustomGroup.GROUP_CATEGORY of groups whose members follow criteria. */
    private static final int DYNAMIC_GROUP_CATEGORY = 2;

    // ------------------------------------------------------------------ policies

    @Override
    public String getPolicyName(Long policyID) {
        // Reads the name from the first matching row, so an unknown id, like a failed read, gives
        // null.
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("Policy", policyCriteria(Collections.singletonList(policyID)));
            if (!dataObject.isEmpty()) {
                return (String) dataObject.getFirstValue("Policy", "POLICY_NAME");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read name of policy " + policyID, e);
        }
        return null;
    }

    /** The names of the policies, each followed by a comma ("a,b,"), in the order of the ids. */
    @Override
    public StringBuilder getPolicyNames(List<Long> policyIDs) {
        // Loads all names in one IN query, then rebuilds them in the order of the given ids,
        // because the query fixes no order. Unknown ids are skipped and a repeated id repeats its
        // name. For example, ids [7, 9, 3], where 7 is Alpha, 3 is Beta and 9 does not exist, give
        // "Alpha,Beta,". A failed read gives an empty builder.
        StringBuilder names = new StringBuilder();
        try {
            Map<Long, Object> byId = new HashMap<>();
            Iterator rows = SyMUtil.getPersistence().get("Policy", policyCriteria(policyIDs)).getRows("Policy");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                byId.put((Long) row.get("POLICY_ID"), row.get("POLICY_NAME"));
            }
            for (Long policyID : policyIDs) {
                if (byId.containsKey(policyID)) {
                    names.append(byId.get(policyID)).append(',');
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read names of policies " + policyIDs, e);
        }
        return names;
    }

    /**
     * Whether every id is a policy of the type that is in the trash (inTrash) or not, and, when a
     * status is given, in that status. False for no ids.
     */
    @Override
    public boolean isPolicyAvailable(List<Long> policyIDs, String policyType, boolean inTrash, Integer policyStatus) {
        // Without this guard, an empty list would match zero rows against zero distinct ids and
        // pass.
        if (policyIDs == null || policyIDs.isEmpty()) {
            return false;
        }
        try {
            Criteria criteria = policyCriteria(policyIDs)
                    .and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), inTrash, QueryConstants.EQUAL));
            if (policyStatus != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), policyStatus, QueryConstants.EQUAL));
            }
            DataObject dataObject = SyMUtil.getPersistence().get("Policy", criteria);
            // Comparing the row count with the number of distinct ids makes the check all or
            // nothing. Ids [4, 4, 5] need two matching rows. If 5 is in the trash while inTrash is
            // false, only one row matches and the answer is false.
            return dataObject.size("Policy") == new HashSet<>(policyIDs).size();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check policies " + policyIDs, e);
            return false;
        }
    }

    /** Moves the policies to the trash; false when none of them exists. */
    @Override
    public boolean trashPolicy(List<Long> policyIDs) throws Exception {
        // Ids that match no Policy row are ignored. The result is true as soon as at least one row
        // was found and marked.
        return setDeleted(SyMUtil.getPersistence().get("Policy", policyCriteria(policyIDs)), true);
    }

    /** Takes the customer's policies out of the trash. */
    @Override
    public void restorePolicy(List<Long> policyIDs, Long customerID) throws Exception {
        // Ids owned by other customers are dropped first. Only rows still in the trash are then
        // flipped, so restoring a live policy changes nothing.
        List<Long> own = policiesOfCustomer(policyIDs, customerID);
        if (!own.isEmpty()) {
            Criteria criteria = policyCriteria(own).and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), true, QueryConstants.EQUAL));
            setDeleted(SyMUtil.getPersistence().get("Policy", criteria), false);
        }
    }

    /** Deletes the customer's trashed policies for good; the rows that refer to a policy go with it. */
    @Override
    public void deletePolicy(List<Long> policyIDs, Long customerID) throws Exception {
        // Because IS_DELETED must be true, a policy has to be trashed before it can be deleted.
        // Live ids in the list are left untouched.
        List<Long> own = policiesOfCustomer(policyIDs, customerID);
        if (!own.isEmpty()) {
            DeleteQuery deleteQuery = new DeleteQueryImpl("Policy");
            deleteQuery.setCriteria(policyCriteria(own).and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), true, QueryConstants.EQUAL)));
            SyMUtil.getPersistence().delete(deleteQuery);
            LOGGER.log(Level.INFO, "Policies {0} deleted", own);
        }
    }

    /**
     * Publishes the customer's policy. Publishing a policy that waited for approval approves it:
     * its approval request alert is cleared and the approval counted.
     */
    @Override
    public Boolean publishPolicy(Long policyID, Long userID, Long customerID) throws Exception {
        // livePolicy gives null for an unknown id, a policy of another customer or a trashed
        // policy. In each of these cases publishing is refused with false and nothing is written.
        DataObject dataObject = livePolicy(policyID, customerID);
        if (dataObject == null) {
            return false;
        }
        Row row = dataObject.getFirstRow("Policy");
        // The old status is read before setStatus overwrites it, because the approval side effects
        // depend on it.
        Integer previous = (Integer) row.get("STATUS");
        setStatus(dataObject, row, PUBLISHED, userID);
        // Publishing from any other state, such as a draft (0) or a declined policy (5), only
        // rewrites the status and modification fields. No alert or count is touched.
        if (previous != null && previous == WAITING_FOR_APPROVAL) {
            // The approval request alert is keyed by the policy's creator, not by the user who
            // publishes.
            new AlertAPIUtil().removePolicyApprovalRequestAlert((Long) row.get("CREATED_BY"));
            new METrackerSMPService().updatePolicyApprovalCount("Approved", (Integer) row.get("PLATFORM_ID"));
        }
        return true;
    }

    /**
     * Declines the customer's policy that waits for approval; false for a policy in any other
     * state. The approval request alert becomes a decline alert and the decline is counted.
     */
    @Override
    public Boolean declinePolicy(Long policyID, Long userID, Long customerID) throws Exception {
        // Ownership and trash are checked the same way as in publishPolicy, before the status is
        // looked at.
        DataObject dataObject = livePolicy(policyID, customerID);
        if (dataObject == null) {
            return false;
        }
        Row row = dataObject.getFirstRow("Policy");
        Integer previous = (Integer) row.get("STATUS");
        // Only status 1 may be declined. A published policy (2), for example, returns false with
        // nothing written.
        if (previous == null || previous != WAITING_FOR_APPROVAL) {
            LOGGER.log(Level.WARNING, "Policy {0} is not waiting for approval, so it cannot be declined", policyID);
            return false;
        }
        // The status is saved before the alerts change, so if the update throws, no alert is
        // touched.
        setStatus(dataObject, row, DECLINED, userID);
        AlertAPIUtil alertAPIUtil = new AlertAPIUtil();
        // The decline alert goes to the declining user, while the approval request alert is
        // cleared for the creator, so the two alerts belong to different users.
        alertAPIUtil.addPolicyDeclineRequestAlert(userID);
        alertAPIUtil.removePolicyApprovalRequestAlert((Long) row.get("CREATED_BY"));
        // The count is tagged with the policy's PLATFORM_ID as stored in the row.
        new METrackerSMPService().updatePolicyApprovalCount("Declined", (Integer) row.get("PLATFORM_ID"));
        return true;
    }

    /**
     * Fills the Policy row from the policy's map (keys policyName, description, policyType,
     * actionType as STATUS, platformID, createdUserID, modifiedUserID, createdTime, modifiedTime).
     * A new row also gets its type (Device when none is given), creator and IS_DELETED false.
     */
    @Override
    public Row setPolicyRow(Row policyRow, HashMap<String, Object> policyBean, Boolean isModify) {
        // One timestamp is shared, so a new row's created and modified times match when neither is
        // supplied.
        long now = System.currentTimeMillis();
        // Absent keys keep the row's current value, so a modify call changes only the fields its
        // map carries.
        setIfPresent(policyRow, "POLICY_NAME", policyBean.get("policyName"));
        setIfPresent(policyRow, "DESCRIPTION", policyBean.get("description"));
        setIfPresent(policyRow, "STATUS", policyBean.get("actionType"));
        setIfPresent(policyRow, "PLATFORM_ID", policyBean.get("platformID"));
        setIfPresent(policyRow, "MODIFIED_BY", policyBean.get("modifiedUserID"));
        // A supplied time is kept only when it is a Number above zero. Zero, a negative value,
        // null or a String such as "123" fall back to now.
        policyRow.set("MODIFIED_TIME", positive(policyBean.get("modifiedTime"), now));
        // A null isModify counts as a new row, since Boolean.TRUE.equals(null) is false.
        if (!Boolean.TRUE.equals(isModify)) {
            Object type = policyBean.get("policyType");
            // An empty string counts as no type, so "" and a missing key both store Device.
            policyRow.set("POLICY_TYPE", type != null && !type.toString().isEmpty() ? type : "Device");
            setIfPresent(policyRow, "CREATED_BY", policyBean.get("createdUserID"));
            policyRow.set("CREATED_TIME", positive(policyBean.get("createdTime"), now));
            // A new policy always starts out of the trash, whatever the map says.
            policyRow.set("IS_DELETED", Boolean.FALSE);
        }
        return policyRow;
    }

    /** The first name of the user (AaaUser); "--" when unknown. */
    @Override
    public String getAppUserName(Long userID) {
        // A null id, an unknown user, a null first name or a failed read all end at "--".
        if (userID != null) {
            try {
                DataObject dataObject = SyMUtil.getPersistence().get("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), userID, QueryConstants.EQUAL));
                if (!dataObject.isEmpty() && dataObject.getFirstValue("AaaUser", "FIRST_NAME") != null) {
                    return dataObject.getFirstValue("AaaUser", "FIRST_NAME").toString();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cannot read name of user " + userID, e);
            }
        }
        return "--";
    }

    /** The customer of the policy; null when it has none. */
    public Long getPolicyCustomerId(Long policyID) {
        // If several PolicyToCustomerRel rows exist for the policy, the first one read wins. A
        // failed read also gives null.
        List<Long> customers = customersOf(Collections.singletonList(policyID));
        return customers.isEmpty() ? null : customers.get(0);
    }

    /** Those of the policies that belong to the current customer, in the given order. */
    public List<Long> validatePoliciesPerCustomer(List<Long> policyIDs) {
        // Repeated ids are dropped while keeping first-seen order. For example, [5, 2, 5] for a
        // customer that owns both gives [5, 2].
        return policiesOfCustomer(policyIDs, CustomerInfoUtil.getInstance().getCustomerId());
    }

    /** The configuration id of the named configuration (DEVICE_CONTROL: 1010); -1 when unknown. */
    @Override
    public Integer getConfigID(String configName) {
        // The lookup is case sensitive, so "device_control" gives -1. A null name throws
        // NullPointerException, because maps built with Map.of reject null lookups.
        return CONFIG_IDS.getOrDefault(configName, -1);
    }

    /** Days trashed policies are kept, per customer (customer id to days, both Long), from SMPTrashSettings. */
    public Properties getTrashSchedule() {
        // Keys and values are stored as Long objects, not the Strings that Properties usually
        // holds, so getProperty finds nothing and callers must use get. Customers with a null id
        // or day count are left out. A failed read, such as a missing table, is logged at INFO and
        // leaves the schedule empty or partly filled.
        Properties schedule = new Properties();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SMPTrashSettings"));
            query.addSelectColumn(Column.getColumn("SMPTrashSettings", "CUSTOMER_ID", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("SMPTrashSettings", "DAYS_TO_RETAIN", "DAYS_TO_RETAIN"));
            for (Object[] row : SMPQueryUtil.rows(query, "CUSTOMER_ID", "DAYS_TO_RETAIN")) {
                if (row[0] != null && row[1] != null) {
                    schedule.put(((Number) row[0]).longValue(), ((Number) row[1]).longValue());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "No trash settings read (SMPTrashSettings): {0}", e.getMessage());
        }
        return schedule;
    }

    // ------------------------------------------------------------------ collections

    @Override
    public Long getCollectionIDAssociatedToGroup(Long groupID, String policyType) {
        // A null customer drops the customer join and filter, so the group of any customer
        // matches.
        return getCollectionIDAssociatedToGroup(groupID, null, policyType);
    }

    /** The collection of the policy type deployed to the (customer's) group; -1 when there is none. */
    @Override
    public Long getCollectionIDAssociatedToGroup(Long groupID, Long customerID, String policyType) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            // configIdOf turns the policy type into the CONFIG_ID to match, and an unknown type
            // becomes -1. A null type makes it throw, and the catch below then returns -1.
            Criteria criteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configIdOf(policyType), QueryConstants.EQUAL));
            if (customerID != null) {
                // Resource is joined only when a customer is given, because only the CUSTOMER_ID
                // filter needs it.
                query.addJoin(new Join("FilterToCustomGroupRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID", "COLLECTION_ID"));
            List<Long> collections = SMPQueryUtil.longs(query, "COLLECTION_ID");
            // When several collections match, the first row returned is used. No ordering is set,
            // so the database decides which row that is.
            return collections.isEmpty() ? -1L : collections.get(0);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot find collection of group " + groupID, e);
            return -1L;
        }
    }

    /**
     * The collections that hold any of the policies. With the flag set, a collection maps to true
     * when it holds no other policy that is still out of the trash (so it holds only these), else
     * false; without the flag every collection maps to false.
     */
    @Override
    public HashMap<Long, Boolean> getCollectionAssociatedToPolicy(List<Long> policyIDs, boolean findOnlyTheseFlag) {
        // The LinkedHashMap keeps collections in the order the first query returned them.
        HashMap<Long, Boolean> collections = new LinkedHashMap<>();
        if (policyIDs == null || policyIDs.isEmpty()) {
            return collections;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CFGDataToPolicy"));
            query.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("CFGDataToPolicy", "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN));
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID", "COLLECTION_ID"));
            // Every collection starts as false. A collection holding several of the policies
            // appears once.
            for (Long collectionID : SMPQueryUtil.longs(query, "COLLECTION_ID")) {
                collections.put(collectionID, false);
            }
            if (findOnlyTheseFlag && !collections.isEmpty()) {
                // The second query lists every policy in the found collections, including the
                // given ones. Those are filtered out by id below.
                query = collectionPolicyQuery(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collections.keySet().toArray(), QueryConstants.IN));
                query.addSelectColumn(Column.getColumn("Policy", "IS_DELETED", "IS_DELETED"));
                Set<Long> withOthers = new HashSet<>();
                for (Object[] row : SMPQueryUtil.rows(query, "COLLECTION_ID", "POLICY_ID", "IS_DELETED")) {
                    Long policyID = ((Number) row[1]).longValue();
                    // A policy counts as another one only if it is not in the list and not
                    // trashed, and a null IS_DELETED counts as not trashed. For example,
                    // collection 10 holds policies 1 and 2 and the list is [1]. If 2 is live, 10
                    // maps to false; if 2 is trashed, 10 maps to true.
                    if (!policyIDs.contains(policyID) && !Boolean.TRUE.equals(row[2])) {
                        withOthers.add(((Number) row[0]).longValue());
                    }
                }
                for (Long collectionID : collections.keySet()) {
                    // Every entry is rewritten, so a collection whose only other policies are
                    // trashed becomes true.
                    collections.put(collectionID, !withOthers.contains(collectionID));
                }
            }
        } catch (Exception e) {
            // After a failure the map keeps what was put before it, which may be all false or
            // empty.
            LOGGER.log(Level.WARNING, "Cannot find collections of policies " + policyIDs, e);
        }
        return collections;
    }

    /** The custom groups the collection is deployed to. */
    @Override
    public List<Long> getGroupIDAssociatedToCollection(Long collectionID) {
        // A failed read gives an empty list, the same as a collection deployed to no group.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToCollection"));
            query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"));
            return SMPQueryUtil.longs(query, "GROUP_RESOURCE_ID");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot find groups of collection " + collectionID, e);
            return new ArrayList<>();
        }
    }

    /** The custom groups the policies of the type are deployed to (a new, modifiable list). */
    public List<Long> getCGIdAssociatedToPolicy(List<Long> policyIDs, String policyType) {
        if (policyIDs == null || policyIDs.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            SelectQuery query = getPolicyCustomGroupAssociationQuery();
            // The joins from getPolicyCustomGroupAssociationQuery reach Policy, so only groups
            // whose collections hold one of the policies, of the given type, come back.
            query.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL)));
            query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"));
            return SMPQueryUtil.longs(query, "GROUP_RESOURCE_ID");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot find groups of policies " + policyIDs, e);
            return new ArrayList<>();
        }
    }

    /**
     * Wraps the single id in a list. A null policyType then reaches the Policy filter as given.
     */
    public List<Long> getCustomGroupIDAssociatedToPolicy(Long policyID, String policyType) {
        return getCGIdAssociatedToPolicy(Collections.singletonList(policyID), policyType);
    }

    @Override
    public HashMap<String, List<Long>> getDomainNameResourceMap(List<Long> groupIDs) {
        // Starts from a fresh map, so the result reflects only these groups.
        return getDomainNameResourceMap(groupIDs, new HashMap<>());
    }

    /**
     * Adds to the map, for each domain of the groups' member resources, the groups with members
     * in that domain, and returns the map.
     */
    @Override
    public HashMap<String, List<Long>> getDomainNameResourceMap(List<Long> groupIDs, HashMap<String, List<Long>> domainResourceMap) {
        // A null map is replaced by a new one. Otherwise the caller's map is changed in place and
        // returned.
        HashMap<String, List<Long>> map = domainResourceMap != null ? domainResourceMap : new HashMap<>();
        if (groupIDs == null || groupIDs.isEmpty()) {
            return map;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupIDs.toArray(), QueryConstants.IN));
            query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "DOMAIN_NETBIOS_NAME"));
            for (Object[] row : SMPQueryUtil.rows(query, "GROUP_RESOURCE_ID", "DOMAIN_NETBIOS_NAME")) {
                // Members without a domain name are skipped.
                if (row[1] != null) {
                    // Creates the list for a domain the first time it is seen.
                    List<Long> groups = map.computeIfAbsent(row[1].toString(), domain -> new ArrayList<>());
                    Long groupID = ((Number) row[0]).longValue();
                    // A group is listed once per domain, however many of its members are in it.
                    // For example, three members of group 8 in domain D give D -> [8].
                    if (!groups.contains(groupID)) {
                        groups.add(groupID);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot map domains of groups " + groupIDs, e);
        }
        return map;
    }

    /**
     * What metadata generation needs of the collection: collectionID, configID (ConfigData),
     * platFormID (Collection.PLATFORM_ID, 1 when unset), and targetType 1 (computers) with
     * applyType 2 (custom groups), which every collection deployed to custom groups has. Null when
     * the collection does not exist.
     */
    @Override
    public HashMap<String, Object> getCollectionMetaData(Long collectionID) {
        // Any failure, like a missing collection, gives null rather than an exception.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            query.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID", "PLATFORM_ID"));
            query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_ID", "CONFIG_ID"));
            // The inner joins mean a collection without config data also reads as absent and
            // yields null.
            List<Object[]> rows = SMPQueryUtil.rows(query, "PLATFORM_ID", "CONFIG_ID");
            if (rows.isEmpty()) {
                return null;
            }
            HashMap<String, Object> metaData = new HashMap<>();
            metaData.put("collectionID", collectionID);
            // Only the first row is used, so a collection with several config data rows reports
            // the CONFIG_ID of whichever row comes first.
            metaData.put("configID", rows.get(0)[1]);
            // The default is an Integer 1, while a stored value keeps the type the query returned.
            metaData.put("platFormID", rows.get(0)[0] != null ? rows.get(0)[0] : 1);
            // Both values are constants, not read from the database.
            metaData.put("targetType", 1);
            metaData.put("applyType", 2);
            return metaData;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read metadata of collection " + collectionID, e);
            return null;
        }
    }

    /** The customer of the collection (CollnToCustomerRel, else the customer of its groups); null when unknown. */
    @Override
    public Long getCustomerIDFromCollection(Long collectionID) {
        // CollnToCustomerRel is tried first, and the groups are consulted only when it has no row.
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("CollnToCustomerRel",
                    new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return ((Number) dataObject.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID")).longValue();
            }
            // Groups are tried in the order returned, and the first group with a non-null customer
            // wins.
            for (Long groupID : getGroupIDAssociatedToCollection(collectionID)) {
                Object customer = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupID, QueryConstants.EQUAL))
                        .getFirstValue("Resource", "CUSTOMER_ID");
                if (customer != null) {
                    return ((Number) customer).longValue();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot find customer of collection " + collectionID, e);
        }
        return null;
    }

    /**
     * Narrows the host's collection metadata query to collections of the configuration that hold
     * a policy, out of the trash, for the platform (1 Windows, 2 Mac), and to one collection when
     * collectionID is positive; then reads it. The reserved argument (callers pass -1) adds no
     * condition.
     */
    @Override
    public DataObject getTargetBasedCollectionMetaDataDO(SelectQuery baseQuery, Integer configID, Long collectionID, int reserved, int platformID) throws Exception {
        // The first of these tables found in the host query anchors the added joins. The search
        // follows this name order, so Collection is preferred and CollnToCustomerRel is the last
        // choice. If none is present, the query runs unchanged.
        Table collection = find(baseQuery, "Collection", "CfgDataToCollection", "FilterToCollection", "CollnToResources", "CollnToCustomerRel");
        if (collection == null) {
            return SyMUtil.getPersistence().get(baseQuery);
        }
        // CfgDataToCollection is joined from the anchor's alias only when the host query lacks it.
        // Later joins and filters use whichever alias the query holds.
        Table cfgData = find(baseQuery, "CfgDataToCollection");
        if (cfgData == null) {
            baseQuery.addJoin(new Join(collection.getTableName(), "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},
                    collection.getTableAlias(), "CfgDataToCollection", Join.INNER_JOIN));
            // Stands for the table just joined under the alias given in that join.
            cfgData = new Table("CfgDataToCollection");
        }
        // ConfigData is added the same way, only when the host query lacks it.
        Table configData = find(baseQuery, "ConfigData");
        if (configData == null) {
            baseQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},
                    cfgData.getTableAlias(), "ConfigData", Join.INNER_JOIN));
            configData = new Table("ConfigData");
        }
        // CFGDataToPolicy and Policy get the Meta aliases, so they cannot clash with copies of
        // those tables that the host query may already hold.
        baseQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},
                cfgData.getTableAlias(), "MetaCFGDataToPolicy", Join.INNER_JOIN));
        // The Policy join itself carries the platform and trash conditions. A collection without a
        // live policy of that platform therefore drops out of the inner join.
        Criteria policyJoin = new Criteria(Column.getColumn("MetaCFGDataToPolicy", "POLICY_ID"), Column.getColumn("MetaPolicy", "POLICY_ID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MetaPolicy", "PLATFORM_ID"), platformID, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MetaPolicy", "IS_DELETED"), false, QueryConstants.EQUAL));
        baseQuery.addJoin(new Join("CFGDataToPolicy", "MetaCFGDataToPolicy", "Policy", "MetaPolicy", policyJoin, Join.INNER_JOIN));
        // Filters on the alias of whichever ConfigData table is present.
        Criteria criteria = new Criteria(Column.getColumn(configData.getTableAlias(), "CONFIG_ID"), configID, QueryConstants.EQUAL);
        // A null, zero or negative collectionID means all collections of the configuration.
        if (collectionID != null && collectionID > 0) {
            criteria = criteria.and(new Criteria(Column.getColumn(collection.getTableAlias(), "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
        }
        // The new conditions are ANDed onto the host query's own criteria instead of replacing
        // them.
        baseQuery.setCriteria(baseQuery.getCriteria() != null ? baseQuery.getCriteria().and(criteria) : criteria);
        // Distinct collapses the duplicate rows that come from several matching policies in one
        // collection.
        baseQuery.setDistinct(true);
        return SyMUtil.getPersistence().get(baseQuery);
    }

    /**
     * The platforms of the collection's policies of the type (any type when null): 1 Windows
     * only, 2 Mac only, 4 both, -1 none.
     */
    @Override
    public int osPlatformCollectionContains(Long collectionID, String policyType) {
        // Flags are combined over all policy rows. Rows with PLATFORM_ID 1 and 2 give 4, rows with
        // 1 and 1 give 1, and rows holding only null or other values give -1.
        boolean windows = false;
        boolean mac = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            if (policyType != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            }
            SelectQuery query = collectionPolicyQuery(criteria);
            query.addSelectColumn(Column.getColumn("Policy", "PLATFORM_ID", "PLATFORM_ID"));
            for (Object[] row : SMPQueryUtil.rows(query, "PLATFORM_ID")) {
                windows |= row[0] != null && ((Number) row[0]).intValue() == 1;
                mac |= row[0] != null && ((Number) row[0]).intValue() == 2;
            }
        } catch (Exception e) {
            // A failed read keeps whatever flags were set before it, which is -1 if nothing was
            // read.
            LOGGER.log(Level.WARNING, "Cannot read platforms of collection " + collectionID, e);
        }
        return windows && mac ? 4 : windows ? 1 : mac ? 2 : -1;
    }

    /** The computers grouped by OS platform (Computer.OS_PLATFORM). */
    @Override
    public HashMap<Integer, List<Long>> getOSPlatformForResource(List<Long> resourceIDs) {
        // Rows with a null OS_PLATFORM are left out, as are ids without a Computer row, so the
        // lists can hold fewer ids than were given.
        HashMap<Integer, List<Long>> platforms = new HashMap<>();
        if (resourceIDs == null || resourceIDs.isEmpty()) {
            return platforms;
        }
        try {
            Iterator rows = SyMUtil.getPersistence().get("Computer",
                    new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN)).getRows("Computer");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                if (row.get("OS_PLATFORM") != null) {
                    // Ids are grouped in row order. For example, resources 11 and 12 on platform 1
                    // and 13 on platform 2 give {1: [11, 12], 2: [13]}.
                    platforms.computeIfAbsent(((Number) row.get("OS_PLATFORM")).intValue(), p -> new ArrayList<>()).add((Long) row.get("RESOURCE_ID"));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read platforms of " + resourceIDs, e);
        }
        return platforms;
    }

    /**
     * The policies that exclude the user group (PolicyToExcludedUser); with deleteMapping set,
     * those exclusions are removed as well.
     */
    @Override
    public List<Long> deletePolicyToUserGroupMapping(Long userGroupID, boolean deleteMapping) {
        // The policy ids are read before any delete, because the join through CFGDataToPolicy
        // needs the exclusion rows still present.
        List<Long> policyIDs = new ArrayList<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PolicyToExcludedUser"));
            query.addJoin(new Join("PolicyToExcludedUser", "CFGDataToPolicy", new String[]{"POLICY_CONFIG_DATA_ID"}, new String[]{"POLICY_CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("PolicyToExcludedUser", "USER_RESOURCE_ID"), userGroupID, QueryConstants.EQUAL));
            query.addSelectColumn(Column.getColumn("CFGDataToPolicy", "POLICY_ID", "POLICY_ID"));
            policyIDs = SMPQueryUtil.longs(query, "POLICY_ID");
            // Removes every exclusion row of the user group, including any that the join above did
            // not reach.
            if (deleteMapping) {
                DataAccess.delete("PolicyToExcludedUser", new Criteria(Column.getColumn("PolicyToExcludedUser", "USER_RESOURCE_ID"), userGroupID, QueryConstants.EQUAL));
            }
        } catch (Exception e) {
            // If the delete fails, the ids already read are still returned.
            LOGGER.log(Level.WARNING, "Cannot handle exclusions of user group " + userGroupID, e);
        }
        return policyIDs;
    }

    /**
     * The name of the collection of the policy type deployed to the group (Collection.COLLECTION_NAME,
     * else the group's name); null when the group has no such collection.
     */
    public String getCollectionName(Long groupID, String policyType) {
        // A missing collection comes back as -1, which fails the positive check below and yields
        // null.
        Long collectionID = getCollectionIDAssociatedToGroup(groupID, policyType);
        try {
            if (collectionID > 0) {
                Object name = SyMUtil.getPersistence().get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL))
                        .getFirstValue("Collection", "COLLECTION_NAME");
                // Falls back to the group's Resource NAME when the collection has no name of its
                // own.
                if (name == null) {
                    name = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupID, QueryConstants.EQUAL))
                            .getFirstValue("Resource", "NAME");
                }
                return name != null ? name.toString() : null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read name of collection " + collectionID, e);
        }
        return null;
    }

    /** The CustomGroup rows of the groups the collection is deployed to (empty when none). */
    public DataObject getCGDetailsUsingCollectionId(Long collectionID) throws Exception {
        // Unlike most lookups here, a failed read throws instead of being logged.
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
        query.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
        // Selecting every CustomGroup column gives full CustomGroup rows in the result.
        query.addSelectColumn(Column.getColumn("CustomGroup", "*"));
        return SyMUtil.getPersistence().get(query);
    }

    /** Custom groups (FilterToCustomGroupRel) joined to the policies deployed to them (Policy); no criteria or columns. */
    public SelectQuery getPolicyCustomGroupAssociationQuery() {
        // Callers add their own criteria and select columns, as getCGIdAssociatedToPolicy does.
        return getPolicyCustomGroupAssociationQuery(new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel")));
    }

    /** Adds to a query holding FilterToCustomGroupRel the joins through the groups' collections to Policy. */
    public static SelectQuery getPolicyCustomGroupAssociationQuery(SelectQuery query) {
        // The query must already contain FilterToCustomGroupRel, because the first join starts
        // from it. The query is changed in place and returned for chaining.
        query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        return query;
    }

    /**
     * The customer's collections of the policy type deployed to dynamic custom groups, one map per
     * collection and group with keys COLLECTION_ID and GROUP_RESOURCE_ID.
     */
    public List<HashMap<String, Object>> getCollectionIDsForDynamicCGs(Long customerID, String policyType) {
        // A failed read gives the pairs collected so far, possibly none.
        List<HashMap<String, Object>> collections = new ArrayList<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            // CustomGroup supplies GROUP_CATEGORY and Resource supplies the group's CUSTOMER_ID
            // for the filters below.
            query.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCustomGroupRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), DYNAMIC_GROUP_CATEGORY, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configIdOf(policyType), QueryConstants.EQUAL)));
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"));
            Set<String> seen = new HashSet<>();
            for (Object[] row : SMPQueryUtil.rows(query, "COLLECTION_ID", "GROUP_RESOURCE_ID")) {
                // Pairs are deduplicated with a key built from both ids, such as "31/7", and the
                // first occurrence in row order is kept.
                if (seen.add(row[0] + "/" + row[1])) {
                    HashMap<String, Object> collection = new HashMap<>();
                    collection.put("COLLECTION_ID", ((Number) row[0]).longValue());
                    collection.put("GROUP_RESOURCE_ID", ((Number) row[1]).longValue());
                    collections.add(collection);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot list collections of dynamic groups", e);
        }
        return collections;
    }

    /** Removes the mappings of the collection's config data to policies, with their user exclusions. */
    public void deleteConfigIDToPolicyMapping(Long collectionID) {
        // Failures are logged and swallowed, so the caller cannot tell whether the mappings were
        // removed.
        try {
            DataObject cfgData = SyMUtil.getPersistence().get("CfgDataToCollection",
                    new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            List<Object> configDataIDs = new ArrayList<>();
            Iterator rows = cfgData.getRows("CfgDataToCollection");
            while (rows.hasNext()) {
                configDataIDs.add(((Row) rows.next()).get("CONFIG_DATA_ID"));
            }
            // A collection without config data has no mappings, so nothing is deleted.
            if (configDataIDs.isEmpty()) {
                return;
            }
            Criteria byConfigData = new Criteria(Column.getColumn("CFGDataToPolicy", "CONFIG_DATA_ID"), configDataIDs.toArray(), QueryConstants.IN);
            // Exclusions go first because they are found by joining through CFGDataToPolicy.
            // Deleting the mappings first would leave nothing to join through.
            DeleteQuery exclusions = new DeleteQueryImpl("PolicyToExcludedUser");
            exclusions.addJoin(new Join("PolicyToExcludedUser", "CFGDataToPolicy", new String[]{"POLICY_CONFIG_DATA_ID"}, new String[]{"POLICY_CONFIG_DATA_ID"}, Join.INNER_JOIN));
            exclusions.setCriteria(byConfigData);
            SyMUtil.getPersistence().delete(exclusions);
            DataAccess.delete("CFGDataToPolicy", byConfigData);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot remove policy mappings of collection " + collectionID, e);
        }
    }

    /** The domains of managed computers, of every customer. */
    public List getDomainNames() {
        // The LinkedHashSet drops repeated domains and keeps first-seen order. The inner join to
        // ManagedComputer limits the result to managed resources.
        Set<String> domains = new LinkedHashSet<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "DOMAIN_NETBIOS_NAME"));
            for (Object[] row : SMPQueryUtil.rows(query, "DOMAIN_NETBIOS_NAME")) {
                if (row[0] != null) {
                    domains.add(row[0].toString());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot list domains", e);
        }
        // A new modifiable list, which is empty after a failed read.
        return new ArrayList<>(domains);
    }

    // ------------------------------------------------------------------ helpers

    private static int configIdOf(String policyType) {
        // An unknown type gives -1. A null type throws NullPointerException, because maps built
        // with Map.of reject null lookups.
        return POLICY_TYPE_CONFIG_IDS.getOrDefault(policyType, -1);
    }

    private static Criteria policyCriteria(List<Long> policyIDs) {
        // policyIDs must not be null, since its elements become the IN values.
        return new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN);
    }

    /** Collections (CfgDataToCollection) joined to their policies, selecting COLLECTION_ID and POLICY_ID. */
    private static SelectQuery collectionPolicyQuery(Criteria criteria) {
        // Callers add columns after these two and read them by alias, as with IS_DELETED and
        // PLATFORM_ID.
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("Policy", "POLICY_ID", "POLICY_ID"));
        return query;
    }

    /**
     * Gives one customer per PolicyToCustomerRel row, in row order. A failure keeps only the
     * customers read before it.
     */
    private static List<Long> customersOf(List<Long> policyIDs) {
        List<Long> customers = new ArrayList<>();
        try {
            Iterator rows = SyMUtil.getPersistence().get("PolicyToCustomerRel",
                    new Criteria(Column.getColumn("PolicyToCustomerRel", "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN)).getRows("PolicyToCustomerRel");
            while (rows.hasNext()) {
                customers.add(((Number) ((Row) rows.next()).get("CUSTOMER_ID")).longValue());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read customers of policies " + policyIDs, e);
        }
        return customers;
    }

    /**
     * Keeps only ids that have a PolicyToCustomerRel row for the customer, in the caller's order
     * and without repeats. A failed read gives an empty list, so every ownership check built on it
     * fails.
     */
    private static List<Long> policiesOfCustomer(List<Long> policyIDs, Long customerID) {
        List<Long> own = new ArrayList<>();
        if (policyIDs == null || policyIDs.isEmpty()) {
            return own;
        }
        try {
            Set<Long> found = new HashSet<>();
            Iterator rows = SyMUtil.getPersistence().get("PolicyToCustomerRel",
                    new Criteria(Column.getColumn("PolicyToCustomerRel", "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN)
                            .and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL))).getRows("PolicyToCustomerRel");
            while (rows.hasNext()) {
                found.add(((Number) ((Row) rows.next()).get("POLICY_ID")).longValue());
            }
            for (Long policyID : policyIDs) {
                // For example, ids [4, 9, 4], where the customer owns 4 and 9, give [4, 9].
                if (found.contains(policyID) && !own.contains(policyID)) {
                    own.add(policyID);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check customer of policies " + policyIDs, e);
        }
        return own;
    }

    /** The policy (out of the trash) of the customer, or null. */
    private static DataObject livePolicy(Long policyID, Long customerID) throws Exception {
        // Ownership is checked before the Policy read, so another customer's policy never reaches
        // the Policy table.
        if (policiesOfCustomer(Collections.singletonList(policyID), customerID).isEmpty()) {
            return null;
        }
        DataObject dataObject = SyMUtil.getPersistence().get("Policy",
                policyCriteria(Collections.singletonList(policyID)).and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL)));
        return dataObject.isEmpty() ? null : dataObject;
    }

    /**
     * A null userID keeps the previous MODIFIED_BY, while the status and time are always
     * rewritten.
     */
    private static void setStatus(DataObject dataObject, Row row, int status, Long userID) throws Exception {
        row.set("STATUS", status);
        if (userID != null) {
            row.set("MODIFIED_BY", userID);
        }
        row.set("MODIFIED_TIME", System.currentTimeMillis());
        // updateRow marks the row as changed in the data object, and the update call then writes
        // it.
        dataObject.updateRow(row);
        SyMUtil.getPersistence().update(dataObject);
    }

    private static boolean setDeleted(DataObject dataObject, boolean deleted) throws Exception {
        if (dataObject == null || dataObject.isEmpty()) {
            return false;
        }
        long now = System.currentTimeMillis();
        // The rows are copied out first, so updating them does not happen during iteration over
        // the data object.
        List<Row> rows = new ArrayList<>();
        Iterator iterator = dataObject.getRows("Policy");
        while (iterator.hasNext()) {
            rows.add((Row) iterator.next());
        }
        for (Row row : rows) {
            row.set("IS_DELETED", deleted);
            row.set("MODIFIED_TIME", now);
            dataObject.updateRow(row);
        }
        // One update writes all changed rows together with one shared MODIFIED_TIME.
        SyMUtil.getPersistence().update(dataObject);
        return true;
    }

    /** The first table of the query (by alias or name) among the names, or null. */
    private static Table find(SelectQuery query, String... names) {
        // The order of the names decides the result, not the order of tables in the query.
        // Matching ignores case, and the Table found carries the query's alias.
        for (String name : names) {
            for (Table table : query.getTableList()) {
                if (name.equalsIgnoreCase(table.getTableName())) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Null is skipped, so the row's existing value survives.
     */
    private static void setIfPresent(Row row, String column, Object value) {
        if (value != null) {
            row.set(column, value);
        }
    }

    private static Long positive(Object value, long otherwise) {
        // For example, 5000L gives 5000, an Integer 42 gives 42L, and 0, -1 or a String give
        // otherwise.
        return value instanceof Number && ((Number) value).longValue() > 0 ? ((Number) value).longValue() : otherwise;
    }
}
