package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider{
	
	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");
	
	@Override
	public List<HashMap<String, Object>> getSupportedDevicesStatusByCount(Boolean inclCount) throws SQLException{
		final String sourceMethod = "getSupportedDevicesAudit";		
		DataSet ds        = null;
		Connection con    = null;
		List<HashMap<String, Object>> supportedDeviceList = new ArrayList<HashMap<String, Object>>();
		String countColAlias = "DEVICE_OCCURENCE_COUNT";
		String derivedQueryName="CountSubQuery";
		HashMap<String, Object> device = null;
		
		try{
			List<HashMap<String, Object>> busTypesBeans = getBusTypes();
			List<HashMap<String, Object>> outputBeans = null;
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
                        
            String baseTableName = "SupportedDeviceTypes";
            SelectQuery sq = new SelectQueryImpl(Table.getTable(baseTableName));
            sq.addJoin(new Join(baseTableName, "DeviceTypes",new String[] {"DEVICE_TYPE_ID"}, new String[] {"DEVICE_TYPE_ID"}, 2));
            sq.addJoin(new Join(baseTableName, "ResourceToDeviceStatusRel",new String[] {"SUPPORTED_ID"}, new String[] {"SUPPORTED_DEVICE_TYPE_ID"}, 2));
            sq.addJoin(new Join("ResourceToDeviceStatusRel", "ManagedComputer",new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, 2));
            sq.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0));
            sq.addSelectColumn(new Column(baseTableName, "SUPPORTED_ID"));
            sq.addSelectColumn(new Column(baseTableName, "DEVICE_TYPE_ID"));
            sq.addSelectColumn(new Column("DeviceTypes", "CLASS_I18N"));
            sq.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "PRIORITY"));
            sq.addSortColumn(new SortColumn("SupportedDeviceTypes","PRIORITY",true));
            
            if(inclCount){

            	// The GROUP BY is built from the select columns before the count column is added,
            	// so the aggregate is not part of the grouping and each supported device type gets
            	// one row. Adding the count first would group by the aggregate itself.
            	GroupByClause groupBy = new GroupByClause(sq.getSelectColumns());
            	sq.setGroupByClause(groupBy);
            	Column computerCol = Column.getColumn("ResourceToDeviceStatusRel", "RESOURCE_ID");
            	// A distinct count means a computer with several status rows for the same device
            	// type is counted once.
            	Column computerCountCol = computerCol.distinct().count();
            	computerCountCol.setColumnAlias(countColAlias);
            	computerCountCol.setColumnName(countColAlias);
            	sq.addSelectColumn(computerCountCol);  
            }
            ds = relAPI.executeQuery(sq, con);

            while (ds.next()) {
            	device = new HashMap<String, Object>();
            	device.put("deviceID", Long.parseLong(ds.getValue("DEVICE_TYPE_ID").toString()));
            	device.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_ID").toString()));            	
            	if(inclCount){
            		// A null count becomes 0, so "deviceCount" is always a Long when counts are
            		// requested.
            		device.put("deviceCount", ((ds.getValue(countColAlias) != null) ? (Long.parseLong(ds.getValue(countColAlias).toString())) : 0l));
            	}
            	device.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString(), new Object[0]));
            	device.put("priority", (Integer) ds.getValue("PRIORITY"));
            	device.put("statusCode", new Integer(4));            
            	
    			// Each device gets its own list of the bus-type beans whose supportedDeviceID
    			// matches. When getBusTypes returns nothing, the "busTypesBeans" key is left out
    			// entirely rather than set to an empty list.
    			if (busTypesBeans.size() > 0) {
    				outputBeans = new ArrayList<HashMap<String, Object>>();
    				for (HashMap<String, Object> supportedDeviceBusTypesBean : busTypesBeans) {
    					if (Objects.equals(supportedDeviceBusTypesBean.get("supportedDeviceID"), device.get("supportedDeviceID"))) {
    						outputBeans.add(supportedDeviceBusTypesBean);
    					}
    				}
    				device.put("busTypesBeans", outputBeans);
    			}            	
            	supportedDeviceList.add(device);
            }
            ds.close();
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider",sourceMethod, "Exception : ", e);
        }finally {
            try{
            	// Errors while closing are ignored so they cannot replace the list being returned.
            	if (con != null) con.close();
            	if (ds != null) ds.close();
            }catch(Exception e){
            }
        }
		return supportedDeviceList;
	}

	/**
	 * Joins from DeviceTypes through instance details and scan events down to the scan resource.
	 * The convert methods below read rows from each of these tables.
	 */
	private SelectQuery getDeviceManagerTables() {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceTypes"));
		selectQuery.addJoin(new Join("DeviceTypes","SupportedDeviceTypes",new String[] {"DEVICE_TYPE_ID"},new String[] {"DEVICE_TYPE_ID"},2));
		selectQuery.addJoin(new Join("DeviceTypes","DeviceInstanceDetails",new String[] {"DEVICE_TYPE_ID"},new String[] {"DEVICE_TYPE_ID"},2));
		selectQuery.addJoin(new Join("DeviceInstanceDetails","DeviceScanEvents",new String[] {"DEVICE_INSTANCE_DETAILS_ID"},new String[] {"DEVICE_INSTANCE_DETAILS_ID"},2));
		selectQuery.addJoin(new Join("DeviceInstanceDetails","DeviceInstance",new String[] {"DEVICE_INSTANCE_ID"},new String[] {"DEVICE_INSTANCE_ID"},2));
		selectQuery.addJoin(new Join("DeviceScanEvents","DeviceScanResource",new String[] {"DEVICESCANRESOURCE_ID"},new String[] {"DEVICESCANRESOURCE_ID"},2));
		return selectQuery;
	}
	
	/**
	 * Every table read by convertDeviceManagerDOToMap and its helpers has columns here. Dropping
	 * one leaves the matching row lookup empty.
	 */
	private SelectQuery fillDeviceManagerSelectColumns(SelectQuery selectQuery) {
		selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_I18N"));
		selectQuery.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"));
		selectQuery.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "PRIORITY"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "PARENT_DEVICE_INSTANCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "SERIAL_NUMBER"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "CUSTOM_DEVICE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanResource", "DEVICESCANRESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanResource", "RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanResource", "AGENT_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanEvents", "DEVICESCAN_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanEvents", "DEVICE_INSTANCE_DETAILS_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanEvents", "DEVICE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanEvents", "DEVICE_MANUFACTURER"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceScanEvents", "EVENT_TYPE"));
		selectQuery.addSortColumn(new SortColumn("SupportedDeviceTypes","PRIORITY",Boolean.TRUE));
		return selectQuery;
	}
	
	/**
	 * Only the first DeviceScanResource row is read, so the DataObject should hold a single
	 * resource. With no such row, an empty map is returned. On an exception, the map built so far
	 * is returned after logging.
	 */
	public HashMap<String, Object> convertDeviceManagerDOToMap(DataObject dataObject) {
		final String sourceMethod = "convertDeviceManagerDOToProp";
		HashMap<String, Object> dmwProperties = new HashMap<String, Object>();
		try {
			Row resourceRow = dataObject.getRow("DeviceScanResource");
			if (resourceRow != null) {
				dmwProperties.put("resourceId", resourceRow.get("RESOURCE_ID"));
				dmwProperties.put("agentUpdateTime", resourceRow.get("AGENT_TIME"));
				Iterator deviceTypeIterator = dataObject.getRows("SupportedDeviceTypes");
				List dmPropertyList = new ArrayList();
				while (deviceTypeIterator.hasNext()) {
					Row deviceTypeRow = (Row) deviceTypeIterator.next();
					HashMap<String, Object> dmProperties = getDeviceTypePropFromDO(dataObject, deviceTypeRow);
					if (dmProperties != null) {
						dmPropertyList.add(dmProperties);
					}
				}
				dmwProperties.put("deviceTypes", dmPropertyList);
			}
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider",sourceMethod, "Exception convertDeviceManagerDOToProp: ", e);
		}
		return dmwProperties;
	}

	/**
	 * The map is created before anything can throw, so this never returns null. After an
	 * exception, the caller still gets the keys filled so far, which may lack "deviceType" or
	 * "dcmDevices".
	 */
	private HashMap<String, Object> getDeviceTypePropFromDO(DataObject dataObject, Row deviceTypeRow) {
		final String sourceMethod = "getDeviceTypePropFromDO";
		HashMap<String, Object> dmProperties = null;
		try {
			dmProperties = new HashMap<String, Object>();
			dmProperties.put("supportedDeviceTypeId", deviceTypeRow.get("SUPPORTED_ID"));
			dmProperties.put("deviceTypeId", deviceTypeRow.get("DEVICE_TYPE_ID"));
			dmProperties.put("priority", deviceTypeRow.get("PRIORITY"));
			deviceTypeRow = dataObject.getRow("DeviceTypes", new Criteria(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"), dmProperties.get("deviceTypeId"), 0));
			dmProperties.put("deviceType", I18N.getMsg(deviceTypeRow.get("CLASS_I18N").toString(), new Object[0]));
			// Scan events are filtered by device type through their DeviceInstanceDetails row,
			// because DeviceScanEvents does not carry the type itself.
			Criteria joinCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), dmProperties.get("deviceTypeId"), 0);
		    Join deviceJoin = new Join("DeviceScanEvents", "DeviceInstanceDetails", new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, 2);
		    Iterator deviceScanIterator = dataObject.getRows("DeviceScanEvents", joinCriteria, deviceJoin);
		    List dPropertyList = new ArrayList();
			while (deviceScanIterator.hasNext()) {
				Row deviceScanRow = (Row) deviceScanIterator.next();
				HashMap<String, Object> deviceProperties = getDevicePropFromDO(dataObject, deviceScanRow);
				if (deviceProperties != null) {
					dPropertyList.add(deviceProperties);
				}
			}
			dmProperties.put("dcmDevices", dPropertyList);
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider",sourceMethod, "Exception convertDeviceManagerDOToProp: ", e);
		}
		return dmProperties;
	}

	/**
	 * As above, a failure part-way returns a map holding only the keys set before it.
	 */
	private HashMap<String, Object> getDevicePropFromDO(DataObject dataObject, Row deviceScanRow) {
		final String sourceMethod = "getDevicePropFromDO";
		HashMap<String, Object> deviceMap = null;
		try {
			deviceMap = new HashMap<String, Object>();
			deviceMap.put("deviceName", deviceScanRow.get("DEVICE_NAME"));
			deviceMap.put("manufacturer", deviceScanRow.get("DEVICE_MANUFACTURER"));
			deviceMap.put("status", deviceScanRow.get("EVENT_TYPE"));
			deviceMap.put("DIDP", deviceScanRow.get("DEVICE_INSTANCE_DETAILS_ID"));
			Row deviceInstanceRow = dataObject.getRow("DeviceInstanceDetails", new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"), deviceMap.get("DIDP"), 0));
			deviceMap.put("parentDeviceInstancePath", deviceInstanceRow.get("PARENT_DEVICE_INSTANCE_ID"));
			deviceMap.put("deviceInstanceId", deviceInstanceRow.get("DEVICE_INSTANCE_ID"));
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
			// A hex ID of exactly "0000" is shown as "--". Any other value is upper-cased, e.g.
			// "0a5c" becomes "0A5C".
			String vendorHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(deviceInstanceRow.get("VENDOR_ID").toString()));
			vendorHexID = vendorHexID.equals("0000") ? "--" : vendorHexID.toUpperCase();
			String productHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(deviceInstanceRow.get("PRODUCT_ID").toString()));
			productHexID = productHexID.equals("0000") ? "--" : productHexID.toUpperCase();
			deviceMap.put("vendorHexId", vendorHexID);
			deviceMap.put("productHexId", productHexID);
			deviceMap.put("serialNo", deviceInstanceRow.get("SERIAL_NUMBER").toString().toUpperCase());
			deviceInstanceRow = dataObject.getRow("DeviceInstance", new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), deviceMap.get("deviceInstanceId"), 0));
			deviceMap.put("deviceInstancePath", deviceInstanceRow.get("DEVICE_INSTANCE_PATH"));
			// A missing custom name is stored as an empty string, so readers need not check for
			// null.
			deviceMap.put("customDeviceName", deviceInstanceRow.get("CUSTOM_DEVICE_NAME") != null ? deviceInstanceRow.get("CUSTOM_DEVICE_NAME") : "");
			deviceMap.put("deviceInstanceId", deviceScanRow.get("DEVICE_INSTANCE_DETAILS_ID"));
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider",sourceMethod, "Exception convertDeviceManagerDOToProp: ", e);
		}
		return deviceMap;
	}
	
	@Override
	public void updateDevicePolicyVersion(List<Long> policyIDs, Long whiteListID) {
		final String sourceMethod = "updateDevicePolicyVersion";
		try{
			Long modifiedTime;
			if(whiteListID > 0){
				DataObject whiteListDO = SyMUtil.getPersistence().get("WhitelistDetails", new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_ID"), whiteListID, 0));
				if(whiteListDO.isEmpty()){
					return;
				}
				Row row = whiteListDO.getRow("WhitelistDetails");
				modifiedTime = (Long)row.get("MODIFIED_TIME");
			}else{
				modifiedTime = System.currentTimeMillis();
			}
			UpdateQuery updateQuery = new UpdateQueryImpl("Policy");
			updateQuery.setUpdateColumn("MODIFIED_TIME", modifiedTime);
			updateQuery.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyIDs.toArray(), 8));
			SyMUtil.getPersistence().update(updateQuery);
		}
		catch(Exception ex){
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",ex);
		}
	}
	
	@Override
	public String getPolicyExcludedUserFromAgent(Long policyId) throws DataAccessException{
		final String sourceMethod = "getPolicyExcludedUserFromAgent";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			// Resource rows are joined to user entries by RESOURCE_ID = USER_ID, so only resources
			// that are users appear.
			selectQuery.addJoin(new Join("Resource", "RESOURCEUSER", new String[] { "RESOURCE_ID" }, new String[] { "USER_ID" }, 2));
			selectQuery.addJoin(new Join("RESOURCEUSER", "ResourceUserExcludedPolicy", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, 2));
			selectQuery.setCriteria(new Criteria(Column.getColumn("ResourceUserExcludedPolicy", "POLICY_ID"), policyId, 0));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator iterator = dataObject.getRows("Resource");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					stringBuilder.append(row.get("NAME"));
					stringBuilder.append(",");
				}
			}
		} catch (DataAccessException e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
			throw e;
		}
		// Drops the trailing separator, e.g. "a,b," becomes "a,b". A builder holding only "," has
		// its comma at index 0 and is returned unchanged.
		return (stringBuilder.lastIndexOf(",") > 0 ? stringBuilder.toString().substring(0, stringBuilder.lastIndexOf(",")) : stringBuilder.toString());
	}

}
