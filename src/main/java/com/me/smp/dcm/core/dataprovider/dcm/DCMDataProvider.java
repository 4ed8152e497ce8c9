package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Lists supported device types with optional usage counts and bus types, and searches user
 * resources for the policy screens.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {
  private static final String SOURCE_CLASS = "DCMDataProvider";
  private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

  @Override
  public List<HashMap<String, Object>> getSupportedDevices(Boolean inclCount) throws SQLException {
		return getSupportedDevices(inclCount, 0);
  }

  @Override
  public List<HashMap<String, Object>> getSupportedDevices(Boolean inclCount, int platFormId) throws SQLException {
		return getSupportedDevices(inclCount, platFormId, 0);
  }


  /**
   * A platformId or priority of 0 or less applies no filter for that value. Rows come back in
   * ascending priority order.
   */
  @Override
  public List<HashMap<String, Object>> getSupportedDevices(Boolean inclCount, int platFormId, int priority) throws SQLException {
  	String sourceMethod="getSupportedDevices";
		DataSet ds = null;
		Connection con = null;
		List<HashMap<String, Object>> supportedDeviceList = new ArrayList<>();
		String countColAlias = "DEVICE_OCCURENCE_COUNT";
		String derivedQueryName = "CountSubQuery";
		HashMap<String, Object> device = null;
		Criteria criteria = null;

		try {

				List<HashMap<String, Object>> busTypesBeans = getBusTypes();
				List<HashMap<String, Object>> outputBeans = null;

				RelationalAPI relAPI = RelationalAPI.getInstance();
				con = relAPI.getConnection();

				String baseTableName = "SupportedDeviceTypes";
				SelectQuery sq = new SelectQueryImpl(Table.getTable(baseTableName));

				sq.addJoin(new Join(baseTableName, "DeviceTypes", new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
				if (platFormId > 0) {
					sq.addJoin(new Join(baseTableName, "DeviceTypesToPlatformRel", new String[]{"SUPPORTED_ID"}, new String[]{"SUPPORTED_DEVICETYPE_ID"}, Join.INNER_JOIN));
						criteria = new Criteria(Column.getColumn("DeviceTypesToPlatformRel", "PLATFORM_ID"), platFormId, 0);

				}

				if (priority > 0) {
					if (criteria != null) {
							criteria = criteria.and(new Criteria(Column.getColumn("SupportedDeviceTypes", "PRIORITY"), priority, 0));
					} else {
							criteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "PRIORITY"), priority, 0);
					}
				}

				if (criteria != null) {
						sq.setCriteria(criteria);
				}

				sq.addSelectColumn(new Column(baseTableName, "SUPPORTED_ID"));
				sq.addSelectColumn(new Column(baseTableName, "DEVICE_TYPE_ID"));
				sq.addSelectColumn(new Column("DeviceTypes", "CLASS_I18N"));
				sq.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "PRIORITY"));

				sq.addSortColumn(new SortColumn("SupportedDeviceTypes", "PRIORITY", true));

				// Counts the device instances recorded per device type.
				if (inclCount) {

						SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceInstanceDetails"));

						Column deviceTypeCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID");
						Column devicedetailCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID");
						Column deviceOccurenceCol = devicedetailCol.count();
						deviceOccurenceCol.setColumnAlias(countColAlias);
						deviceOccurenceCol.setColumnName(countColAlias);

						selectQuery.addSelectColumn(deviceTypeCol);
						selectQuery.addSelectColumn(deviceOccurenceCol);

						List grpList = new ArrayList();
						grpList.add(deviceTypeCol);
						GroupByClause groupFileBy = new GroupByClause(grpList);

						selectQuery.setGroupByClause(groupFileBy);

						DerivedTable derivedTable = new DerivedTable(derivedQueryName, selectQuery);

						// The count subquery is LEFT joined so device types with no instances
						// still appear, with a null count that becomes 0 below.
						sq.addJoin(new Join(Table.getTable("DeviceTypes"), derivedTable, new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.LEFT_JOIN));
						sq.addSelectColumn(Column.getColumn(derivedQueryName, countColAlias, countColAlias));

				}

				ds = relAPI.executeQuery(sq, con);

				while (ds.next()) {

						device = new HashMap();
						device.put("deviceID", Long.parseLong(ds.getValue("DEVICE_TYPE_ID").toString()));
						device.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_ID").toString()));
						if (inclCount) {
						// A type with no matching instances gets 0, never null.
						device.put("deviceCount", ds.getValue(countColAlias) != null ? Long.parseLong(ds.getValue(countColAlias).toString()) : 0L );
						}
						device.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString()));
						device.put("priority", (Integer) ds.getValue("PRIORITY"));
						device.put("statusCode", new Integer(4));

						if (busTypesBeans.size() > 0) {

								outputBeans = new ArrayList<>();
								for (HashMap<String, Object> supportedDeviceBusTypesBean : busTypesBeans) {

										// The device's ID is a Long, so a bean whose
										// supportedDeviceID holds an Integer or String never
										// matches here.
										if (Objects.equals(supportedDeviceBusTypesBean.get("supportedDeviceID"), device.get("supportedDeviceID"))) {

												outputBeans.add(supportedDeviceBusTypesBean);

										}

								}

								// When there are no bus types at all, the key is left out rather
								// than set to an empty list.
								device.put("busTypesBeans", outputBeans);
						}
						supportedDeviceList.add(device);
				}

				// Only the unfiltered list is cached, so a filtered call never replaces it. A
				// negative platform or priority applies no filter but is not cached either.
				if (platFormId == 0 && priority == 0) {
						ApiFactoryProvider.getCacheAccessAPI().putCache("SDCT", supportedDeviceList, 2);
				}
				ds.close();

	}
	catch (Exception e) {
			SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
	}
	finally {
			try {
					if (con != null) {
							con.close();
					}
					if (ds != null) {
							ds.close();
					}
			}
			catch (Exception e) {
					SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
			}

	}
	return supportedDeviceList;
}


  @Override
  public List<HashMap<String, Object>> getSupportedDevicesAudit(Boolean inclCount, Boolean isBlocked, Boolean isUnique) throws SQLException {
		String sourceMethod="getSupportedDevicesAudit";
		DataSet ds = null;
		Connection con = null;
		List<HashMap<String, Object>> supportedDeviceList = new ArrayList<>();
		String countColAlias = "DEVICE_OCCURENCE_COUNT";
		String derivedQueryName = "CountSubQuery";
		HashMap<String, Object> device = null;

		try {

				Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
				List<HashMap<String, Object>> busTypesBeans = getBusTypes();
				List<HashMap<String, Object>> outputBeans = null;

				RelationalAPI relAPI = RelationalAPI.getInstance();
				con = relAPI.getConnection();

				String baseTableName = "SupportedDeviceTypes";
				SelectQuery sq = new SelectQueryImpl(Table.getTable(baseTableName));

				sq.addJoin(new Join(baseTableName, "DeviceTypes", new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
				sq.addSelectColumn(new Column(baseTableName, "SUPPORTED_ID"));
				sq.addSelectColumn(new Column(baseTableName, "DEVICE_TYPE_ID"));
				sq.addSelectColumn(new Column("DeviceTypes", "CLASS_I18N"));
				sq.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "PRIORITY"));

				sq.addSortColumn(new SortColumn("SupportedDeviceTypes", "PRIORITY", true));

				if (inclCount) {

						SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
						selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails", new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, Join.INNER_JOIN));
						selectQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

						Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);

						// Without isBlocked, every audit event type is counted.
						if (isBlocked) {
								criteria = criteria.and(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), 1, 0));
						}

						selectQuery.setCriteria(criteria);
						// Login scoping applies to the count subquery only, so every supported
						// type is listed and only the counts are limited to visible computers.
						selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginId);
						selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);

						Column deviceTypeCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID");
						Column devicedetailCol = Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID");
						Column deviceOccurenceCol = devicedetailCol.count();

						// With isUnique, the count is of distinct device instances, not events.
						// One device with 3 audit events under a type counts 3 normally and 1
						// here.
						if (isUnique) {

								devicedetailCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID");
								deviceOccurenceCol = devicedetailCol.distinct().count();

						}

						// The alias is set after the count column is chosen so both variants carry
						// the name the outer select reads.
						deviceOccurenceCol.setColumnAlias(countColAlias);
						deviceOccurenceCol.setColumnName(countColAlias);

						selectQuery.addSelectColumn(deviceTypeCol);
						selectQuery.addSelectColumn(deviceOccurenceCol);

						List grpList = new ArrayList();
						grpList.add(deviceTypeCol);
						GroupByClause groupFileBy = new GroupByClause(grpList);

						selectQuery.setGroupByClause(groupFileBy);

						DerivedTable derivedTable = new DerivedTable(derivedQueryName, selectQuery);

						sq.addJoin(new Join(Table.getTable("DeviceTypes"), derivedTable, new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.LEFT_JOIN));
						sq.addSelectColumn(Column.getColumn(derivedQueryName, countColAlias, countColAlias));

				}

				ds = relAPI.executeQuery(sq, con);

				while (ds.next()) {

						device = new HashMap();
						device.put("deviceID", Long.parseLong(ds.getValue("DEVICE_TYPE_ID").toString()));
						device.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_ID").toString()));
						if (inclCount) {
						device.put("deviceCount", ds.getValue(countColAlias) != null ? Long.parseLong(ds.getValue(countColAlias).toString()) : 0L );
						}
						device.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString()));
						device.put("priority", (Integer) ds.getValue("PRIORITY"));
						device.put("statusCode", new Integer(4));

						if (busTypesBeans.size() > 0) {

								outputBeans = new ArrayList<>();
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

		}
		catch (Exception e) {
					SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
			}
		finally {
			try {
					if (con != null) {
							con.close();
					}
					if (ds != null) {
							ds.close();
					}
			}
			catch (Exception e) {
			}
		}
		return supportedDeviceList;
	}

  @Override
  public List<HashMap<String, Object>> getUsersAlternate(String userStr, String start, String limit, Boolean smart, String viewType) {
		String sourceMethod="getUsersAlternate";
		List<HashMap<String, Object>> users = new ArrayList<>();
		try {

				Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();

				// A customer ID of 0 or less uses domain names from the policy provider instead of
				// the customer's domains.
				List domains = (customerId > 0) ? configHandlerCore.getDomainNetBIOSNames(customerId) : new SMPPolicyDataProvider().getDomainNames();
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));

				// In smart mode only users with file or device audit records are listed. Any other
				// viewType adds no join and lists all users.
				if (smart && viewType != null && !viewType.isEmpty()) {
						if (viewType.equalsIgnoreCase("file")) {

								selectQuery.addJoin(new Join("Resource", "FileAuditToUserResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));

						}
						else if (viewType.equalsIgnoreCase("device")) {
								selectQuery.addJoin(new Join("Resource", "DeviceAuditToUserResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
						}
				}

				Criteria criteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 2, 0);//NO I18N
				criteria = criteria.and(new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domains.toArray(), 8));
				criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, 0));
				// A null or blank search string adds no name filter.
				if (userStr != null && !userStr.trim().isEmpty()) {
						criteria = criteria.and(new Criteria(new Column("Resource", "NAME"), userStr, 12, false));
				}
				selectQuery.setCriteria(criteria);

				List<Column> selectColumns = new ArrayList();

				selectColumns.add(new Column("Resource", "RESOURCE_ID"));//NO I18N
				selectColumns.add(new Column("Resource", "NAME"));//NO I18N
				selectQuery.addSelectColumns(selectColumns);
				// The audit join yields one row per audit record, so grouping on ID and name
				// returns each user once.
				GroupByClause groupByClause= new GroupByClause(selectColumns);
				selectQuery.setGroupByClause(groupByClause);

				selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));//NO I18N
				// Without both start and limit, the default range of 0 and 5 is used. Passing only
				// one of them has no effect.
				selectQuery.setRange(new Range(0,5));
				if (start != null && limit != null) {
						selectQuery.setRange(new Range(Integer.parseInt(start),Integer.parseInt(limit)));
				}
				DataObject domainDO = SyMUtil.getPersistence().get(selectQuery);

				if (!domainDO.isEmpty()) {

						Iterator i = domainDO.getRows("Resource");//NO I18N
						while (i.hasNext()) {
								HashMap<String, Object> userNameBean = new HashMap();
								Row r = (Row) i.next();
								userNameBean.put("resourceID", (Long) r.get("RESOURCE_ID"));//NO I18N
								userNameBean.put("userName", r.get("NAME").toString());//NO I18N
								users.add(userNameBean);
						}
				}

		}
		catch (Exception e) {
					SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
			}

		return users;

	}

}
