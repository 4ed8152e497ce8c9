package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class DCMDataProvider implements IPolicyDataProvider,IDCMDataProvider {
    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    private SelectQuery getDevicePolicyQuery(){
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DevicePolicy"));
        // All joins are inner joins (type 2), so a device policy appears only when its policy has
        // alert, audit and customer rows.
        selectQuery.addJoin(new Join("DevicePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
        selectQuery.addJoin(new Join("Policy", "PolicyToSMPAgentAlertSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
        selectQuery.addJoin(new Join("PolicyToSMPAgentAlertSetting", "SMPAgentAlertSetting", new String[]{"ALERT_ID"}, new String[]{"ALERT_ID"}, 2));
        selectQuery.addJoin(new Join("Policy", "PolicyToSMPAuditSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
        selectQuery.addJoin(new Join("PolicyToSMPAuditSetting", "SMPAuditSetting", new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, 2));
        selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
        selectQuery.addSelectColumn(new Column(null, "*"));
        return selectQuery;
    }

    @Override
    public DataObject getDevicePolicyDataObject(Long policyID, String policyType) throws DataAccessException {
        String sourceMethod = "getDevicePolicyDataObject";
        DataObject policyDO = null;
        try {
            SelectQuery selectQuery = getPolicyQuery();
            Criteria criteria = new Criteria(new Column("Policy", "POLICY_ID"), policyID, 0);

            // A null or blank policyType leaves the type unfiltered; otherwise the trimmed value
            // must match.
            if (policyType != null && !policyType.trim().equalsIgnoreCase("")) {
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType.trim(), 0));
            }
            selectQuery.setCriteria(criteria);
            policyDO = SyMUtil.getPersistence().get(selectQuery);
            return policyDO;
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER,"DCMDataProvider",sourceMethod,"Unable to fetch DevicePolicyDO:", ex);
            throw ex;
        }

    }

    private Row getDevicePolicyRow(Row devicePolicyRow, Properties properties){
        String sourceMethod = "getDevicePolicyRow";
        try{

            if(devicePolicyRow == null){
                devicePolicyRow = new Row("DevicePolicy");
            }
            // Set only when present, so a passed-in row keeps its existing POLICY_ID.
            if(properties.get("policyId") != null){
                devicePolicyRow.set("POLICY_ID",properties.get("policyId"));
            }
            // Missing autorunEnabled and typeOfConfig default to 0; the other columns take the
            // value as given, including null.
            devicePolicyRow.set("DISABLE_AUTORUN",properties.get("autorunEnabled") == null?0:properties.get("autorunEnabled"));
            devicePolicyRow.set("DISABLED_DEVICES",properties.get("blockedDevice"));
            devicePolicyRow.set("ENABLED_DEVICES",properties.get("enabledDevice"));
            devicePolicyRow.set("NO_CHANGE_DEVICES",properties.get("nochangeDevice"));
            devicePolicyRow.set("READONLY_DEVICES",properties.get("readonlyDevice"));
            devicePolicyRow.set("TYPE_OF_CONFIG",properties.get("typeOfConfig") == null?0:properties.get("typeOfConfig"));
            devicePolicyRow.set("ENABLE_MONITORING",properties.get("monitoringEnabled"));
            return devicePolicyRow;
        }catch (Exception ex){
            SyMLogger.error(SM_LOGGER,"DCMDataProvider",sourceMethod,"Unable to fetch DevicePolicyRow:", ex);
            throw ex;
        }
    }

    /**
     * Inner joins throughout: a policy is returned only if its collection reaches both a custom
     * group and a managed computer. No select columns or criteria are set here.
     */
    private SelectQuery getResourceToPolicyRelSelectQuery(){
        SelectQuery query = new SelectQueryImpl(Table.getTable("Policy"));
        query.addJoin(new Join("Policy","CFGDataToPolicy",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"},2));
        query.addJoin(new Join("CFGDataToPolicy","CfgDataToCollection",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},2));
        query.addJoin(new Join("CfgDataToCollection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
        query.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},2));
        query.addJoin(new Join("FilterToCustomGroupRel","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},new String[] {"RESOURCE_ID"}, 2));
        query.addJoin(new Join("CfgDataToCollection","CollnToResources",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
        query.addJoin(new Join("CollnToResources","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
        query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
        return query;
    }

    /**
     * Matches Device policies with STATUS 2 that are not deleted.
     */
    private Criteria getActiveDevicePolicyCriteria(){
        Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", 0);
        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, 0));

        return criteria;
    }

    /**
     * Adds a DPFileAccessControl row and any PolicyToFileExtension rows to policyDO and returns
     * the same object. Both read-only branches set every BLOCK_* column.
     */
    private DataObject fillFileAccessRow(Row devicePolicyRow, HashMap<String, Object> policyFileAccessSettingsBean,DataObject policyDO,Long customerID) throws DataAccessException{
        String sourceMethod = "fillFileAccessRow";
        String[] extensions = null;
        try{
            Row fileAccessRow = new Row("DPFileAccessControl");
            // Copies whatever DEVICE_POLICY_ID devicePolicyRow holds, so that row has to carry its
            // ID before this call.
            fileAccessRow.set("DEVICE_POLICY_ID",devicePolicyRow.get("DEVICE_POLICY_ID"));
            fileAccessRow.set("ENABLE_READONLY",policyFileAccessSettingsBean.get("enableFileRead"));
            fileAccessRow.set("BLOCK_COPY_FILE_FROM_USB_OPERATION",policyFileAccessSettingsBean.get("blockUSBCopy"));
            fileAccessRow.set("BLOCK_EXECUTE_FILE_OPERATION",policyFileAccessSettingsBean.get("blockFileExecution"));
            fileAccessRow.set("ALLOW_ENCRYPTED_DEVICE",policyFileAccessSettingsBean.get("allowEncrypted"));
            // Missing keys default to FALSE; the four keys above are copied even when null.
            fileAccessRow.set("BLOCK_READ_FILE_OPERATION",policyFileAccessSettingsBean.containsKey("blockFileRead")?policyFileAccessSettingsBean.get("blockFileRead"):Boolean.FALSE);
            fileAccessRow.set("BLOCK_FILE_TRANSFER_BLUETOOTH",policyFileAccessSettingsBean.containsKey("blockFileTransferViaBluetooth")?policyFileAccessSettingsBean.get("blockFileTransferViaBluetooth"):Boolean.FALSE);

            // Unboxing throws if enableFileRead is absent; the exception is logged and rethrown.
            // In this branch blockFileCreation and maxFileSize must also be present.
            if(!(Boolean) policyFileAccessSettingsBean.get(("enableFileRead"))){
                if(policyFileAccessSettingsBean.get("fileExtension") != null && !policyFileAccessSettingsBean.get("fileExtension").toString().isEmpty()) {
                    extensions = policyFileAccessSettingsBean.get("fileExtension").toString().split(",");
                }
                // Filtering is on only when creation is blocked and at least one extension was
                // given; "pdf,doc" splits into two entries.
                fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", (Boolean) policyFileAccessSettingsBean.get("blockFileCreation") ? (extensions != null && extensions.length > 0 ? Boolean.TRUE : Boolean.FALSE) : Boolean.FALSE);
                fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", (Boolean) policyFileAccessSettingsBean.get("blockFileCreation") ? Boolean.TRUE : Boolean.FALSE);
                fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", Boolean.FALSE);
                fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", Boolean.FALSE);
                fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", Boolean.FALSE);
                // A maxFileSize of -1 is stored as 0.
                fileAccessRow.set("BLOCK_CREATE_FILE_SIZE", ((Long) policyFileAccessSettingsBean.get("maxFileSize")) != -1L ? policyFileAccessSettingsBean.get("maxFileSize") : 0L);

                // Extension rows are added whenever extensions were given, even if
                // blockFileCreation is false.
                if (extensions != null && extensions.length > 0){
                    HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions,customerID);
                    for(Long key : extensionMap.keySet()){
                        Row fileEXTNRow = new Row("PolicyToFileExtension");
                        fileEXTNRow.set("DEVICE_POLICY_ID", devicePolicyRow.get("DEVICE_POLICY_ID"));
                        fileEXTNRow.set("EXT_ID", key);

                        policyDO.addRow(fileEXTNRow);
                    }
                }
            }else{
                fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION",Boolean.TRUE);
                fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION",Boolean.TRUE);
                fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION",Boolean.TRUE);
                fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION",Boolean.TRUE);
                fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED",Boolean.FALSE);
                fileAccessRow.set("BLOCK_CREATE_FILE_SIZE",0L);
            }

            policyDO.addRow(fileAccessRow);
            return policyDO;
        }catch (Exception ex){
            SyMLogger.error(SM_LOGGER,"DCMDataProvider",sourceMethod,"Unable to fetch DevicePolicyRow:", ex);
            throw ex;
        }
    }


    /**
     * Counts COPY file-audit events for the customer in custId within the last filterDays days.
     * Any failure, including a componentId that is not a Long, is logged and 0 is returned.
     */
    public Long getFileCountToMachine(Properties countProperties) {
        String sourceMethod = "getFileCountToMachine";
        Long  oneDayPeriod = 24 * 60 * 60 * 1000L;
        Long currentTime = System.currentTimeMillis();
        Long count = 0L;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long groupId = null;
        try {


            if(countProperties.get("dashType") != null && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
                groupId = (Long) countProperties.get("componentId");
            }

            List<String> dummyFileExtensions = new ArrayList<>();
            dummyFileExtensions.add("Folder");

            SelectQuery query = new SelectQueryImpl(Table.getTable("FileAuditOperation"));
            query.addJoin(new Join("FileAuditOperation", "FileExtensions", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, 2));
            query.addJoin(new Join("FileAuditOperation", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel", new String[]{"FILEAUDIT_ID"}, new String[]{"FILEAUDIT_ID"}, 1));

            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), countProperties.get("custId"), 0);
            criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), FileAuditOperationTypes.COPY.getFileAuditTypeID(), 0));
            // Comparator 9 excludes rows whose extension is the "Folder" placeholder, so only file
            // copies are counted.
            criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), dummyFileExtensions.toArray(), 9));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, 0));
            // Whole days elapsed since the event was notified
            Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"));
            // Typed as java.sql.Types.BIGINT so the millisecond difference is not narrowed before
            // the division.
            lhs.setType(-5);
            Column rhs = Column.createOperation(Operation.operationType.DIVIDE, lhs, oneDayPeriod);
            // Typed as java.sql.Types.INTEGER so the comparison is made on a whole day count.
            rhs.setType(4);
            // Keeps events whose elapsed whole-day count is at most filterDays (comparator 6).
            // With one day = 86,400,000 ms, an event 36 hours old gives 129,600,000 / 86,400,000 =
            // 1.5, typed as INTEGER, so filterDays 1 still includes it.
            criteria = criteria.and(new Criteria(rhs, countProperties.get("filterDays"), 6));

            // The collection join and filter are added only for a group dashboard with a positive
            // componentId; otherwise every computer of the customer is counted.
            if (groupId != null && groupId > 0){
                query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId,(Long) countProperties.get("custId"),"Device");
                criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, 0));
            }
            Criteria joincriteria = new Criteria(Column.getColumn("UserResource", "NAME","UserResource.NAME"), "SYSTEM", 1,false);
            joincriteria = joincriteria.and(new Criteria(Column.getColumn("FileAuditToUserResourceRel","USER_RESOURCE_ID"),
                    Column.getColumn("UserResource","RESOURCE_ID"), 0));

            // Left join carrying the not-SYSTEM condition, so SYSTEM user rows are never joined
            // in.
            query.addJoin(new Join("FileAuditToUserResourceRel", "FileAuditToUserResourceRel","Resource", "UserResource", joincriteria, 1));
            // The same filter in the WHERE clause also drops operations with no joined user row,
            // because a NULL name fails a not-equal test.
            criteria = criteria.and(new Criteria(Column.getColumn("UserResource","NAME","UserResource.NAME"),"SYSTEM",1,false));

            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID").count());
            // Role-based restriction is applied only for a logged-in user, and after the criteria
            // and count column are set, so it wraps the finished query.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            // The query yields one aggregate row; a NULL value leaves count at 0.
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    count = Long.parseLong(value.toString());
                }
            }
        }catch (QueryConstructionException | SQLException e){
            SyMLogger.error(SM_LOGGER,"DCMDataProvider",sourceMethod,"Unable to fetch File transferred Count to machine :", e);
        }catch (Exception ex){
            SyMLogger.error(SM_LOGGER,"DCMDataProvider",sourceMethod,"Unable to fetch File transferred Count to machine :", ex);
        }finally {
            // Runs whether or not the query succeeded, so the connection and dataset are released
            // on every path.
            try {
                if (conn != null)
                    conn.close();
                if (ds != null)
                    ds.close();
            }catch (Exception ex){
                SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to File transferred Count to machine :", ex);
            }
        }

        return count;
    }
}
