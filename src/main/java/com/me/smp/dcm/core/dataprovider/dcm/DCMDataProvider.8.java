package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.dcm.core.constant.FileAuditOperationTypes;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Serves policy counts and file-audit figures from the Policy and FileAuditOperation tables. Each
 * method opens its own query, logs failures and either returns a default or rethrows, as noted per
 * method.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {

    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");
    
    /**
     * Returns platform ID -> (status ID -> number of distinct policies), covering only policies
     * not marked deleted. A null or blank policyType counts every type. On any exception it logs
     * and returns whatever was collected up to that point, so callers may receive an empty or
     * partial map.
     */
    @Override
    public HashMap<Integer, HashMap> getPolicyCountByStatus(String policyType) {
        String sourceMethod = "getPolicyCountByStatus";
        DataSet ds = null;
        Connection con = null;
        HashMap<Integer, HashMap> resultMap = new HashMap<>();
        Criteria criteria = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            // Deleted (trashed) policies are left out here; getTrashedPolicyCount counts them
            // separately.
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, 0);
            if(policyType != null && !policyType.trim().equalsIgnoreCase("")){
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            }
            selectQuery.setCriteria(criteria);
            //Count distinct policies per status and platform
            Column statusIdCol = new Column("Policy", "STATUS");
            Column policyPlatformCol = new Column("Policy", "PLATFORM_ID");
            Column policyIdCol = new Column("Policy", "POLICY_ID");
            // Grouping by status and platform with a distinct count gives one row per pair. For
            // example, rows (status 1, platform 2, 3) and (status 4, platform 2, 5) become
            // {2={1=3, 4=5}}.
            policyIdCol = policyIdCol.distinct();
            Column policyIdCountCol = policyIdCol.count();
            List grpList = new ArrayList();
            grpList.add(statusIdCol);
            grpList.add(policyPlatformCol);
            GroupByClause groupBy = new GroupByClause(grpList);
            selectQuery.setGroupByClause(groupBy);
            selectQuery.addSelectColumn(statusIdCol);
            selectQuery.addSelectColumn(policyPlatformCol);
            selectQuery.addSelectColumn(policyIdCountCol);
            ds = relAPI.executeQuery(selectQuery, con);
            while (ds.next()) {
                Object statusId = ds.getValue(1);
                Object platformID = ds.getValue(2);
                Object policyCount = ds.getValue(3);
                // Rows with a null platform are dropped. A null status or count is also dropped,
                // and a platform that has only such rows gets no entry at all.
                if(platformID != null){
                    if (resultMap.containsKey(platformID)) {
                        // The (int) casts require the driver to return Integer for STATUS,
                        // PLATFORM_ID and the count. Any other type throws, and the exception
                        // handler ends the loop early.
                        HashMap<Integer, Integer> hashMap = resultMap.get((int) platformID);
                        if (statusId != null && policyCount != null) {
                            if (hashMap.containsKey((int) statusId)) {
                                Integer val = hashMap.get((int) statusId);
                                val = val + (int) policyCount;
                                hashMap.put((int) statusId, val);
                            } else {
                                hashMap.put((int) statusId, (int) policyCount);
                            }
                            resultMap.put((int) platformID, hashMap);
                        }
                    } else {
                        HashMap<Integer, Integer> hashMap = new HashMap<>();
                        if (statusId != null && policyCount != null) {
                            hashMap.put((int) statusId, (int) policyCount);
                            resultMap.put((int) platformID, hashMap);
                        }
                    }
                }
            }
            ds.close();
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Exception : ", e);
        } 
        finally {
            try {
                if (con != null) {
                    con.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception ex) {
            }
        }
        return resultMap;
    }

    /**
     * Counts deleted policies on one platform, optionally limited to one policy type when
     * policyType is non-blank. Returns 0 when none match or when the lookup fails.
     */
    @Override
    public Long getTrashedPolicyCount(String policyType, int platformID) {
        String sourceMethod = "getTrashedPolicyCount";
        Criteria criteria = null;
        Long trashedPolicyCount = new Long(0);
        try {
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.TRUE, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), platformID, 0));
            if(policyType != null && !policyType.trim().equalsIgnoreCase("")){
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            }
            DataObject policyDo = SyMUtil.getPersistence().get("Policy", criteria);
            if (policyDo != null && !policyDo.isEmpty()) {
                // The count is taken by walking the loaded rows, so every matching policy row is
                // fetched into memory.
                Iterator iterator = policyDo.getRows("Policy");
                while (iterator.hasNext()) {
                    iterator.next();
                    trashedPolicyCount++;
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Exception : ", e);
        }
        return trashedPolicyCount;
    }

    /**
     * Counts non-deleted policies on one platform with the given status that are joined to
     * CFGDataToPolicy. Returns 0 when none match or on failure.
     */
    @Override
    public Long getAssociatedPolicyCount(String policyType, int platformID) {
        String sourceMethod = "getAssociatedPolicyCount";
        Criteria criteria = null;
        Long associatedPolicyCount = new Long(0);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, 0);
            criteria = criteria.and(new Criteria(new Column("Policy", "STATUS"), 2, 0));
            criteria=criteria.and(new Criteria(new Column("Policy", "PLATFORM_ID"), platformID, 0));
            if(policyType != null && !policyType.trim().equalsIgnoreCase("")){
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            // Grouping on POLICY_ID alone makes a policy linked to several CFGDataToPolicy rows
            // count once, not once per link.
            GroupByClause groupByClause = new GroupByClause(selectQuery.getSelectColumns());
            selectQuery.setGroupByClause(groupByClause);
            DataObject policyDo = SyMUtil.getPersistence().get(selectQuery);
            if (policyDo != null && !policyDo.isEmpty()) {
                Iterator iterator = policyDo.getRows("Policy");
                while (iterator.hasNext()) {
                    iterator.next();
                    associatedPolicyCount++;
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Exception : ", e);
        }
        return associatedPolicyCount;
    }

    /**
     * Updates a policy's name and description from the bean and returns the bean's "policyID", or
     * 0 when no such policy exists. A null or empty name or description keeps the stored value.
     * "policyID" must be a Long for the cast on return. Persistence errors are logged and
     * rethrown.
     */
    @Override
    public Long updateDevicePolicySummary(HashMap<String, Object> policyDeviceWrapperBean) throws DataAccessException {
        String sourceMethod = "updateDevicePolicySummary";
        Long policyID = 0L;
        try {
            DataObject policyDO = SyMUtil.getPersistence().get("Policy", new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyDeviceWrapperBean.get("policyID"), 0));
            if (!policyDO.isEmpty()) {
                Row policyRow = policyDO.getFirstRow("Policy");
                if (policyDeviceWrapperBean.get("policyName") != null && !policyDeviceWrapperBean.get("policyName").toString().isEmpty()) {
                    policyRow.set("POLICY_NAME", policyDeviceWrapperBean.get("policyName"));
                }
                if (policyDeviceWrapperBean.get("Description") != null && !policyDeviceWrapperBean.get("Description").toString().isEmpty()) {
                    policyRow.set("DESCRIPTION", policyDeviceWrapperBean.get("Description"));
                }
                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
                policyID = (Long) policyDeviceWrapperBean.get("policyID");
            }
            return policyID;
        } catch (DataAccessException e) {
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Exception : ", e);
            throw e;
        }
    }
    
    /**
     * Maps each FileAuditOperationTypes constant's ID to its operation string. If two constants
     * share an ID, the later constant in declaration order wins.
     */
    public HashMap<Long, String> getFileTypeOperations() throws Exception {
        String sourceMethod="getFileTypeOperations";
        HashMap<Long, String> fileOperationHashMap = new HashMap<>();
        try{
            for (FileAuditOperationTypes type : FileAuditOperationTypes.values()) {
                fileOperationHashMap.put((long) type.getFileAuditTypeID(), type.getFileAuditOperation());
            }
            return fileOperationHashMap;
        }
        catch(Exception e){
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Exception : ", e);
            throw e;
        }
    }
    
    /**
     * Returns one entry per file-audit event type with its audit count, ordered by the type's
     * priority. Events by the SYSTEM user and UNKNOWN events are left out. Errors are logged and
     * rethrown.
     */
    @Override
    public List<HashMap<String, Object>> getFileOperationTypesWithAuditCount() throws Exception {
        String sourceMethod="getFileOperationTypesWithAuditCount";
        List<HashMap<String, Object>> fileOperationTypes=new ArrayList<>();
        DataSet ds = null;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAuditOperation"));
            selectQuery.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel", new String[] { "FILEAUDIT_ID" },
                    new String[] { "FILEAUDIT_ID" }, 1));
            selectQuery.addJoin(new Join("FileAuditToUserResourceRel", "Resource", new String[] { "USER_RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, 1));
            selectQuery.addJoin(new Join("FileAuditOperation", "ManagedComputer", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, 2));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), "SYSTEM", 1, false);
            criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), FileAuditOperationTypes.UNKNOWN.getFileAuditTypeID(), 1));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0));
            selectQuery.setCriteria(criteria);
            // Role-based scoping is added only for a positive login ID. Without one, the query
            // covers every computer that passes the security filter below.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginId);
            }
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            Column eventTypeColumn = Column.getColumn("FileAuditOperation", "EVENT_TYPE");
            Column auditColumn = Column.getColumn("FileAuditOperation", "FILEAUDIT_ID");
            Column countColumn = auditColumn.count();
            // Alias and name are both set to audit_count so the value can be read back by that
            // name below.
            countColumn.setColumnAlias("audit_count");
            countColumn.setColumnName("audit_count");
            List grpList = new ArrayList();
            grpList.add(eventTypeColumn);
            GroupByClause groupFileBy = new GroupByClause(grpList);
            selectQuery.setGroupByClause(groupFileBy);
            selectQuery.addSelectColumn(eventTypeColumn);
            selectQuery.addSelectColumn(countColumn);
            ds = relAPI.executeQuery(selectQuery, con);
            // Keyed by priority, so values() comes out in ascending priority order. Two event
            // types with the same priority keep only the one read last.
            TreeMap<Integer,HashMap<String,Object>> fileOperationTypesMap =new TreeMap<>();
            while(ds.next()){
                FileAuditOperationTypes fileAuditOperationTypeDetailsWithId = FileAuditOperationTypes.getFileAuditOperationTypeDetailsWithId((Integer) ds.getValue("EVENT_TYPE"));
                HashMap<String,Object> fileOperationType=new HashMap<>();
                fileOperationType.put("id", (Integer) ds.getValue("EVENT_TYPE"));
                // The operation string is used as an I18N key, so the label is localised for the
                // current user.
                fileOperationType.put("operationType", I18N.getMsg(fileAuditOperationTypeDetailsWithId.getFileAuditOperation(),new Object[0]));
                fileOperationType.put("occurance", (Integer) ds.getValue("audit_count"));
                fileOperationTypesMap.put(fileAuditOperationTypeDetailsWithId.getPriority(), fileOperationType);
            }
            fileOperationTypes=new ArrayList<HashMap<String,Object>>(fileOperationTypesMap.values());
        } catch (SQLException e) {
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "SQLException : ", e);
            throw e;
        } catch (QueryConstructionException e) {
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "QueryConstructionException : ", e);
            throw e;
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Exception : ", e);
            throw e;
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception ex) {
            }
        }
        return fileOperationTypes;
    }
    
    /**
     * Counts CREATE file events from managed computers of countProperties' "custId" whose age in
     * whole days passes the "filterDays" comparison. Events by the SYSTEM user are excluded.
     * Returns 0 when nothing matches or on any error, including missing or wrongly typed
     * properties.
     */
    public Long getFileCountFromMachine(Properties countProperties){
        String sourceMethod="getFileCountFromMachine";
       
        Long oneDayPeriod = 86400000L;//One Day - 24 Hrs
        Long currentTime=System.currentTimeMillis();
        Long count= 0L;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long groupId = null;
        try{
           // On a group dashboard, "componentId" is taken as the group ID and must be a Long.
           if (countProperties.get("dashType")!= null && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
               groupId = (Long) countProperties.get("componentId");
           }
           List<String> dummyFileExtensions = new ArrayList<>();
           dummyFileExtensions.add("Folder"); 
           SelectQuery query = new SelectQueryImpl(Table.getTable("FileAuditOperation"));
            query.addJoin(new Join("FileAuditOperation", "FileExtensions", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, 2));
            query.addJoin(new Join("FileAuditOperation", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel", new String[]{"FILEAUDIT_ID"}, new String[]{"FILEAUDIT_ID"}, 1));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),countProperties.get("custId"), 0);
            criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), FileAuditOperationTypes.CREATE.getFileAuditTypeID(), 0));
            // The extension column is matched against a list holding only "Folder".
            criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"),dummyFileExtensions.toArray(),9));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0));
            // Whole days since the event: (now - EVENT_NOTIFIED_TIME) / 86400000. For example, an
            // event 36 hours old gives 129600000 / 86400000 = 1 after integer conversion.
            Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"));
            lhs.setType(Types.BIGINT);
            Column daysCol =Column.createOperation(Operation.operationType.DIVIDE, lhs, oneDayPeriod);
            daysCol.setType(Types.INTEGER);
            criteria = criteria.and(new Criteria(daysCol, countProperties.get("filterDays"),6));
            if (groupId != null && groupId > 0) { // Group dashboard: restrict the count to the group's collection.
                query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                SMPPolicyDataProvider dataProvider = new SMPPolicyDataProvider();
                // "custId" must be a Long on this path for the cast.
                Long collectionId = dataProvider.getCollectionIDAssociatedToGroup(groupId, (Long) countProperties.get("custId"), "Device");
                criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, 0));
             }
            // Resource is already joined for the computer that raised the event. The event's user
            // is therefore joined through a second copy of Resource aliased UserResource, and that
            // copy's NAME is filtered separately.
            Criteria joinCriteria = new Criteria(Column.getColumn("UserResource","NAME", "UserResource.NAME"), "SYSTEM", 1, false);
            joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FileAuditToUserResourceRel","USER_RESOURCE_ID"), Column.getColumn("UserResource","RESOURCE_ID"), 0));
            query.addJoin(new Join("FileAuditToUserResourceRel","FileAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, 1));
            criteria = criteria.and(new Criteria(Column.getColumn("UserResource","NAME", "UserResource.NAME"), "SYSTEM", 1, false));
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID").count());
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
           
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            // The count query has no GROUP BY, so at most one row is expected. The last non-null
            // value read is kept.
            while(ds.next()){
                Object value = ds.getValue(1);
                if(value!=null)
                    count = Long.parseLong(value.toString());
            }
             
         }catch(QueryConstructionException | SQLException ex){
             SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Unable to fetch File transferred Count from machine :",ex);
         }catch (Exception ex) {
             SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Unable to fetch File transferred Count from machine :", ex);
         }finally{
              try{ 
                    if(conn  != null){
                        conn.close();
                    }
                    if(ds != null){
                        ds.close();
                    }
              }catch(Exception ex){
                  SyMLogger.error(SM_LOGGER, DCMDataProvider.class.getSimpleName(), sourceMethod, "Unable to fetch File transferred Count from machine :",ex);
             } 
         }
        return count;
    }
}
