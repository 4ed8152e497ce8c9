package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Every method logs and swallows its exceptions and returns a default: -1, 0, null, or an empty or
 * partly filled collection.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {

    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    // Returns 1 for Windows only, 2 for Mac only, 4 when both platforms occur, -1 otherwise.
    @Override
    public int osPlatformPolicyContains(List policyList) {
        String sourceMethod = "osPlatformPolicyContains";
        boolean contains_windows_platform = false;
        boolean contains_mac_platform = false;
        int value = -1;
        Criteria criteria = null;
        DataObject policyDO = null;
        try {
            criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL);
            // Only "Device" policies among the given IDs are considered. If nothing matches, the
            // result stays -1.
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyList.toArray(), QueryConstants.IN));
            policyDO = SyMUtil.getPersistence().get("Policy", criteria);
            if (!policyDO.isEmpty()) {
                Iterator policyIterator = policyDO.getRows("Policy");
                while (policyIterator.hasNext()) {
                    Row policyRow = (Row) policyIterator.next();
                    Integer platform = (Integer) policyRow.get("PLATFORM_ID");
                    // Comparing unboxes PLATFORM_ID, so a null value throws. The catch then
                    // returns whatever value had been reached.
                    if (platform == 1) {
                        value = 1;
                        contains_windows_platform = true;
                    }
                    if (platform == 2) {
                        value = 2;
                        contains_mac_platform = true;
                    }
                    // Once both platforms are seen, no further row can change the result, so the
                    // loop stops.
                    if (contains_windows_platform && contains_mac_platform) {
                        value = 4;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return value;
    }

    public List<Long> getResourcesInCG(Long groupId) {
        String sourceMethod = "getResourcesInCg";
        List<Long> machineIds = new ArrayList<>();
        Connection connection = null;
        DataSet dataSet = null;
        try {
            // The base query has no select columns, so each caller adds its own.
            SelectQuery selectQuery = getResourcesInCGSelectQuery(groupId);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                machineIds.add((Long) dataSet.getValue("RESOURCE_ID"));
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception e) {
                SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception in finally Close Connection / dataSet : ", e);
            }
        }
        // An empty list is returned on failure as well as when nothing matches.
        return machineIds;
    }

    public int getResourceCountInCG(Long groupId) {
        String sourceMethod = "getResourceCountInCG";
        Connection connection = null;
        DataSet dataSet = null;
        try {
            SelectQuery selectQuery = getResourcesInCGSelectQuery(groupId);
            Column resourceIdCol = Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID");
            Column totalCountIDCol = Column.getColumn("Resource", "RESOURCE_ID");
            Column totalCountCol = totalCountIDCol.count();
            selectQuery.addSelectColumn(resourceIdCol);
            totalCountCol.setColumnAlias("TOTAL_COMPUTER_COUNT");
            selectQuery.addSelectColumn(totalCountCol);
            List<Column> grpByList = new ArrayList<>();
            grpByList.add(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"));
            GroupByClause groupByClause = new GroupByClause(grpByList);
            selectQuery.setGroupByClause(groupByClause);
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                // The index is 1-based. The count is column 2 because GROUP_RESOURCE_ID was added
                // first.
                Object countObj = dataSet.getValue(2);
                if (countObj != null) {
                    // This is the count of the first group row only. Without a positive groupId,
                    // several groups can match and the rest are ignored. Returning here still runs
                    // the finally block, which closes the connection.
                    return (Integer) countObj;
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception e) {
                SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception in finally Close Connection / dataSet : ", e);
            }
        }
        // Reached when no row holds a count or the query failed.
        return 0;
    }

    public SelectQuery getResourcesInCGSelectQuery(Long groupId) {
        String sourceMethod = "getResourcesInCGSelectQuery";
        SelectQuery selectQuery = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(1010), QueryConstants.EQUAL);
            selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CollnToResources", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            // A null or non-positive groupId leaves out the group filter, so machines of every
            // custom group under config 1010 match.
            if (groupId != null && groupId > 0L) {
                criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            }
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        // Returns null if building the query threw. The callers then fail on addSelectColumn and
        // fall back to their defaults.
        return selectQuery;
    }

    public HashMap<String, Integer> getBlockedAndAllowedDeviceCount(Properties countProperties) {
        String sourceMethod = "getBlockedAndAllowedDeviceCount";
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        SelectQuery query;
        DataSet ds = null;
        HashMap<String, Integer> count = new HashMap<>();
        Long groupId = null;
        try {

            String blockedDeviceCount = "blockedDeviceCount";
            String allowedDeviceCount = "allowedDeviceCount";

            // Only the group dashboard scopes by group. A missing componentId becomes 0, which
            // skips the group filter below.
            if ((countProperties.get("dashType") != null) && (countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard"))) {
                groupId = (countProperties.get("componentId") != null) ? ((Long) countProperties.get("componentId")) : 0L;
            }
            query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "DeviceAuditEvents", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), countProperties.get("custId"), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            query.setCriteria(criteria);
            if (groupId != null && groupId > 0L) {
                query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                // custId must be a Long here. Any other type throws, and the generic catch below
                // turns that into an empty map.
                Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId, (Long) countProperties.get("custId"), "Device");
                // This is built from the base criteria, so ANDing it with the query's criteria
                // repeats those conditions and adds the collection filter.
                Criteria cgCriteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
                query.setCriteria(query.getCriteria().and(cgCriteria));
            }
            // Each CASE yields 1 for a matching audit row, and the sum counts event rows, not
            // distinct machines. For example, rows with EVENT_TYPE 1, 1 and 0 give
            // blockedDeviceCount 2 and allowedDeviceCount 1.
            CaseExpression blockedExp = new CaseExpression(blockedDeviceCount);
            blockedExp.addWhen(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL), 1);
            Column blockedDevices = blockedExp.summation();
            blockedDevices.setColumnAlias(blockedDeviceCount);
            query.addSelectColumn(blockedDevices);
            CaseExpression allowedExp = new CaseExpression(allowedDeviceCount);
            allowedExp.addWhen(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), Integer.valueOf(0), QueryConstants.EQUAL), 1);
            Column allowedDevices = allowedExp.summation();
            allowedDevices.setColumnAlias(allowedDeviceCount);
            query.addSelectColumn(allowedDevices);
            // Role-based scoping applies only for a positive login ID.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0L) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            // With no GROUP BY, the aggregate returns a single row. SUM over zero rows is null,
            // which is stored as 0. The map stays empty only if the query fails.
            if (ds.next()) {
                // Reading through toString accepts whatever numeric type the driver returns for
                // SUM, as long as it prints as an integer.
                count.put(blockedDeviceCount, (ds.getValue(blockedDeviceCount) != null) ? Integer.parseInt(ds.getValue(blockedDeviceCount).toString()) : 0);
                count.put(allowedDeviceCount, (ds.getValue(allowedDeviceCount) != null) ? Integer.parseInt(ds.getValue(allowedDeviceCount).toString()) : 0);
            }
            ds.close();
        } catch (QueryConstructionException | SQLException ex) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to fetch blocked device Count:", ex);
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to fetch blocked device Count:", ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to fetch blocked device Count:", ex);
            }
        }
        return count;
    }

    /**
     * Counts the managed machines in total, with a DCP policy associated and without one.
     */
    public HashMap getMachineCountTotalAndWithoutPolicy(Long customerID, Long loginID, Long groupId) {
        String sourceMethod = "getMachineCountTotalAndWithoutPolicy";
        HashMap<String, Integer> countMap = new HashMap<>();
        Integer countTotal = 0;
        Integer countWithoutPolicy = 0;
        Integer countWithPolicy = 0;

        String totalCount = "total";
        String withoutPolicyCount = "withoutPolicyCount";
        String withPolicyCount = "withPolicyCount";
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria scopeCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL
            ).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.setCriteria(scopeCriteria);
            if (loginID != null && loginID > 0L) {
                selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginID);
            }
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            // The total is counted here, before the policy joins, only when groupId is null. A
            // positive groupId recounts it at line 282 instead. A non-null groupId of zero or
            // below leaves countTotal at 0, so withoutPolicyCount comes out as minus the
            // with-policy count.
            if (groupId == null) {
                countTotal = DBUtil.getRecordCount(selectQuery, "ManagedComputer", "RESOURCE_ID");
            }
            selectQuery.addJoin(new Join("ManagedComputer", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CollnToResources", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(selectQuery.getCriteria().and(getActiveDevicePolicyCriteria()));

            if (groupId != null && groupId > 0L) {
                selectQuery.addJoin(new Join("CollnToResources", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                Criteria cgCriteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL);
                selectQuery.setCriteria(selectQuery.getCriteria().and(cgCriteria));
                // In the group case, the total already includes the active-policy joins and
                // criteria, so it counts group machines that have any active device policy, not
                // every managed machine in the group.
                countTotal = DBUtil.getRecordCount(selectQuery, "ManagedComputer", "RESOURCE_ID");
            }

            // The platform filter is added only after both total counts, so it narrows just
            // countWithPolicy. For example, 10 managed machines with 7 on a supported platform
            // give withoutPolicyCount 3.
            Criteria platformCrit = new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN);
            selectQuery.setCriteria(selectQuery.getCriteria().and(platformCrit));
            countWithPolicy = DBUtil.getRecordCount(selectQuery, "ManagedComputer", "RESOURCE_ID");
            countWithoutPolicy = countTotal - countWithPolicy;
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to fetch Machines Without Policy:", ex);
        }
        // All three keys are always put. After an exception they hold the counts reached before
        // it.
        countMap.put(totalCount, countTotal);
        countMap.put(withPolicyCount, countWithPolicy);
        countMap.put(withoutPolicyCount, countWithoutPolicy);

        return countMap;
    }

    public SelectQuery getCgCriteriaAppendedQuery(SelectQuery selectQuery, String baseTable, Long cgID) {
        // baseTable must already be in the query and carry RESOURCE_ID. The query is changed in
        // place and also returned.
        selectQuery.addJoin(new Join(baseTable, "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CollnToResources", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // The CONFIG_ID filter sits in the ON clause. Because the join is inner, this filters rows
        // just as a WHERE condition would.
        Criteria cfgCriteria = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), Column.getColumn("ConfigData", "CONFIG_DATA_ID"), QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(1010), QueryConstants.EQUAL));
        selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", cfgCriteria, Join.INNER_JOIN));

        selectQuery.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // The group filter is likewise part of the inner-join condition, so only resources in
        // collections linked to group cgID remain.
        Criteria cgCriteria = new Criteria(Column.getColumn("FilterToCollection", "FILTER_ID"), Column.getColumn("FilterToCustomGroupRel", "FILTER_ID"), QueryConstants.EQUAL).and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgID, QueryConstants.EQUAL));
        selectQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", cgCriteria, Join.INNER_JOIN));
        return selectQuery;
    }
}
