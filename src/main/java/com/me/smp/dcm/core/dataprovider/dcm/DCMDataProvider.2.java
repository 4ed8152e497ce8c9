package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Reads DCM policy, device and computer data through the persistence layer and returns it as maps;
 * failures are logged to DCMLogger.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {

  private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    /**
     * Lists managed computers for one customer with resource ID, name, platform and friendly name,
     * optionally filtered by a name pattern and a single resource ID.
     */
    public List<HashMap<String, Object>> getManagedComputers(Long resourceID, String computerStr, Long customerID, String startIndex, String limit, Boolean smart, String viewType) {
        String sourceMethod = "getManagedComputers";
        List<HashMap<String, Object>> resourceNameBeans = new ArrayList<HashMap<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            Criteria joincrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
            // The customer filter sits in the join condition, not in the WHERE criteria built
            // below.
            joincrit = joincrit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0, false));
            joincrit = joincrit.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("ManagedComputer", "RESOURCE_ID"), 0));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", joincrit, 2));
            Criteria joincriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), 0);
            // Limits rows to platforms allowed by SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM.
            joincriteria = joincriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, 8));
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", joincriteria, 2));
            selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            // smart is unboxed, so it must not be null. Only "file" or "device", in any case, add
            // an audit join; other values add none.
            if (smart && viewType != null && !viewType.isEmpty()) {
                if (viewType.equalsIgnoreCase("file")) {
                    selectQuery.addJoin(new Join("Resource", "FileAuditOperation", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                } else if (viewType.equalsIgnoreCase("device")) {
                    selectQuery.addJoin(new Join("Resource", "DeviceAuditEvents", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                }
            }
            Criteria crit = null;
            if (computerStr != null && !computerStr.trim().equalsIgnoreCase("")) {
                if (crit!=null) {      
                    crit=crit.and(new Criteria(new Column("Resource", "NAME"), computerStr, 12, false));
                } else {
                    crit=new Criteria(new Column("Resource", "NAME"), computerStr, 12, false);
                }
            }
            // A null or negative resource ID skips the ID filter.
            if (resourceID != null && resourceID > -1) {
                if(crit!=null) {
                crit=crit.and(new Criteria(new Column("Resource","RESOURCE_ID"),resourceID,0));
                } else {
                    crit=new Criteria(new Column("Resource","RESOURCE_ID"),resourceID,0);
                }
           }
            // crit stays null when neither a name nor a resource ID is given.
            selectQuery.setCriteria(crit);
            List<Column> selectCols=new ArrayList<Column>();
            selectCols.add(new Column("Resource", "RESOURCE_ID"));
            selectCols.add(new Column("Resource", "NAME"));
           
            selectCols.add(new Column("Computer", "RESOURCE_ID", "Computer.RESOURCE_ID"));
            selectCols.add(new Column("Computer", "OS_PLATFORM"));
            
            selectCols.add(new Column("ManagedComputer", "RESOURCE_ID", "MANAGEDCOMPUTER.RESOURCE_ID"));
            selectCols.add(new Column("ManagedComputer", "FRIENDLY_NAME"));
            selectQuery.addSelectColumns(selectCols);
            // Groups by every selected column, so the one-to-many audit joins do not repeat a
            // computer once per audit row.
            GroupByClause groupByClause = new GroupByClause(selectCols);
            selectQuery.setGroupByClause(groupByClause);
            selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
            selectQuery.setRange(new Range(0, 5));

            // Caller paging replaces the default first five rows only when limit exceeds 5. A
            // non-numeric startIndex or limit throws here and the catch returns an empty list.
            if (startIndex != null && limit != null  && Integer.parseInt(limit) > 5) {
                selectQuery.setRange(new Range(Integer.parseInt(startIndex), Integer.parseInt(limit)));
            }

            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Role-based restriction applies only for a positive login ID; otherwise the query
            // runs without it.
            if (loginId != null && loginId > 0) {
                selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginId);
            }

            DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
            if (!resourceDO.isEmpty()) {
                Iterator i = resourceDO.getRows("Resource");
                boolean hasComputerTable = resourceDO.containsTable("Computer");
                while (i.hasNext()) {
                    HashMap<String, Object> resourceNameBean = new HashMap<String, Object>();
                    Row r = (Row) i.next();
                    resourceNameBean.put("resourceID", (Long) r.get("RESOURCE_ID"));
                    resourceNameBean.put("resourceName", (String) r.get("NAME").toString());
                   
                    if(hasComputerTable) {
                    // Matched through the aliased column, because the select list gives
                    // Computer.RESOURCE_ID its own alias so it does not clash with
                    // Resource.RESOURCE_ID.
                    Row computerRow = resourceDO.getRow("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID", "Computer.RESOURCE_ID"), resourceNameBean.get("resourceID"), 0));
                    resourceNameBean.put("platformID", computerRow.get("OS_PLATFORM"));
                }
                    // friendlyName is "" when FRIENDLY_NAME is null and is absent when no
                    // ManagedComputer row matches.
                    Row mcr = resourceDO.getRow("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), r.get("RESOURCE_ID"), 0));
                    if(mcr!=null) {
                        resourceNameBean.put("friendlyName", (String)(mcr.get("FRIENDLY_NAME") != null ? mcr.get("FRIENDLY_NAME").toString() : ""));
                    }
                    resourceNameBeans.add(resourceNameBean);
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; the caller gets whatever rows were collected before
            // the failure.
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }

        return resourceNameBeans;
    }

    @Override
    public List<HashMap<String, Object>> getBusTypes() {
        String sourceMethod = "getBusTypes";

        DataSet ds = null;
        Connection con = null;

        List<HashMap<String, Object>> supportedDeviceBusTypesBeans = new ArrayList<HashMap<String, Object>>();
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceTypeToBusTypeRel"));
            selectQuery.addJoin(new Join("DeviceTypeToBusTypeRel", "SupportedBusTypes", new String[]{"BUSTYPE_ID"}, new String[]{"BUSTYPE_ID"}, 2));
            selectQuery.addSelectColumn(new Column("DeviceTypeToBusTypeRel", "DEVTOBUS_ID"));
            selectQuery.addSelectColumn(new Column("DeviceTypeToBusTypeRel", "SUPPORTED_DEVICETYPE_ID"));
            selectQuery.addSelectColumn(new Column("SupportedBusTypes", "BUSTYPE_NAME"));
            // Sorted by device type, so entries for one device type come out adjacent.
            selectQuery.addSortColumn(new SortColumn("DeviceTypeToBusTypeRel", "SUPPORTED_DEVICETYPE_ID", true));
            ds = relAPI.executeQuery(selectQuery, con);

            while (ds.next()) {
                HashMap<String, Object> supportedDeviceBusTypesBean = new HashMap<String, Object>();
                supportedDeviceBusTypesBean.put("busTypeName", ds.getValue("BUSTYPE_NAME").toString());
                supportedDeviceBusTypesBean.put("devToBusID", Long.parseLong(ds.getValue("DEVTOBUS_ID").toString()));
                supportedDeviceBusTypesBean.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_DEVICETYPE_ID").toString()));
                // Every entry starts as not allowed.
                supportedDeviceBusTypesBean.put("isAllowed", Boolean.FALSE);
                supportedDeviceBusTypesBeans.add(supportedDeviceBusTypesBean);
                
            }
            ds.close();
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }finally{try{if(con!=null){con.close();}if(ds!=null){ds.close();}}catch(Exception e){}}
        return supportedDeviceBusTypesBeans;
    }
   @Override
    public List<HashMap<String, Object>> getAllPolicies(String policyType) throws DataAccessException {
        String sourceMethod = "getAllPolicies";
        List<HashMap<String, Object>> policyBeans = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> policyBean = null;
        Criteria criteria = null;
        try {
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, 0);
            if (policyType!=null && !policyType.trim().equalsIgnoreCase("")) {
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            }

            // Looked up once and reused as the bit mask for every policy row.
            Long wirelessNetworkSupportId = getSupportedIdForDeviceId(104l);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "DevicePolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "PLATFORM_ID"));

            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DEVICE_POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DISABLED_DEVICES"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "ENABLED_DEVICES"));
            DataObject policyDo = SyMUtil.getPersistence().get(selectQuery);
            if (policyDo != null && !policyDo.isEmpty()) {
                Iterator iterator = policyDo.getRows("Policy");
                while (iterator.hasNext()) {
                    // Reset for each policy; stays 4 when neither mask contains all bits of the
                    // supported ID.
                    Integer wirelessAdapterStatus = 4;
                    Row policyRow = (Row) iterator.next();
                    
                    Criteria policyCrit = new Criteria(Column.getColumn("DevicePolicy", "POLICY_ID"), policyRow.get("POLICY_ID"), 0);
                    Row devicePolicyRow = policyDo.getRow("DevicePolicy", policyCrit);

                    // Both masks must contain every bit of the supported ID, e.g. ID 4 with
                    // DISABLED_DEVICES 6 gives 6 & 4 = 4, so 3. DISABLED_DEVICES is checked first
                    // and wins when both masks match.
                    if ((wirelessNetworkSupportId & Long.parseLong(devicePolicyRow.get("DISABLED_DEVICES").toString())) == wirelessNetworkSupportId) {
                        wirelessAdapterStatus = 3;
                    } else if ((wirelessNetworkSupportId & Long.parseLong(devicePolicyRow.get("ENABLED_DEVICES").toString())) == wirelessNetworkSupportId) {
                        wirelessAdapterStatus = 1;
                    }
                    
                    policyBean = new HashMap<String, Object>();
                    policyBean.put("policyID", (Long) policyRow.get("POLICY_ID"));
                    policyBean.put("policyName", (String) policyRow.get("POLICY_NAME"));
                    // Only STATUS 2 maps to true; every other value maps to false.
                    policyBean.put("status", (((Integer) policyRow.get("STATUS")).intValue() == 2) ? Boolean.TRUE : Boolean.FALSE);
                    policyBean.put("platformID", (Integer) policyRow.get("PLATFORM_ID"));
                    policyBean.put("wirelessAdapterStatus", wirelessAdapterStatus);
                    
                    policyBeans.add(policyBean);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
            // Unlike the other methods, this one logs and rethrows. It compiles against the throws
            // clause because only DataAccessException and unchecked exceptions can reach here.
            throw e;
        }
        return policyBeans;
    }

    /**
     * Returns null when no SupportedDeviceTypes row has this device type; with several matches
     * only the first is used.
     */
    private Long getSupportedIdForDeviceId(Long deviceTypeId) throws DataAccessException{
        Long supportedId = null;
        Criteria criteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"), deviceTypeId, 0);
        DataObject supportedDO = SyMUtil.getPersistence().get("SupportedDeviceTypes", criteria);
        if(!supportedDO.isEmpty() && supportedDO != null) {
            Row supportedDevicesRow = supportedDO.getFirstRow("SupportedDeviceTypes");
            supportedId = (Long) supportedDevicesRow.get("SUPPORTED_ID");
        }
        return supportedId;
    }

    @Override
    public DataObject getPolicyMetaData(String policyType, Long customerID) {
        String sourceMethod = "getPolicyMetaData";
        Criteria criteria = null;
        DataObject policyDo = null;
        try {
            criteria = new Criteria(new Column("PolicyToCustomerRel","CUSTOMER_ID"),customerID,0);
            if (policyType!=null && !policyType.trim().equalsIgnoreCase("")) {
                // A blank policyType leaves only the customer filter.
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_META_FILE"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "CREATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "MODIFIED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "IS_DELETED"));
            policyDo = SyMUtil.getPersistence().get(selectQuery);
            Iterator iterator = policyDo.getRows("Policy");
            while (iterator.hasNext()) {
                Row policyRow = (Row) iterator.next();
                Long time = (Long) policyRow.get("CREATED_TIME");
                // Integer division truncates, e.g. 1700000000999 becomes 1700000000. The caller
                // receives the divided values in the returned DataObject.
                time = time / 1000L;
                policyRow.set("CREATED_TIME", time);
                time = (Long) policyRow.get("MODIFIED_TIME");
                time = time / 1000L;
                policyRow.set("MODIFIED_TIME", time);
                policyDo.updateRow(policyRow);
            }
        } catch (Exception e) {
          SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDo;
    }
 @Override
    public List<Long> getCofigIDAssociatedToGroup(Long groupID) {
        String sourceMethod = "getCofigIDAssociatedToGroup";
        List<Long> configID = new ArrayList<Long>();
        try {

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
            selectQuery.addJoin(new Join("Filter", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
            selectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            Criteria criteria = new Criteria(new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, 0);
            selectQuery.setCriteria(criteria);
            // All CfgDataToCollection columns are fetched, but only CONFIG_DATA_ID is read. IDs
            // reached through several filters are not deduplicated.
            selectQuery.addSelectColumn(new Column("CfgDataToCollection", "*"));
            DataObject collectionDO = SyMUtil.getPersistence().get(selectQuery);
            if (collectionDO != null && !collectionDO.isEmpty()) {
                Iterator iterator = collectionDO.getRows("CfgDataToCollection");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    configID.add((Long) row.get("CONFIG_DATA_ID"));
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return configID;
    }

}
