/*
 * Reads device audit settings from the AuditSetting table, lists discovered device instances
 * joined with their type, vendor and product details, and fetches pending audit event mails. Each
 * method builds its own persistence or relational query and returns a map, list or DataObject to
 * the caller. The methods share no mutable state, only the static logger and class label, so they
 * need no call order. Every method catches its exceptions and logs them, then returns defaults or
 * whatever it had gathered before the failure.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class DeviceAuditDataProvider implements IDeviceAuditDataProvider {

	/**
	 * Class label passed to every SyMLogger call, paired with a per-method sourceMethod string.
	 */
	private static final String SOURCE_CLASS = "DeviceAuditDataProvider";

	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

	/**
	 * This method returns audit settings
	 */
	@Override
	public Properties getDeviceAuditSettings() {
		String sourceMethod = "getDeviceAuditSetting";
		Properties deviceAuditProperties = new Properties();
		try {
			// Selects the device audit module rows for all customers, one row per customer.
			Criteria cr = new Criteria(Column.getColumn("AuditSetting",
					"MODULE_ID"), AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID,
					QueryConstants.EQUAL);
			DataObject deviceAuditSettingsDO = SyMUtil.getPersistence().get("AuditSetting",
					cr);
			if (!deviceAuditSettingsDO.isEmpty()) {
				Iterator iterator = deviceAuditSettingsDO.getRows("AuditSetting");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					// Unboxing the cast Boolean means a null IS_REPORT_ENABLED throws
					// NullPointerException, which the outer catch turns into a partial result.
					if ((Boolean) row.get("IS_REPORT_ENABLED")) {
						// Maps customer id to the retention in days. For example, an enabled row
						// with DAYS_TO_MAINTAIN 30 gives customer to 30L. A disabled row always
						// maps to 1L whatever its stored days.
						deviceAuditProperties.put((Long) row.get("CUSTOMER_ID"),
								Long.parseLong(row.get("DAYS_TO_MAINTAIN").toString()));
					} else {
						deviceAuditProperties.put((Long) row.get("CUSTOMER_ID"), 1L);
					}
				}
			}
		} catch (Exception e) {
			// On failure the caller still gets the Properties filled so far, which may be empty.
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
		}
		return deviceAuditProperties;
	}

	/**
	 * This method returns audit settings for the Customer ID
	 */
	public HashMap<String, Object> getDeviceAuditSetting(Long customerID) {
		String sourceMethod = "getDeviceAuditSetting";
		// Starting at 0 makes the default device-type fill below run whenever no mapping row is
		// found.
		Long selectedDeviceTypes = 0l;
		// These defaults are returned unchanged when the customer has no AuditSetting row.
		// auditType is never overwritten from the database.
		HashMap<String, Object> deviceAuditWrapperBean = new HashMap<String, Object>();
		deviceAuditWrapperBean.put("customerID", customerID);
		deviceAuditWrapperBean.put("isReportEnabled", true);
		deviceAuditWrapperBean.put("auditType", 1);
		deviceAuditWrapperBean.put("daysToRetain", 90);
		deviceAuditWrapperBean.put("dataCollectionInterval", 24);
		deviceAuditWrapperBean.put("unitOfTime", "hours");

		List<Long> selectedDeviceTypeList = new ArrayList<Long>();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AuditSetting"));
			// A left join so that a setting without an AuditSettingToSDT mapping still comes back.
			selectQuery.addJoin(new Join("AuditSetting",
					"AuditSettingToSDT", new String[] { "AUDIT_SETTING_ID" },
					new String[] { "AUDIT_SETTING_ID" }, Join.LEFT_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("AuditSetting",
					"MODULE_ID"), AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID,
					QueryConstants.EQUAL);
			criteria = criteria.and(
					new Criteria(new Column("AuditSetting", "CUSTOMER_ID"),
							customerID, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("AuditSetting", "*"));
			selectQuery.addSelectColumn(Column.getColumn("AuditSettingToSDT", "*"));
			DataObject deviceAuditSettingsDO = SyMUtil.getPersistence().get(selectQuery);
			if (!deviceAuditSettingsDO.isEmpty()) {
				// Module and customer criteria are expected to match one setting, and only the
				// first row is read.
				Row row = deviceAuditSettingsDO.getFirstRow("AuditSetting");
				deviceAuditWrapperBean.put("customerID", row.get("CUSTOMER_ID"));
				deviceAuditWrapperBean.put("isReportEnabled",
						row.get("IS_REPORT_ENABLED"));
				deviceAuditWrapperBean.put("dataCollectionInterval",
						row.get("DATA_COLLECTION_INTERVAL"));
				deviceAuditWrapperBean.put("daysToRetain",
						row.get("DAYS_TO_MAINTAIN"));
				deviceAuditWrapperBean.put("unitOfTime",
						row.get("UNIT_OF_TIME").toString());
				// The mapping table is present only when the left join matched a row.
				if (deviceAuditSettingsDO.containsTable("AuditSettingToSDT")) {
					Row deviceAuditRow = deviceAuditSettingsDO.getRow("AuditSettingToSDT");
					selectedDeviceTypes = Long.parseLong(
							deviceAuditRow.get("SELECTED_DEVICE_TYPES").toString());
				}
			}
			// When no positive value was stored, the ids of the default supported device types are
			// summed. For example, defaults 1, 2 and 4 give 7.
			if (selectedDeviceTypes < 1l) {
				selectedDeviceTypeList = new AuditDataProvider().fillDefaultSupportedDeviceTypes();
				for (Long deviceTypeId : selectedDeviceTypeList) {
					selectedDeviceTypes = selectedDeviceTypes + deviceTypeId;
				}
			}
			// This key is added only on success. After an exception the map holds the defaults or
			// the partly copied row, with no selectedDeviceTypes entry.
			deviceAuditWrapperBean.put("selectedDeviceTypes", selectedDeviceTypes);
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
		}
		return deviceAuditWrapperBean;
	}

	/**
	 * Returns one map per device instance, filtered by customer, supported type and search
	 * options, reduced to the lowest instance id per vendor, product, serial and type, and paged
	 * by start and limit.
	 */
	@Override
	public List<HashMap<String, Object>> getDiscoveredDeviceInstancePaths(Long supportedDeviceID, Long customerID,
			String start, String limit, HashMap<String, String> searchOptions) {
		String sourceMethod = "getDiscoveredDeviceInstancePaths";
		DataSet ds = null;
		Connection con = null;
		// Accumulates result maps. It is returned even after an exception, holding whatever rows
		// were read.
		List<HashMap<String, Object>> whiteListDeviceBeans = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> whiteListDeviceBean = null;
		Criteria criteria = null;
		Criteria searchCriteria = null;
		try {
			final Column vendorIDColumn = Column.getColumn("DeviceInstanceDetails",
					"VENDOR_ID");
			final Column productIDColumn = Column.getColumn("DeviceInstanceDetails",
					"PRODUCT_ID");
			final Column serialNumberColumn = Column.getColumn("DeviceInstanceDetails",
					"SERIAL_NUMBER");
			final Column deviceTypeColumn = Column.getColumn("DeviceInstanceDetails",
					"DEVICE_TYPE_ID");
			final Column deviceInstColumn = Column.getColumn("DeviceInstanceDetails",
					"DEVICE_INSTANCE_ID");

			// Lowest device instance id per vendor, product, serial number and device type
			final SelectQuery subQuery = new SelectQueryImpl(
					Table.getTable("DeviceInstanceDetails"));
			final Column diiMinCol = deviceInstColumn.minimum();
			diiMinCol.setColumnAlias("UNIQUE_DII");
			subQuery.addSelectColumn(diiMinCol);
			final List grpList = new ArrayList();
			grpList.add(vendorIDColumn);
			grpList.add(productIDColumn);
			grpList.add(serialNumberColumn);
			grpList.add(deviceTypeColumn);
			final GroupByClause groupFileBy = new GroupByClause(grpList);
			subQuery.setGroupByClause(groupFileBy);
			// Wraps the grouped subquery so it can be the right-hand operand of the IN criteria
			// built below.
			final DerivedColumn deviceInstanceDetailsCol = new DerivedColumn("DEVICE_INSTANCE_ID", subQuery);

			RelationalAPI relAPI = RelationalAPI.getInstance();
			// The connection and dataset opened here are both closed in the finally block.
			con = relAPI.getConnection();

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceInstance"));
			// The inner joins drop any instance lacking a DeviceTypes or SupportedDeviceTypes
			// match.
			selectQuery.addJoin(new Join("DeviceInstance", "DeviceInstanceDetails",
					new String[] { "DEVICE_INSTANCE_ID" }, new String[] { "DEVICE_INSTANCE_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceTypes",
					new String[] { "DEVICE_TYPE_ID" }, new String[] { "DEVICE_TYPE_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DeviceTypes",
					"SupportedDeviceTypes", new String[] { "DEVICE_TYPE_ID" },
					new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));

			// Left joins keep instances without vendor or product names. Those nulls become
			// placeholder text when the rows are read.
			selectQuery.addJoin(new Join("DeviceInstanceDetails",
					"DeviceVendorDetails", new String[] { "VENDOR_ID" },
					new String[] { "VENDOR_ID" }, Join.LEFT_JOIN));

			// A product is matched on the vendor and product id pair, not on the product id alone.
			selectQuery.addJoin(new Join("DeviceInstanceDetails",
					"DeviceProductDetails",
					new String[] { "VENDOR_ID", "PRODUCT_ID" },
					new String[] { "VENDOR_ID", "PRODUCT_ID" },
					Join.LEFT_JOIN));

			// A customer id of 0 or below applies no customer filter. A null customerID throws on
			// unboxing, and the result is an empty list.
			if (customerID > 0l) {
				criteria = new Criteria(
						Column.getColumn("DeviceInstanceDetails",
								"CUSTOMER_ID"),
						customerID, QueryConstants.EQUAL);
			}
			// A null, zero or negative supported id skips the supported-type filter.
			if (supportedDeviceID != null && supportedDeviceID > 0l) {
				if (criteria == null) {
					criteria = new Criteria(
							Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"),
							supportedDeviceID, QueryConstants.EQUAL);
				} else {
					criteria = criteria.and(new Criteria(
							Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"),
							supportedDeviceID, QueryConstants.EQUAL));
				}
			}

			// Each recognised key, compared ignoring case, adds a CONTAINS criteria and all of
			// them are ANDed. Unknown keys are ignored. When a key repeats in spirit under
			// different casing, both filters apply.
			if (searchOptions != null && !searchOptions.isEmpty()) {
				for (final Map.Entry<String, String> set : searchOptions.entrySet()) {
					if (set.getKey().equalsIgnoreCase("vendorName")) {
						if (searchCriteria == null) {
							searchCriteria = new Criteria(Column.getColumn("DeviceVendorDetails",
									"VENDOR_NAME"), set.getValue(),
									QueryConstants.CONTAINS, false);
							continue;
						} else {
							searchCriteria = searchCriteria.and(new Criteria(
									Column.getColumn("DeviceVendorDetails",
											"VENDOR_NAME"), set.getValue(),
											QueryConstants.CONTAINS, false));
							continue;
						}
					} else if (set.getKey().equalsIgnoreCase("customDeviceName")) {
						if (searchCriteria == null) {
							searchCriteria = new Criteria(
									Column.getColumn("DeviceInstance", "CUSTOM_DEVICE_NAME"),
									set.getValue(), QueryConstants.CONTAINS, false);
							continue;
						} else {
							searchCriteria = searchCriteria
									.and(new Criteria(Column.getColumn("DeviceInstance",
											"CUSTOM_DEVICE_NAME"), set.getValue(),
											QueryConstants.CONTAINS, false));
							continue;
						}
					} else if (set.getKey().equalsIgnoreCase("vendorHexID")) {
						if (searchCriteria == null) {
							searchCriteria = new Criteria(
									Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"),
									set.getValue(), QueryConstants.CONTAINS, false);
							continue;
						} else {
							searchCriteria = searchCriteria
									.and(new Criteria(Column.getColumn("DeviceInstance",
											"VENDOR_HEX_ID"), set.getValue(),
											QueryConstants.CONTAINS, false));
							continue;
						}
					} else if (set.getKey().equalsIgnoreCase("productHexID")) {
						if (searchCriteria == null) {
							searchCriteria = new Criteria(
									Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"),
									set.getValue(), QueryConstants.CONTAINS, false);
							continue;
						} else {
							searchCriteria = searchCriteria
									.and(new Criteria(Column.getColumn("DeviceInstance",
											"PRODUCT_HEX_ID"), set.getValue(),
											QueryConstants.CONTAINS, false));
							continue;
						}
					} else if (set.getKey().equalsIgnoreCase("serialNumber")) {
						if (searchCriteria == null) {
							searchCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails",
									"SERIAL_NUMBER"), set.getValue(),
									QueryConstants.CONTAINS, false);
						} else {
							searchCriteria = searchCriteria
									.and(new Criteria(Column.getColumn("DeviceInstanceDetails",
											"SERIAL_NUMBER"), set.getValue(),
											QueryConstants.CONTAINS, false));
						}
					}
				}
			}

			// Each branch adds the lowest-instance-id IN restriction to whatever criteria exist.
			// When there is no customer, supported-type or search filter, no criteria is set at
			// all, so that restriction is not applied either.
			if (criteria != null && searchCriteria != null) {
				criteria = criteria.and(searchCriteria);
				criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails",
						"DEVICE_INSTANCE_ID"), deviceInstanceDetailsCol, QueryConstants.IN));
				selectQuery.setCriteria(criteria);
			} else if (criteria != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails",
						"DEVICE_INSTANCE_ID"), deviceInstanceDetailsCol, QueryConstants.IN));
				selectQuery.setCriteria(criteria);
			}else if(searchCriteria != null){
				 searchCriteria = searchCriteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails",
							"DEVICE_INSTANCE_ID"), deviceInstanceDetailsCol, QueryConstants.IN));
					selectQuery.setCriteria(searchCriteria);
			}
			selectQuery.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_I18N"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "CUSTOM_DEVICE_NAME"));
			selectQuery.addSelectColumn(
					Column.getColumn("DeviceInstanceDetails", "PARENT_DEVICE_INSTANCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "SERIAL_NUMBER"));	
			selectQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails","VENDOR_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails","PRODUCT_NAME"));
			// Rows are sorted by device instance id, and by default only the first 500 rows are
			// fetched.
			final SortColumn sortCol = new SortColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), true);
			selectQuery.addSortColumn(sortCol, 0);
			selectQuery.setRange(new Range(0, 500));

			// Both strings must be present and parse to non-negative ints to replace the default
			// range. For example, start "20" and limit "10" give Range(20, 10). A non-numeric
			// value throws NumberFormatException, and the result is an empty list.
			if (start != null && limit != null && (Integer.parseInt(start) >= 0 && Integer.parseInt(limit) >= 0)) {
				selectQuery.setRange(new Range(Integer.parseInt(start), Integer.parseInt(limit)));
			}
			// Grouping by every selected column collapses identical rows produced by the joins
			// into one.
			GroupByClause groupByClause = new GroupByClause(selectQuery.getSelectColumns());
			selectQuery.setGroupByClause(groupByClause);
			ds = relAPI.executeQuery(selectQuery, con);
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
			while (ds.next()) {
				// A converted value of "0000" is shown as "--". Other values are upper-cased. The
				// product id below follows the same rule.
				String vendorHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(ds.getValue("VENDOR_ID").toString()));
				vendorHexID = vendorHexID.equals("0000")?"--":vendorHexID.toUpperCase();
				String productHexID = deviceAuditUtil
						.ConvertLongToHex(Long.valueOf(ds.getValue("PRODUCT_ID").toString()));
				productHexID = productHexID.equals("0000")?"--":productHexID.toUpperCase();
				whiteListDeviceBean = new HashMap<String, Object>();
				whiteListDeviceBean.put("supportedDeviceID",
						Long.parseLong(ds.getValue("SUPPORTED_ID").toString()));
				whiteListDeviceBean.put("deviceInstanceID",
						Long.parseLong(ds.getValue("DEVICE_INSTANCE_ID").toString()));
				whiteListDeviceBean.put("deviceInstancePath",
						ds.getValue("DEVICE_INSTANCE_PATH").toString());
				// CLASS_I18N holds a message key, resolved here with no arguments.
				whiteListDeviceBean.put("deviceName",
						I18N.getMsg(ds.getValue("CLASS_I18N").toString(), new Object[0]));
				whiteListDeviceBean.put("customDeviceName",
						ds.getValue("CUSTOM_DEVICE_NAME") != null
								? ds.getValue("CUSTOM_DEVICE_NAME").toString()
								: "");
				// Every entry built here carries agentData TRUE.
				whiteListDeviceBean.put("agentData", Boolean.TRUE);
				// Holds the raw PARENT_DEVICE_INSTANCE_ID value under this key, without
				// conversion.
				whiteListDeviceBean.put("parentDeviceInstancePath",
						ds.getValue("PARENT_DEVICE_INSTANCE_ID"));
				whiteListDeviceBean.put("vendorHexID", vendorHexID);
				whiteListDeviceBean.put("productHexID", productHexID);
				// A null serial number becomes an empty string. A null vendor or product name
				// becomes fixed placeholder text.
				whiteListDeviceBean.put("serialNumber", ds.getValue("SERIAL_NUMBER")!=null?ds.getValue("SERIAL_NUMBER").toString().toUpperCase() : "");
				whiteListDeviceBean.put("vendorName", ds.getValue("VENDOR_NAME")!=null?ds.getValue("VENDOR_NAME") : "VendorName Not Available");
				whiteListDeviceBean.put("productName", ds.getValue("PRODUCT_NAME")!=null?ds.getValue("PRODUCT_NAME") : "Product Name Not Available");
				whiteListDeviceBeans.add(whiteListDeviceBean);
			}
		} catch (Exception ex) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
		} finally {
			// The dataset is closed before its connection. A failure while closing is only logged
			// and does not change the returned list.
			try {
				if (ds != null) {
					ds.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
			}
		}
		return whiteListDeviceBeans;
	}

	/**
	 * Returns DeviceAuditEventsMail rows with IS_MAIL_SENT 0 and DB_UPDATED_TIME within the last
	 * six hours, 6*60*60*1000 = 21,600,000 ms back from now. Returns null if the query throws.
	 */
	public DataObject getBlockedDeviceMails() {
		String sourceMethod = "getBlockedDeviceMails";
		DataObject dataObject = null;
		try {
			Criteria cr = new Criteria(Column.getColumn("DeviceAuditEventsMail",
					"IS_MAIL_SENT"), 0, QueryConstants.EQUAL);
			cr = cr.and(new Criteria(Column.getColumn("DeviceAuditEventsMail",
					"DB_UPDATED_TIME"),
					(System.currentTimeMillis() - (6 * 60 * 60 * 1000l)), QueryConstants.GREATER_EQUAL));
			dataObject = SyMUtil.getPersistence().get("DeviceAuditEventsMail", cr);
		} catch (Exception ex) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
		}
		return dataObject;
	}
}
