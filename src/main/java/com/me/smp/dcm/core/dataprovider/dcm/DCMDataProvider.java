package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.credential.core.CredentialDAOUtilCore;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.common.metracking.METrackerSMPService;
import com.me.smp.dcm.api.v1.model.CredentialsBean;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.constant.FileAuditOperationTypes;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditUtil;
import com.me.smp.dcm.core.util.DCMSyMUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Has no instance fields, only the two static constants below. Every method works from its
 * arguments, the database and framework singletons such as CustomerInfoUtil, RelationalAPI and
 * ApiFactoryProvider, so instances can be created freely and share nothing. Most public methods
 * catch and log their own errors and return null, empty or partial results. Those that declare a
 * checked exception log it and rethrow it.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {
  /**
   * Class label passed to SyMLogger by the first three query methods. Later methods pass the
   * literal "DCMDataProvider" or DCMDataProvider.class.getSimpleName(), which give the same text
   * in the log.
   */
  private static final String SOURCE_CLASS = "DCMDataProvider";
  /**
   * Every log call in the class writes through this one java.util.logging logger named DCMLogger,
   * either directly or through SyMLogger helpers. Its configured level therefore controls the
   * debug SQL dumps as well as the error traces.
   */
  private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

  /**
   * Shortcut for the platform-independent, all-priority list. Passing 0 for both filters means the
   * full list is also written to the cache under the key SDCT by the three-argument overload.
   */
  @Override
  public List<HashMap<String, Object>> getSupportedDevices(Boolean inclCount) throws SQLException {
		return getSupportedDevices(inclCount, 0);
  }

  /**
   * Adds priority 0, which the three-argument overload treats as no priority filter. A positive
   * platFormId still narrows the list and keeps it out of the cache.
   */
  @Override
  public List<HashMap<String, Object>> getSupportedDevices(Boolean inclCount, int platFormId) throws SQLException {
		return getSupportedDevices(inclCount, platFormId, 0);
  }


  /**
   * Lists supported device types, one HashMap per SupportedDeviceTypes row, ordered on PRIORITY. A
   * positive platFormId keeps only types mapped to that platform and a positive priority keeps
   * only that priority; zero or negative values skip the filter. With inclCount each bean also
   * carries how many DeviceInstanceDetails rows exist for the type. Each bean gets the matching
   * bus-type beans from getBusTypes and a starting statusCode of 4. SQLException is logged and
   * rethrown; any other exception is logged and the rows built so far are returned.
   */
  @Override
  public List<HashMap<String, Object>> getSupportedDevices(Boolean inclCount, int platFormId, int priority) throws SQLException {
  	String sourceMethod="getSupportedDevices";
		DataSet ds = null;
		Connection con = null;
		List<HashMap<String, Object>> supportedDeviceList = new ArrayList<>();
		// These two names tie the count sub-query to the outer query. The derived table is called
		// CountSubQuery and its count column DEVICE_OCCURENCE_COUNT, and the row loop reads the
		// count back by the same alias.
		String countColAlias = "DEVICE_OCCURENCE_COUNT";
		String derivedQueryName = "CountSubQuery";
		HashMap<String, Object> device = null;
		Criteria criteria = null;

		try {

				// Bus types are loaded once, on their own connection, before the main query and
				// then matched to each device row in memory rather than by a join. A device with
				// several bus types therefore still yields exactly one bean.
				List<HashMap<String, Object>> busTypesBeans = getBusTypes();
				List<HashMap<String, Object>> outputBeans = null;

				// The connection is opened by hand because the query runs through
				// RelationalAPI.executeQuery as a raw DataSet. On the error paths the finally
				// block is the only place it is released.
				RelationalAPI relAPI = RelationalAPI.getInstance();
				con = relAPI.getConnection();

				String baseTableName = "SupportedDeviceTypes";
				SelectQuery sq = new SelectQueryImpl(Table.getTable(baseTableName));

				// The inner join to DeviceTypes supplies CLASS_I18N for the display name. A
				// SupportedDeviceTypes row whose DEVICE_TYPE_ID has no DeviceTypes row is left out
				// of the result.
				sq.addJoin(new Join(baseTableName, "DeviceTypes", new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
				// Platform filtering goes through DeviceTypesToPlatformRel keyed by SUPPORTED_ID,
				// so only types with a mapping row for platFormId survive. For example, platFormId
				// 2 drops every type mapped only to platform 1.
				if (platFormId > 0) {
					sq.addJoin(new Join(baseTableName, "DeviceTypesToPlatformRel", new String[]{"SUPPORTED_ID"}, new String[]{"SUPPORTED_DEVICETYPE_ID"}, Join.INNER_JOIN));
						criteria = new Criteria(Column.getColumn("DeviceTypesToPlatformRel", "PLATFORM_ID"), platFormId, QueryConstants.EQUAL);

				}

				// Priority is combined with the platform criterion by AND when both are given.
				// Otherwise it becomes the only criterion.
				if (priority > 0) {
					if (criteria != null) {
							criteria = criteria.and(new Criteria(Column.getColumn("SupportedDeviceTypes", "PRIORITY"), priority, QueryConstants.EQUAL));
					} else {
							criteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "PRIORITY"), priority, QueryConstants.EQUAL);
					}
				}

				// Criteria is set only when at least one filter was built. That leaves the query
				// unfiltered for the (0, 0) case, which is also the case that gets cached.
				if (criteria != null) {
						sq.setCriteria(criteria);
				}

				// These four selected columns are the ones the row loop reads by name. Adding or
				// renaming a column here means changing the ds.getValue calls below.
				sq.addSelectColumn(new Column(baseTableName, "SUPPORTED_ID"));
				sq.addSelectColumn(new Column(baseTableName, "DEVICE_TYPE_ID"));
				sq.addSelectColumn(new Column("DeviceTypes", "CLASS_I18N"));
				sq.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "PRIORITY"));

				// Result order comes from PRIORITY alone, and the returned list keeps the order
				// the rows arrive in.
				sq.addSortColumn(new SortColumn("SupportedDeviceTypes", "PRIORITY", true));

				// Count mode joins a grouped sub-query instead of grouping the outer query. The
				// outer select list and ordering therefore stay the same as in the plain case.
				if (inclCount) {

						SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceInstanceDetails"));

						Column deviceTypeCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID");
						Column devicedetailCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID");
						// COUNT over DEVICE_INSTANCE_DETAILS_ID per DEVICE_TYPE_ID. Alias and name
						// are set to the same string so the outer query can address the column as
						// CountSubQuery.DEVICE_OCCURENCE_COUNT and the DataSet can read it back by
						// that name.
						Column deviceOccurenceCol = devicedetailCol.count();
						deviceOccurenceCol.setColumnAlias(countColAlias);
						deviceOccurenceCol.setColumnName(countColAlias);

						selectQuery.addSelectColumn(deviceTypeCol);
						selectQuery.addSelectColumn(deviceOccurenceCol);

						// Grouping on DEVICE_TYPE_ID alone gives one count row per device type.
						// That keeps the outer LEFT JOIN from multiplying device rows.
						List grpList = new ArrayList();
						grpList.add(deviceTypeCol);
						GroupByClause groupFileBy = new GroupByClause(grpList);

						selectQuery.setGroupByClause(groupFileBy);

						DerivedTable derivedTable = new DerivedTable(derivedQueryName, selectQuery);

						// The LEFT JOIN keeps device types that have no instances at all. Their
						// count column comes back null and is turned into 0 in the loop.
						sq.addJoin(new Join(Table.getTable("DeviceTypes"), derivedTable, new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.LEFT_JOIN));
						sq.addSelectColumn(Column.getColumn(derivedQueryName, countColAlias, countColAlias));

				}

				// Runs the assembled query on the connection opened above. The DataSet has to be
				// walked fully before the finally block closes that connection.
				ds = relAPI.executeQuery(sq, con);

				while (ds.next()) {

						device = new HashMap();
						// IDs are read through toString and Long.parseLong, so the bean holds a
						// Long whatever numeric type the driver returns. A null column here throws
						// and ends the loop through the generic catch.
						device.put("deviceID", Long.parseLong(ds.getValue("DEVICE_TYPE_ID").toString()));
						device.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_ID").toString()));
						if (inclCount) {
						// A null count from the LEFT JOIN means no DeviceInstanceDetails rows. For
						// example, a type with no instances gets deviceCount 0L instead of being
						// left out.
						device.put("deviceCount", ds.getValue(countColAlias) != null ? Long.parseLong(ds.getValue(countColAlias).toString()) : 0L );
						}
						// CLASS_I18N holds a message key; I18N.getMsg turns it into the display
						// name stored as deviceName.
						device.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString()));
						// PRIORITY is cast straight to Integer, so the driver must return that
						// column as an Integer.
						device.put("priority", (Integer) ds.getValue("PRIORITY"));
						// Every bean starts with statusCode 4. getDevicePolicy later overwrites it
						// from the policy bitmasks, and addDevicePolicy reads it back when saving.
						device.put("statusCode", new Integer(4));

						// When no bus types exist at all, the busTypesBeans key is never put, so
						// callers must allow it to be missing. When bus types exist but none match
						// this device, the key holds an empty list.
						if (busTypesBeans.size() > 0) {

								outputBeans = new ArrayList<>();
								for (HashMap<String, Object> supportedDeviceBusTypesBean : busTypesBeans) {

										// Objects.equals compares the two Long values by value,
										// not by reference, so matching also works for IDs outside
										// the small-value Long cache.
										if (Objects.equals(supportedDeviceBusTypesBean.get("supportedDeviceID"), device.get("supportedDeviceID"))) {

												outputBeans.add(supportedDeviceBusTypesBean);

										}

								}

								// The bus maps are the same objects held in busTypesBeans. A
								// caller that flips isAllowed on one therefore changes it
								// everywhere that map appears in this result.
								device.put("busTypesBeans", outputBeans);
						}
						supportedDeviceList.add(device);
				}

				// Only the unfiltered list is cached, under key SDCT with 2 as the third argument.
				// It holds whatever inclCount this call used, so a later count-free call replaces
				// a counted list and the reverse.
				if (platFormId == 0 && priority == 0) {
						ApiFactoryProvider.getCacheAccessAPI().putCache("SDCT", supportedDeviceList, 2);
				}
				// The DataSet is closed on the normal path and again in finally. The finally block
				// closes the connection first and then the DataSet.
				ds.close();

	}
	catch (SQLException e) {
			SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
			throw e;
	}
	catch (Exception e) {
			SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
	}
	finally {
			// Cleanup errors are logged but never rethrown, so they cannot replace the list being
			// returned.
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
	// Also returned after a non-SQL failure, so an empty list can mean either that no supported
	// types exist or that the query failed.
	return supportedDeviceList;
}


  /**
   * Same bean shape as getSupportedDevices, but the optional counts come from device audit events
   * instead of device instances and are limited to what the logged-in user may see. It has no
   * platform or priority filter and never writes the cache. isBlocked counts only events with
   * EVENT_TYPE 1; isUnique counts distinct DEVICE_INSTANCE_ID values instead of events. Every
   * exception, SQLException included, is logged and swallowed, so callers get a possibly partial
   * list.
   */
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

				// The login ID is read first because the count sub-query is passed through
				// RBCAQueryProvider for that user before it is grouped.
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

				// The count sub-query is built only on request. Without it the method returns a
				// plain list of supported types with no per-user filtering at all.
				if (inclCount) {

						SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
						// Audit events reach the device type through DeviceInstanceDetails and the
						// machine through ManagedComputer. Both are inner joins, so events without
						// a matching instance or managed machine are not counted.
						selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails", new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, Join.INNER_JOIN));
						selectQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

						// Only events from machines whose MANAGED_STATUS equals 61 are counted.
						Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);

						// isBlocked narrows the count to events with EVENT_TYPE 1; without it
						// every event type is counted.
						if (isBlocked) {
								criteria = criteria.and(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), 1, QueryConstants.EQUAL));
						}

						// Criteria is set before the RBCA and security wrappers run. Both wrappers
						// return a query that replaces selectQuery, so the group-by and select
						// columns below are added to the wrapped query.
						selectQuery.setCriteria(criteria);
						selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginId);
						selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);

						Column deviceTypeCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID");
						Column devicedetailCol = Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID");
						// Default count is one per DEVICEAUDIT_ID row, so a single device plugged
						// in three times counts 3.
						Column deviceOccurenceCol = devicedetailCol.count();

						// isUnique switches to COUNT(DISTINCT DEVICE_INSTANCE_ID). With the same
						// instance ID on all three events, the device plugged in three times then
						// counts 1.
						if (isUnique) {

								devicedetailCol = Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID");
								deviceOccurenceCol = devicedetailCol.distinct().count();

						}

						// Alias and name match so the outer query and the DataSet can both read
						// the count as DEVICE_OCCURENCE_COUNT, as in getSupportedDevices.
						deviceOccurenceCol.setColumnAlias(countColAlias);
						deviceOccurenceCol.setColumnName(countColAlias);

						selectQuery.addSelectColumn(deviceTypeCol);
						selectQuery.addSelectColumn(deviceOccurenceCol);

						List grpList = new ArrayList();
						grpList.add(deviceTypeCol);
						GroupByClause groupFileBy = new GroupByClause(grpList);

						selectQuery.setGroupByClause(groupFileBy);

						DerivedTable derivedTable = new DerivedTable(derivedQueryName, selectQuery);

						// The LEFT JOIN from DeviceTypes keeps types with no visible events. Their
						// null count becomes 0 in the loop.
						sq.addJoin(new Join(Table.getTable("DeviceTypes"), derivedTable, new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.LEFT_JOIN));
						sq.addSelectColumn(Column.getColumn(derivedQueryName, countColAlias, countColAlias));

				}

				ds = relAPI.executeQuery(sq, con);

				while (ds.next()) {

						device = new HashMap();
						device.put("deviceID", Long.parseLong(ds.getValue("DEVICE_TYPE_ID").toString()));
						device.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_ID").toString()));
						if (inclCount) {
						// The count is stored only in count mode. A null count, meaning no
						// matching events for the type, becomes 0L.
						device.put("deviceCount", ds.getValue(countColAlias) != null ? Long.parseLong(ds.getValue(countColAlias).toString()) : 0L );
						}
						device.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString()));
						device.put("priority", (Integer) ds.getValue("PRIORITY"));
						device.put("statusCode", new Integer(4));

						// Bus-type matching works the same as in getSupportedDevices: no key when
						// no bus types exist at all, otherwise a list, possibly empty.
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

  /**
   * Looks up user resources for a name search and returns beans with resourceID and userName,
   * ordered by NAME and paged. Users are limited to RESOURCE_TYPE 2, the current customer and the
   * domain NetBIOS names available to it. With smart set and viewType file or device, only users
   * that appear in file-audit or device-audit user mappings are kept. Any failure, including a
   * non-numeric start or limit, is logged and yields the users gathered so far, usually none.
   */
  @Override
  public List<HashMap<String, Object>> getUsersAlternate(String userStr, String start, String limit, Boolean smart, String viewType) {
		String sourceMethod="getUsersAlternate";
		List<HashMap<String, Object>> users = new ArrayList<>();
		try {

				Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();

				// A positive customer ID takes the customer's domain NetBIOS names from
				// ConfigHandlerCore. Otherwise the names come from
				// SMPPolicyDataProvider.getDomainNames. Either list feeds the IN criterion below.
				List domains = (customerId > 0) ? configHandlerCore.getDomainNetBIOSNames(customerId) : new SMPPolicyDataProvider().getDomainNames();
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));

				// Smart view joins an audit mapping table with an INNER JOIN, which repeats a user
				// once per audit row; the GROUP BY below collapses those repeats. Any viewType
				// other than file or device adds no join.
				if (smart && viewType != null && !viewType.isEmpty()) {
						if (viewType.equalsIgnoreCase("file")) {

								selectQuery.addJoin(new Join("Resource", "FileAuditToUserResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));

						}
						else if (viewType.equalsIgnoreCase("device")) {
								selectQuery.addJoin(new Join("Resource", "DeviceAuditToUserResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
						}
				}

				// RESOURCE_TYPE 2, domain and customer are always applied; only the name filter is
				// optional.
				Criteria criteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL);//NO I18N
				criteria = criteria.and(new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domains.toArray(), QueryConstants.IN));
				criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
				// A null, empty or whitespace-only userStr adds no name filter, so the search
				// returns the first page of all users in scope. When a name is given, the
				// untrimmed userStr is used as the search text.
				if (userStr != null && !userStr.trim().isEmpty()) {
						criteria = criteria.and(new Criteria(new Column("Resource", "NAME"), userStr, QueryConstants.CONTAINS, false));
				}
				selectQuery.setCriteria(criteria);

				// The same two-column list serves both as the SELECT list and as the GROUP BY, so
				// each RESOURCE_ID and NAME pair appears once.
				List<Column> selectColumns = new ArrayList();

				selectColumns.add(new Column("Resource", "RESOURCE_ID"));//NO I18N
				selectColumns.add(new Column("Resource", "NAME"));//NO I18N
				selectQuery.addSelectColumns(selectColumns);
				GroupByClause groupByClause= new GroupByClause(selectColumns);
				selectQuery.setGroupByClause(groupByClause);

				selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));//NO I18N
				// The default page is Range(0, 5). It is replaced only when both start and limit
				// are given, and both must then parse as integers or the whole call falls into the
				// catch.
				selectQuery.setRange(new Range(0,5));
				if (start != null && limit != null) {
						selectQuery.setRange(new Range(Integer.parseInt(start),Integer.parseInt(limit)));
				}
				// The persistence get returns the Resource rows as a DataObject. The audit table
				// joined in smart mode contributes no columns, only the restriction.
				DataObject domainDO = SyMUtil.getPersistence().get(selectQuery);

				if (!domainDO.isEmpty()) {

						Iterator i = domainDO.getRows("Resource");//NO I18N
						while (i.hasNext()) {
								HashMap<String, Object> userNameBean = new HashMap();
								Row r = (Row) i.next();
								// RESOURCE_ID is cast to Long and NAME converted with toString. A
								// null NAME throws and ends the loop through the catch.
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

    /**
     * Searches managed computers for pickers and returns beans with resourceID, resourceName,
     * platformID and friendlyName, ordered by name and paged. Rows must belong to customerID and
     * have MANAGED_STATUS 61, a Computer row whose OS_PLATFORM is in DCP_SUPPORTED_PLATFORM, and a
     * SecurityManagedResource row. computerStr and resourceID optionally narrow the result. Smart
     * mode keeps only machines with file or device audit rows, and a positive login ID applies
     * RBCA filtering. Errors are logged and an empty or partial list is returned.
     */
    public List<HashMap<String, Object>> getManagedComputers(Long resourceID, String computerStr, Long customerID, String startIndex, String limit, Boolean smart, String viewType) {
        String sourceMethod = "getManagedComputers";
        List<HashMap<String, Object>> resourceNameBeans = new ArrayList<HashMap<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            // Status and customer conditions sit in the join condition of an INNER JOIN. That
            // filters the same way a WHERE clause would while leaving the WHERE slot free for the
            // optional filters.
            Criteria joincrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            joincrit = joincrit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false));
            // Because a criteria-based Join is used, the key equality between Resource and
            // ManagedComputer has to be spelled out here alongside the other conditions.
            joincrit = joincrit.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("ManagedComputer", "RESOURCE_ID"), QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", joincrit, Join.INNER_JOIN));
            // The Computer join carries the platform restriction. Machines on unsupported
            // platforms drop out instead of coming back without a platformID.
            Criteria joincriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
            joincriteria = joincriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN));
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", joincriteria, Join.INNER_JOIN));
            // The inner join to SecurityManagedResource keeps only machines that have a row in
            // that table.
            selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Audit joins repeat each machine once per audit row; the GROUP BY over all selected
            // columns removes the repeats. Any other viewType adds no join.
            if (smart && viewType != null && !viewType.isEmpty()) {
                if (viewType.equalsIgnoreCase("file")) {
                    selectQuery.addJoin(new Join("Resource", "FileAuditOperation", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                } else if (viewType.equalsIgnoreCase("device")) {
                    selectQuery.addJoin(new Join("Resource", "DeviceAuditEvents", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                }
            }
            Criteria crit = null;
            // The name filter and the ID filter are built in turn and ANDed together when both
            // apply.
            if (computerStr != null && !computerStr.trim().equalsIgnoreCase("")) {
                if (crit!=null) {      
                    crit=crit.and(new Criteria(new Column("Resource", "NAME"), computerStr, QueryConstants.CONTAINS, false));
                } else {
                    crit=new Criteria(new Column("Resource", "NAME"), computerStr, QueryConstants.CONTAINS, false);
                }
            }
            // Any non-null resourceID of 0 or more filters by ID; -1 or null leaves the ID
            // unrestricted. For example, resourceID 0 yields RESOURCE_ID = 0 rather than no
            // filter.
            if (resourceID != null && resourceID > -1) {
                if(crit!=null) {
                crit=crit.and(new Criteria(new Column("Resource","RESOURCE_ID"),resourceID,QueryConstants.EQUAL));
                } else {
                    crit=new Criteria(new Column("Resource","RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
                }
           }
            selectQuery.setCriteria(crit);
            List<Column> selectCols=new ArrayList<Column>();
            selectCols.add(new Column("Resource", "RESOURCE_ID"));
            selectCols.add(new Column("Resource", "NAME"));
           
            // Computer.RESOURCE_ID and ManagedComputer.RESOURCE_ID get aliases so the three
            // RESOURCE_ID columns stay distinct in the result. The Computer lookup below has to
            // use the same alias.
            selectCols.add(new Column("Computer", "RESOURCE_ID", "Computer.RESOURCE_ID"));
            selectCols.add(new Column("Computer", "OS_PLATFORM"));
            
            selectCols.add(new Column("ManagedComputer", "RESOURCE_ID", "MANAGEDCOMPUTER.RESOURCE_ID"));
            selectCols.add(new Column("ManagedComputer", "FRIENDLY_NAME"));
            selectQuery.addSelectColumns(selectCols);
            // Grouping by every selected column is what removes the duplicates created by the
            // audit joins.
            GroupByClause groupByClause = new GroupByClause(selectCols);
            selectQuery.setGroupByClause(groupByClause);
            selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
            // The default page size is 5. A caller's paging applies only when both values are
            // given and limit exceeds 5. For example, limit "3" still returns Range(0, 5), while
            // start "40" and limit "20" give Range(40, 20).
            selectQuery.setRange(new Range(0, 5));

            if (startIndex != null && limit != null  && Integer.parseInt(limit) > 5) {
                selectQuery.setRange(new Range(Integer.parseInt(startIndex), Integer.parseInt(limit)));
            }

            // RBCA filtering is applied last and only for a positive login ID, so a call without a
            // logged-in user sees every matching machine.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginId);
            }

            DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
            if (!resourceDO.isEmpty()) {
                Iterator i = resourceDO.getRows("Resource");
                // containsTable guards the Computer lookup. When the table is present, every
                // Resource row is expected to have its Computer row because of the INNER JOIN.
                boolean hasComputerTable = resourceDO.containsTable("Computer");
                while (i.hasNext()) {
                    HashMap<String, Object> resourceNameBean = new HashMap<String, Object>();
                    Row r = (Row) i.next();
                    resourceNameBean.put("resourceID", (Long) r.get("RESOURCE_ID"));
                    resourceNameBean.put("resourceName", r.get("NAME").toString());
                   
                    if(hasComputerTable) {
                    // The Computer row is found through the aliased column Computer.RESOURCE_ID,
                    // matching the alias given in the select list.
                    Row computerRow = resourceDO.getRow("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID", "Computer.RESOURCE_ID"), resourceNameBean.get("resourceID"), QueryConstants.EQUAL));
                    resourceNameBean.put("platformID", computerRow.get("OS_PLATFORM"));
                }
                    // The ManagedComputer row for the same machine. friendlyName is an empty
                    // string when FRIENDLY_NAME is null, and the key is absent when no row is
                    // found.
                    Row mcr = resourceDO.getRow("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), r.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    if(mcr!=null) {
                        resourceNameBean.put("friendlyName", (mcr.get("FRIENDLY_NAME") != null ? mcr.get("FRIENDLY_NAME").toString() : ""));
                    }
                    resourceNameBeans.add(resourceNameBean);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }

        return resourceNameBeans;
    }

    /**
     * Loads every DeviceTypeToBusTypeRel row with its SupportedBusTypes name, ordered on
     * SUPPORTED_DEVICETYPE_ID, as beans with busTypeName, devToBusID, supportedDeviceID and
     * isAllowed. isAllowed always starts false here. getDevicePolicy turns it on for buses a
     * policy allows, and addDevicePolicy saves the buses whose flag is true. Errors are logged and
     * the beans read so far are returned, so a failed query gives an empty list.
     */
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
            // The INNER JOIN drops relation rows whose BUSTYPE_ID has no SupportedBusTypes entry,
            // since those would have no name.
            selectQuery.addJoin(new Join("DeviceTypeToBusTypeRel", "SupportedBusTypes", new String[]{"BUSTYPE_ID"}, new String[]{"BUSTYPE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("DeviceTypeToBusTypeRel", "DEVTOBUS_ID"));
            selectQuery.addSelectColumn(new Column("DeviceTypeToBusTypeRel", "SUPPORTED_DEVICETYPE_ID"));
            selectQuery.addSelectColumn(new Column("SupportedBusTypes", "BUSTYPE_NAME"));
            selectQuery.addSortColumn(new SortColumn("DeviceTypeToBusTypeRel", "SUPPORTED_DEVICETYPE_ID", true));
            ds = relAPI.executeQuery(selectQuery, con);

            while (ds.next()) {
                HashMap<String, Object> supportedDeviceBusTypesBean = new HashMap<String, Object>();
                // BUSTYPE_NAME is converted with toString and the IDs are parsed into Long. That
                // matches the Long supportedDeviceID values the device lists compare against with
                // Objects.equals.
                supportedDeviceBusTypesBean.put("busTypeName", ds.getValue("BUSTYPE_NAME").toString());
                supportedDeviceBusTypesBean.put("devToBusID", Long.parseLong(ds.getValue("DEVTOBUS_ID").toString()));
                supportedDeviceBusTypesBean.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_DEVICETYPE_ID").toString()));
                supportedDeviceBusTypesBean.put("isAllowed", Boolean.FALSE);
                supportedDeviceBusTypesBeans.add(supportedDeviceBusTypesBean);
                
            }
            ds.close();
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }finally{try{if(con!=null){con.close();}if(ds!=null){ds.close();}}catch(Exception e){}}
        return supportedDeviceBusTypesBeans;
    }
   /**
    * Lists non-deleted policies that have a DevicePolicy row, optionally of one policyType, as
    * beans with policyID, policyName, status, platformID and wirelessAdapterStatus. status is true
    * only when STATUS equals 2. wirelessAdapterStatus comes from the bitmasks for the supported ID
    * of device type 104: 3 when all its bits are set in DISABLED_DEVICES, else 1 when they are set
    * in ENABLED_DEVICES, else 4. Any exception is logged and rethrown.
    */
   @Override
    public List<HashMap<String, Object>> getAllPolicies(String policyType) throws DataAccessException {
        String sourceMethod = "getAllPolicies";
        List<HashMap<String, Object>> policyBeans = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> policyBean = null;
        Criteria criteria = null;
        try {
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL);
            // A null or blank policyType lists policies of every type.
            if (policyType!=null && !policyType.trim().equalsIgnoreCase("")) {
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            }

            // Looked up once per call, since every policy is tested against the same supported ID.
            Long wirelessNetworkSupportId = getSupportedIdForDeviceId(104l);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            // The inner join to DevicePolicy leaves out policies that have no device-policy row.
            selectQuery.addJoin(new Join("Policy", "DevicePolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "PLATFORM_ID"));

            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DEVICE_POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "DISABLED_DEVICES"));
            selectQuery.addSelectColumn(Column.getColumn("DevicePolicy", "ENABLED_DEVICES"));
            // Both Policy and DevicePolicy rows land in one DataObject. Each policy's DevicePolicy
            // row is found below by POLICY_ID.
            DataObject policyDo = SyMUtil.getPersistence().get(selectQuery);
            if (policyDo != null && !policyDo.isEmpty()) {
                Iterator iterator = policyDo.getRows("Policy");
                while (iterator.hasNext()) {
                    // Reset to 4 for each policy and changed only when one of the bitmask tests
                    // below matches.
                    Integer wirelessAdapterStatus = 4;
                    Row policyRow = (Row) iterator.next();
                    
                    Criteria policyCrit = new Criteria(Column.getColumn("DevicePolicy", "POLICY_ID"), policyRow.get("POLICY_ID"), QueryConstants.EQUAL);
                    Row devicePolicyRow = policyDo.getRow("DevicePolicy", policyCrit);

                    // Bit test: the supported ID counts as set when ANDing it with the mask gives
                    // it back. For example, with supported ID 64, DISABLED_DEVICES 96 gives 96 &
                    // 64 = 64, so the status is 3. With 32 it gives 0, and ENABLED_DEVICES is
                    // tried next.
                    if ((wirelessNetworkSupportId & Long.parseLong(devicePolicyRow.get("DISABLED_DEVICES").toString())) == wirelessNetworkSupportId) {
                        wirelessAdapterStatus = 3;
                    } else if ((wirelessNetworkSupportId & Long.parseLong(devicePolicyRow.get("ENABLED_DEVICES").toString())) == wirelessNetworkSupportId) {
                        wirelessAdapterStatus = 1;
                    }
                    
                    policyBean = new HashMap<String, Object>();
                    policyBean.put("policyID", (Long) policyRow.get("POLICY_ID"));
                    policyBean.put("policyName", (String) policyRow.get("POLICY_NAME"));
                    // STATUS 2 maps to true and every other STATUS value to false.
                    policyBean.put("status", (((Integer) policyRow.get("STATUS")).intValue() == 2) ? Boolean.TRUE : Boolean.FALSE);
                    policyBean.put("platformID", (Integer) policyRow.get("PLATFORM_ID"));
                    policyBean.put("wirelessAdapterStatus", wirelessAdapterStatus);
                    
                    policyBeans.add(policyBean);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
            // Rethrowing the caught Exception compiles because DataAccessException is the only
            // checked exception the try block can throw, and it is the one declared.
            throw e;
        }
        return policyBeans;
    }

    /**
     * Returns SUPPORTED_ID of the first SupportedDeviceTypes row for deviceTypeId, or null when
     * none exists.
     */
    private Long getSupportedIdForDeviceId(Long deviceTypeId) throws DataAccessException{
        Long supportedId = null;
        Criteria criteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"), deviceTypeId, QueryConstants.EQUAL);
        DataObject supportedDO = SyMUtil.getPersistence().get("SupportedDeviceTypes", criteria);
        if(!supportedDO.isEmpty() && supportedDO != null) {
            Row supportedDevicesRow = supportedDO.getFirstRow("SupportedDeviceTypes");
            supportedId = (Long) supportedDevicesRow.get("SUPPORTED_ID");
        }
        return supportedId;
    }

    /**
     * Returns the customer's policies, optionally of one policyType, with POLICY_ID,
     * POLICY_META_FILE, timestamps and IS_DELETED. CREATED_TIME and MODIFIED_TIME are divided by
     * 1000 in the returned DataObject, turning milliseconds into whole seconds. Returns null if
     * the query itself fails; a failure during conversion returns the partly converted DataObject.
     */
    @Override
    public DataObject getPolicyMetaData(String policyType, Long customerID) {
        String sourceMethod = "getPolicyMetaData";
        Criteria criteria = null;
        DataObject policyDo = null;
        try {
            // The customer filter is on PolicyToCustomerRel, so policies with no customer mapping
            // are never returned.
            criteria = new Criteria(new Column("PolicyToCustomerRel","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
            if (policyType!=null && !policyType.trim().equalsIgnoreCase("")) {
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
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
                // Long division truncates, so 5999 ms becomes 5 seconds.
                time = time / 1000L;
                policyRow.set("CREATED_TIME", time);
                time = (Long) policyRow.get("MODIFIED_TIME");
                time = time / 1000L;
                policyRow.set("MODIFIED_TIME", time);
                // updateRow only marks the row changed inside the DataObject. This method never
                // calls persistence update, so the seconds values stay out of the database.
                policyDo.updateRow(policyRow);
            }
        } catch (Exception e) {
          SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDo;
    }
 /**
  * Follows a custom group through its filters and collections and returns the CONFIG_DATA_ID of
  * every CfgDataToCollection row found. Returns an empty list when the group has none or when the
  * query fails.
  */
 @Override
    public List<Long> getCofigIDAssociatedToGroup(Long groupID) {
        String sourceMethod = "getCofigIDAssociatedToGroup";
        List<Long> configID = new ArrayList<Long>();
        try {

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Filter", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            // Only CfgDataToCollection columns are selected, which is why the loop reads that
            // table's rows. The other tables serve only as the path from group to collection.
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

    /**
     * Loads, for one custom group, the non-deleted policies of policyType deployed to it with
     * STATUS 2, together with collection, owning users and excluded-user rows, as one DataObject.
     * Returns null for a groupID below 1 or when loading fails. When the current customer ID is
     * positive, the policies must also be mapped to that customer.
     */
    @Override
    public DataObject getPolicyDeployData(final String policyType, final Long groupID) {
        final String sourceMethod = "getPolicyDeployData";
        DataObject policyDO = null;
        try {
            // Group IDs below 1 return null before any query is built.
            if (groupID < 1L) {
                return null;
            }
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"},
                    new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            // Resource is joined here under the alias CGGRP for the group's own name, so the later
            // plain Resource join for excluded users does not clash with it.
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, "CustomGroup", "CGGRP", Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "Filter", new String[]{"FILTER_ID"},
                    new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Filter", "FilterToCollection", new String[]{"FILTER_ID"},
                    new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            // DCUsersCollectionMapping is aliased DUCM, and both AaaUser joins below hang off that
            // alias.
            selectQuery.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, "Collection", "DUCM", Join.INNER_JOIN));
            // AaaUser is joined twice: AU resolves DC_USER_ID and AMU resolves
            // LAST_MODIFIED_USER_ID, so both users' columns come back under separate aliases. Both
            // are inner joins, so a collection mapping missing either user is dropped.
            selectQuery.addJoin(new Join("DCUsersCollectionMapping", "DUCM", "AaaUser", "AU", new Criteria(
                    Column.getColumn("DUCM", "DC_USER_ID"), Column.getColumn("AU", "USER_ID"), QueryConstants.EQUAL), Join.INNER_JOIN));
            selectQuery.addJoin(new Join("DCUsersCollectionMapping", "DUCM", "AaaUser", "AMU", new Criteria(
                    Column.getColumn("DUCM", "LAST_MODIFIED_USER_ID"), Column.getColumn("AMU", "USER_ID"), QueryConstants.EQUAL), Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"},
                    new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            // Excluded users are LEFT JOINed so policies without exclusions are still returned;
            // their PolicyToExcludedUser and Resource columns are simply absent.
            selectQuery.addJoin(new Join("CFGDataToPolicy", "PolicyToExcludedUser", new String[]{"POLICY_CONFIG_DATA_ID"},
                    new String[]{"POLICY_CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToExcludedUser", "Resource", new String[]{"USER_RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            // The WHERE clause holds the group, type, STATUS 2 and not-deleted conditions; the
            // customer condition is added below only when it applies.
            Criteria criteria = new Criteria(new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(
                    new Column("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(
                    new Column("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));
            // Customer scoping is added only for a positive customer ID; otherwise policies of any
            // customer can match.
            if (customerId > 0L) {
                selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"},
                        new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"),
                        customerId, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            // Aliased columns keep CGGRP.RESOURCE_ID, CUSTOMGROUP.RESOURCE_ID and the
            // excluded-user Resource columns apart in the returned DataObject.
            selectQuery.addSelectColumn(Column.getColumn("CGGRP", "RESOURCE_ID", "CGGRP.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CGGRP", "NAME", "CGGRP.NAME"));
            selectQuery.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID", "CUSTOMGROUP.RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("CustomGroup", "GROUP_CATEGORY", "CUSTOMGROUP.GROUP_CATEGORY"));
            selectQuery.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(new Column("Collection", "PLATFORM_ID"));
            selectQuery.addSelectColumn(new Column("Collection", "MODIFIED_TIME"));
            selectQuery.addSelectColumn(new Column("Collection", "CREATION_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("AU", "*"));
            selectQuery.addSelectColumn(Column.getColumn("AMU", "*"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_NAME"));
            selectQuery.addSelectColumn(new Column("CFGDataToPolicy", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToExcludedUser", "*"));
            selectQuery.addSelectColumn(new Column("Resource", "*"));
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }
    /**
     * Loads the device-policy data for one collection: policies of policyType linked to the
     * collection through config data, with their excluded-user rows. Excluded entries that are
     * custom groups of GROUP_TYPE 2 are expanded to member Resource rows. Unlike the group
     * overload, this applies no STATUS or IS_DELETED filter. Returns null for a collectionID below
     * 1 or on failure. The SQL is logged at debug level.
     */
    @Override
    public DataObject getPolicyDeployData(final Long collectionID, final String policyType) {
        final String sourceMethod = "getPolicyDeployData";
        final String baseTable = "Policy";
        DataObject policyDO = null;
        try {
            if (collectionID < 1L) {
                return null;
            }
            // The join condition ties an excluded USER_RESOURCE_ID to a CustomGroup resource only
            // when that group has GROUP_TYPE 2. Other excluded IDs get no group row and so no
            // member rows.
            Criteria cgJoinCriteria = new Criteria(Column.getColumn("PolicyToExcludedUser", "USER_RESOURCE_ID"),
                    Column.getColumn("CustomGroup", "RESOURCE_ID"), QueryConstants.EQUAL);
            cgJoinCriteria = cgJoinCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),
                    Integer.valueOf(2), QueryConstants.EQUAL));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", baseTable, new String[]{"POLICY_ID"},
                    new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            // From here on every join is LEFT, so a policy with no exclusions, or an excluded
            // group with no members, still returns its policy rows.
            selectQuery.addJoin(new Join("CFGDataToPolicy", "PolicyToExcludedUser", new String[]{"POLICY_CONFIG_DATA_ID"},
                    new String[]{"POLICY_CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToExcludedUser", "CustomGroup", cgJoinCriteria, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"},
                    new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_META_FILE"));
            selectQuery.addSelectColumn(new Column("Policy", "PLATFORM_ID"));
            selectQuery.addSelectColumn(new Column("CFGDataToPolicy", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToExcludedUser", "*"));
            selectQuery.addSelectColumn(new Column("CustomGroupMemberRel", "*"));
            selectQuery.addSelectColumn(new Column("Resource", "*"));
            // The SQL string is built only for the debug log line; it does not change the query
            // that runs.
            final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            SyMLogger.debug(SM_LOGGER, "DCMDataProvider", sourceMethod, "SQL : " + sql);
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }

    /**
     * Reduced form of the collection query above that returns only POLICY_ID and PLATFORM_ID for
     * the collection's policies of policyType. osPlatformCollectionContains reads its platform
     * values. Returns null for a collectionID below 1 or on failure.
     */
    public DataObject getPolicyPlatformData(final Long collectionID, final String policyType) {
        final String sourceMethod = "getPolicyDeployData";
        final String baseTable = "Policy";
        DataObject policyDO = null;
        try {
            if (collectionID < 1L) {
                return null;
            }
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", baseTable, new String[]{"POLICY_ID"},
                    new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "PLATFORM_ID"));
            final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            SyMLogger.debug(SM_LOGGER, "DCMDataProvider", sourceMethod, "SQL : " + sql);
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }

    /**
     * Loads everything needed to describe the given policies in one DataObject. That covers device
     * bitmasks and options, allowed buses, whitelists and their device types, and file-access
     * settings for the policy and for each whitelist. It also covers file extensions, alert and
     * audit settings, and file-shadow configuration. Returns null for an empty list or on failure.
     * Alert and audit settings are inner joins, so a policy lacking either is not returned.
     */
    @Override
    public DataObject getPolicyDataFromDB(final List<Long> policyIDs, final String policyType) {
        String sourceMethod = "getPolicyDataFromDB";
        String baseTable = "Policy";
        DataObject policyDO = null;
        try {
            // An empty ID list returns null before a query is built.
            if (policyIDs.size() < 1) {
                return null;
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTable));
            selectQuery.addJoin(new Join(baseTable, "DevicePolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join(baseTable, "PolicyToWhitelistRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
            // The whitelist type follows policyType. "TemporaryAccess", in any letter case and
            // with surrounding spaces, gives 3; "Device", null or anything else gives 1.
            int wlType = 1;
            if(policyType != null && policyType.trim().equalsIgnoreCase("TemporaryAccess")){
                wlType = 3;
            }else if(policyType != null && policyType.trim().equalsIgnoreCase("Device")){
                wlType = 1;
            }
            // The type test is part of the LEFT JOIN condition rather than the WHERE clause, so
            // whitelists of another type drop out while the policy row itself is kept.
            Criteria whitelistCrit = new Criteria(new Column("WhitelistDetails", "WHITELIST_TYPE"), wlType, QueryConstants.EQUAL);
            whitelistCrit = whitelistCrit.and(new Criteria(Column.getColumn("PolicyToWhitelistRel", "WHITELIST_ID"), Column.getColumn("WhitelistDetails", "WHITELIST_ID"), QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistDetails", whitelistCrit, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("WhitelistDetails", "WhitelistToDeviceType", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.LEFT_JOIN));
            // PolicyToAllowedBusRel.POLICY_ID holds the DEVICE_POLICY_ID, not the Policy ID.
            // addDevicePolicy and deleteExistingPolicyBusMap write and delete that column the same
            // way.
            selectQuery.addJoin(new Join("DevicePolicy", "PolicyToAllowedBusRel", new String[]{"DEVICE_POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToAllowedBusRel", "DeviceTypeToBusTypeRel", new String[]{"DEVTOBUS_ID"}, new String[]{"DEVTOBUS_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("DevicePolicy", "DPFileAccessControl", new String[]{"DEVICE_POLICY_ID"}, new String[]{"DEVICE_POLICY_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("DevicePolicy", "PolicyToFileExtension", new String[]{"DEVICE_POLICY_ID"}, new String[]{"DEVICE_POLICY_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToFileExtension", "FileExtensions", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "DPTDFileAccessControl", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyTDToFileExtension", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, Join.LEFT_JOIN));
            // FileExtensions is joined again under the alias FileExtn for whitelist-level
            // extensions. It is joined a third time below as EXCLUDED_FILE_EXTENSIONS for
            // file-shadow exclusions, so the three extension sets stay apart in the DataObject.
            selectQuery.addJoin(new Join("PolicyTDToFileExtension", "FileExtensions", new String[]{"EXT_ID"},
                    new String[]{"EXT_ID"}, "PolicyTDToFileExtension","FileExtn", Join.LEFT_JOIN));
            // Alert and audit settings are inner joins, so every returned policy carries exactly
            // the settings rows its link rows point to.
            selectQuery.addJoin(new Join("Policy", "PolicyToSMPAuditSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("PolicyToSMPAuditSetting", "SMPAuditSetting", new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Policy", "PolicyToSMPAgentAlertSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("PolicyToSMPAgentAlertSetting", "SMPAgentAlertSetting", new String[]{"ALERT_ID"}, new String[]{"ALERT_ID"}, Join.INNER_JOIN));
            // SMP File-Shadow policy
            selectQuery.addJoin(new Join(baseTable, "PolicyToFileShadowRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
            // The file-shadow chain hangs off PolicyToFileShadowRel through LEFT JOINs, so
            // policies without file shadowing are unaffected.
            selectQuery.addJoin(new Join("PolicyToFileShadowRel", "FileShadowConfig", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToFileShadowRel", "PolicyToCredentialRel", new String[]{"POLICY_FILESHADOW_ID"}, new String[]{"POLICY_FILESHADOW_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions", new String[]{"EXCLUDED_EXTN_ID"}, new String[]{"EXT_ID"}, "FileShadowToExclExtnRel", "EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.LEFT_JOIN));
            // The WHERE clause holds only the ID list and an optional trimmed policyType; every
            // other table filters through its join condition.
            Criteria criteria = new Criteria(new Column(baseTable, "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN);
            if ((policyType != null) && (!policyType.trim().equalsIgnoreCase(""))) {
                criteria = criteria.and(new Criteria(new Column(baseTable, "POLICY_TYPE"), policyType.trim(), QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column(baseTable, "POLICY_ID"));
            selectQuery.addSelectColumn(new Column(baseTable, "PLATFORM_ID"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "DEVICE_POLICY_ID"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "ENABLED_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "DISABLED_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "NO_CHANGE_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "READONLY_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "DISABLE_AUTORUN"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "TYPE_OF_CONFIG"));
            selectQuery.addSelectColumn(new Column("DeviceTypeToBusTypeRel", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToWhitelistRel", "*"));
            selectQuery.addSelectColumn(new Column("WhitelistToDeviceType", "*"));
            selectQuery.addSelectColumn(new Column("FileExtensions", "*"));
            selectQuery.addSelectColumn(new Column("DPFileAccessControl", "*"));
            selectQuery.addSelectColumn(new Column("DPTDFileAccessControl", "*"));
            selectQuery.addSelectColumn(Column.getColumn("SMPAgentAlertSetting", "*"));
            selectQuery.addSelectColumn(Column.getColumn("SMPAuditSetting", "*"));
            selectQuery.addSelectColumn(new Column("FileExtensions", "*"));
            selectQuery.addSelectColumn(new Column("PolicyTDToFileExtension", "*"));
            selectQuery.addSelectColumn(new Column("FileExtn", "*"));
            // SMP File-Shadow policy
            selectQuery.addSelectColumn(new Column("PolicyToFileShadowRel", "*"));
            selectQuery.addSelectColumn(new Column("FileShadowConfig", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToCredentialRel", "*"));
            selectQuery.addSelectColumn(new Column("EXCLUDED_FILE_EXTENSIONS", "*"));
            selectQuery.addSelectColumn(new Column("FSConfigToRSPathRel", "*"));
            // A single persistence get returns rows of all joined tables, keyed by table or alias
            // name.
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }

	/**
	 * Creates a device policy, or updates one when isModify is true, from the wrapper bean and
	 * returns its POLICY_ID. Device status codes are folded into four bitmask sums. Then Policy,
	 * DevicePolicy, alert, audit, file-access, file-shadow, allowed-bus, whitelist and customer
	 * rows are built. On modify the stored rows are updated first and old child rows deleted at
	 * once; all new rows are added together at the end. An unknown policy for the customer returns
	 * 0. The caller's bean and its fileAccessProperties map are changed in place.
	 */
	@Override
	public Long addDevicePolicy(final HashMap<String, Object> policyDeviceWrapperBean, final Boolean isModify, final  Long customerID) throws DataAccessException {
		final String sourceMethod = "addDevicePolicy";
		Long policyID = 0L;
		Long devicePolicyID = 0L;
		DataObject policyDO = null;
		try {
			final ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
			// An empty DataObject that collects every new row for the single add at the end.
			policyDO = (DataObject)DataAccess.constructDataObject();
			// The timestamp and the isModify flag are written into the caller's map, which is then
			// passed to setPolicyRow as policyBean. policyBean below is that same object, not a
			// copy.
			final long currenttime = System.currentTimeMillis();
			policyDeviceWrapperBean.put("modifiedTime", currenttime);
			policyDeviceWrapperBean.put("isModify", isModify);
			final HashMap<String, Object> policyBean = policyDeviceWrapperBean;
			final Properties devicePolicyProp = new Properties();
			// A missing device list becomes empty. That leaves all four bitmasks at 0 and skips
			// the bus-map delete on modify.
			final List<HashMap<String, Object>> supportedDeviceBeans = (policyDeviceWrapperBean.get("supportedDeviceBeans") != null) ? ((ArrayList)policyDeviceWrapperBean.get("supportedDeviceBeans")) : new ArrayList<HashMap<String, Object>>();
			// Alert, audit and file-access sub-maps are optional. Alert and audit rows are written
			// only when their map is present.
			final HashMap<String, Object> policyAlertBean = policyDeviceWrapperBean.containsKey("policyAlertBean") ? ((HashMap)policyDeviceWrapperBean.get("policyAlertBean")) : null;
			final HashMap<String, Object> deviceAuditSettingBean = policyDeviceWrapperBean.containsKey("auditSetting") ? ((HashMap)policyDeviceWrapperBean.get("auditSetting")) : null;
			final HashMap<String, Object> policyFileAccessSettingsBean = policyDeviceWrapperBean.containsKey("fileAccessProperties") ? ((HashMap)policyDeviceWrapperBean.get("fileAccessProperties")) : null;
			Boolean isRSDTrusted =false;
			Boolean isRSDNoChange = false;
			Boolean isBluetoothEnabled = false;
			// platformID defaults to 0 when absent, which matches neither platform test that
			// decides whether a file-access row is written.
			final Integer platformId = policyDeviceWrapperBean.containsKey("platformID") ? ((Integer)policyDeviceWrapperBean.get("platformID")).intValue() : 0;
			// Each mask is the sum of the supportedDeviceID values of the devices in that state.
			// getDevicePolicy reads them back with bitwise AND, so the sum works as a set only
			// while each ID is a distinct single bit.
			Integer blockedDevice = new Integer(0);
			Integer enabledDevice = new Integer(0);
			Integer readonlyDevice = new Integer(0);
			Integer nochangeDevice = new Integer(0);
			// A set, so a bus allowed under several devices is mapped only once.
			final Set<Long> busiDs = new HashSet<Long>();
			// File shadowing defaults to off, and the path to an empty string, when the keys are
			// missing.
			final boolean fileShadowingEnabled = (policyDeviceWrapperBean.get("fileShadowingEnabled") != null) ? ((Boolean) policyDeviceWrapperBean
					.get("fileShadowingEnabled")).booleanValue() : false;
			final String fileShadowPath = (policyDeviceWrapperBean.get("fileShadowPath") != null) ? ((String) policyDeviceWrapperBean
					.get("fileShadowPath")) : "";
			// These hold the caller's original whitelist file-access choices while the shared map
			// is overwritten with locked-down values for the policy-level row.
			boolean blockUSBCopy = Boolean.FALSE;
			boolean enableReadOnly = Boolean.FALSE;
			boolean allowEncrypt = Boolean.FALSE;
			// Status 4 goes to no change, 1 to enabled, 2 to read-only, and any other code to
			// blocked. For example, IDs 1, 2 and 32 with statuses 1, 3 and 1 give enabledDevice 1
			// + 32 = 33 and blockedDevice 2.
			for (final HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans) {
				if (((Integer)supportedDeviceBean.get("statusCode")) == 4) {
					// The Long ID is unboxed and narrowed to int before it is added to the Integer
					// mask.
					nochangeDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
					// Supported ID 2 at status 4 sets isRSDNoChange. That later stops the
					// policy-level file-access row for platform 2, and for platform 1 unless ID 32
					// is enabled.
					if ( ((Long)supportedDeviceBean.get("supportedDeviceID")) == 2 ) {
						isRSDNoChange = true;
					}
				}
				else if (((Integer)supportedDeviceBean.get("statusCode")) == 1) {
					enabledDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
					// Enabling supported ID 32 keeps the caller's blockFileTransferViaBluetooth
					// value; otherwise that flag is forced to false further down.
					if((Long)supportedDeviceBean.get("supportedDeviceID") == 32) {
						isBluetoothEnabled = true;
					}
				}
				else if (((Integer)supportedDeviceBean.get("statusCode")) == 2) {
					readonlyDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
				}
				else {
					// Blocking supported ID 2 sets isRSDTrusted. If whitelists were given, the
					// caller's blockUSBCopy, enableFileRead and allowEncrypted are saved first.
					// The shared map is then overwritten so the policy-level row is read-only,
					// blocks copy and read, and disallows encrypted devices. This branch needs
					// fileAccessProperties to be present.
					blockedDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
					if ( (Long) supportedDeviceBean.get("supportedDeviceID") == 2 ) {
						isRSDTrusted = true;
						if (policyDeviceWrapperBean.get("whiteListNameBeans") != null && ( (ArrayList) policyDeviceWrapperBean
								.get("whiteListNameBeans")).size() > 0) {
							blockUSBCopy = ((Boolean) policyFileAccessSettingsBean.get("blockUSBCopy")).booleanValue();
							enableReadOnly = ((Boolean) policyFileAccessSettingsBean.get("enableFileRead")).booleanValue();
							allowEncrypt = ((Boolean) policyFileAccessSettingsBean.get("allowEncrypted")).booleanValue();
						}
						policyFileAccessSettingsBean.put("enableFileRead" , Boolean.TRUE);
						policyFileAccessSettingsBean.put("blockUSBCopy" , Boolean.TRUE);
						policyFileAccessSettingsBean.put("blockFileRead" , Boolean.TRUE);
						policyFileAccessSettingsBean.put("allowEncrypted" , Boolean.FALSE);
					}
				}
				// Allowed buses are gathered from every device, whatever its status, wherever a
				// bus bean has isAllowed set to true.
				if (supportedDeviceBean.get("busTypesBeans") != null && ((ArrayList) supportedDeviceBean.get("busTypesBeans")).size() > 0) {
					for (final HashMap<String, Object> supportedDeviceBusTypesBean : (ArrayList<HashMap<String, Object>>) supportedDeviceBean.get("busTypesBeans")) {
						if ((boolean) supportedDeviceBusTypesBean.get("isAllowed")) {
							busiDs.add((Long) supportedDeviceBusTypesBean.get("devToBusID"));
						}
					}
				}
			}	
			// These keys are the ones getDevicePolicyRow maps onto DevicePolicy columns.
			// typeOfConfig is always 0, and a missing autorunEnabled becomes 0.
			devicePolicyProp.put("blockedDevice", blockedDevice);
			devicePolicyProp.put("enabledDevice", enabledDevice);
			devicePolicyProp.put("readonlyDevice", readonlyDevice);
			devicePolicyProp.put("nochangeDevice", nochangeDevice);
			devicePolicyProp.put("typeOfConfig", 0);
			devicePolicyProp.put("monitoringEnabled", policyBean.get("monitoringEnabled"));
			devicePolicyProp.put("autorunEnabled", (policyBean.get("autorunEnabled") == null ? 0 : policyBean.get("autorunEnabled")));
			
			
			Criteria criteria = null;
			final String baseTable = "Policy";
			final String[] extensions = null;
			Row policyRow;
			Row devicePolicyRow;
			// Modify path: the stored policy is loaded with its device, alert, audit and customer
			// rows, scoped to customerID, so another customer's policy ID is treated as not found.
			if (isModify) {
				final SelectQuery selectQuery = this.getDevicePolicyQuery();
				criteria = new Criteria(new Column(baseTable, "POLICY_ID"), policyBean
						.get("policyID"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				selectQuery.setCriteria(criteria);
				DataObject policyDBDO = SyMUtil.getPersistence().get(selectQuery);
				// For an unknown or foreign policy nothing is changed and 0 is returned.
				if (policyDBDO == null || policyDBDO.isEmpty()) {
					SyMLogger.warning(SM_LOGGER, "DCMDataProvider", sourceMethod, "Invalid PolicyID. So can't be edited.");
					return policyID;
				}
				policyRow = policyDBDO.getFirstRow(baseTable);
				// Alert handling runs before setPolicyRow so it compares the stored STATUS with
				// the requested actionType. After setPolicyRow the stored value would already be
				// replaced.
				this.triggerAlertEvents(policyBean, policyRow);
				policyRow = policyDBDO.getRow(baseTable);
				// setPolicyRow, from SMPPolicyDataProvider, copies the bean values onto the
				// existing Policy row; updateRow then marks the row changed.
				policyRow = smpPolicyDataProvider.setPolicyRow(policyRow, policyBean, isModify);
				policyDBDO.updateRow(policyRow);
				devicePolicyRow = policyDBDO.getRow("DevicePolicy");
				// On modify devicePolicyProp has no policyId, so getDevicePolicyRow keeps the
				// existing POLICY_ID and rewrites only the masks and options.
				devicePolicyRow = this.getDevicePolicyRow(devicePolicyRow, devicePolicyProp);
				policyDBDO.updateRow(devicePolicyRow);
				if (policyAlertBean != null) {
					final Row policyAlertRow = policyDBDO.getRow("PolicyToSMPAgentAlertSetting");
					final Long alertId = (Long)policyAlertRow.get("ALERT_ID");
					// Only an existing alert link with a positive ALERT_ID is updated; the modify
					// path never creates a missing alert row.
					if (alertId > 0) {
						final Row alertRow = policyDBDO.getRow("SMPAgentAlertSetting");
						// The enabled flag comes from the top-level alertEnabled key, while type,
						// title and message come from the alert sub-map.
						alertRow.set("IS_ALERT_ENABLED", policyDeviceWrapperBean.get("alertEnabled"));
						alertRow.set("ALERT_TYPE", policyAlertBean.get("alertType"));
						alertRow.set("ALERT_TITLE", policyAlertBean.get("alertTitle"));
						alertRow.set("ALERT_MESSAGE", policyAlertBean.get("alertDescription"));
						policyDBDO.updateRow(alertRow);
					}
				}
				if (deviceAuditSettingBean != null) {
					final Row policyAuditRow = policyDBDO.getRow("PolicyToSMPAuditSetting");
					// Likewise, the audit row is updated only when its AUDIT_SETTING_ID is
					// positive.
					if ((Long)policyAuditRow.get("AUDIT_SETTING_ID") > 0) {
						final Row auditRow = policyDBDO.getRow("SMPAuditSetting");
						auditRow.set("IS_REPORT_ENABLED", deviceAuditSettingBean.get("isAuditEnabled"));
						auditRow.set("DATA_COLLECTION_INTERVAL", deviceAuditSettingBean.get("dataCollectionInterval"));
						auditRow.set("UNIT_OF_TIME", deviceAuditSettingBean.get("unitOfTime"));
						auditRow.set("AUDIT_TYPE", deviceAuditSettingBean.get("auditType"));
						policyDBDO.updateRow(auditRow);
					}
				}
				// This update writes the Policy, DevicePolicy, alert and audit changes at once.
				// The IDs read afterwards feed the deletes and link rows below.
				policyDBDO = SyMUtil.getPersistence().update(policyDBDO);
				policyID = (Long)policyDBDO.getFirstRow(baseTable).get("POLICY_ID");
				devicePolicyID = (Long)policyDBDO.getFirstRow("DevicePolicy").get("DEVICE_POLICY_ID");
			}
			else {				
				// Create path: createdTime is stamped into the caller's map before setPolicyRow
				// reads it.
				policyDeviceWrapperBean.put("createdTime", currenttime);
				policyRow = new Row(baseTable);
				policyRow = smpPolicyDataProvider.setPolicyRow(policyRow, policyBean, isModify);
				policyDO.addRow(policyRow);
				devicePolicyRow = new Row("DevicePolicy");
				// The new DevicePolicy row, the alert and audit links and later the bus, whitelist
				// and customer rows copy ID values held by the new rows. They must all stay in
				// this one DataObject for the final add to store them together.
				devicePolicyProp.put("policyId", policyRow.get("POLICY_ID"));
				devicePolicyRow = this.getDevicePolicyRow(devicePolicyRow, devicePolicyProp);
				policyDO.addRow(devicePolicyRow);
				if (policyAlertBean != null) {
					final Row alertRow = new Row("SMPAgentAlertSetting");
					alertRow.set("IS_ALERT_ENABLED", policyDeviceWrapperBean.get("alertEnabled"));
					alertRow.set("ALERT_TYPE", policyAlertBean.get("alertType"));
					alertRow.set("ALERT_TITLE", policyAlertBean.get("alertTitle"));
					alertRow.set("ALERT_MESSAGE", policyAlertBean.get("alertDescription"));
					policyDO.addRow(alertRow);		
					final Row policyAlertRow = new Row("PolicyToSMPAgentAlertSetting");
					policyAlertRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
					policyAlertRow.set("ALERT_ID", alertRow.get("ALERT_ID"));
					policyDO.addRow(policyAlertRow);						
				}
				if (deviceAuditSettingBean != null) {
					final Row auditRow = new Row("SMPAuditSetting");				
					auditRow.set("IS_REPORT_ENABLED", deviceAuditSettingBean.get("isAuditEnabled"));
					auditRow.set("DATA_COLLECTION_INTERVAL", deviceAuditSettingBean.get("dataCollectionInterval"));
					auditRow.set("UNIT_OF_TIME", deviceAuditSettingBean.get("unitOfTime"));
					auditRow.set("AUDIT_TYPE", deviceAuditSettingBean.get("auditType"));
					policyDO.addRow(auditRow);					
					final Row policyAuditRow = new Row("PolicyToSMPAuditSetting");
					policyAuditRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
					policyAuditRow.set("AUDIT_SETTING_ID", auditRow.get("AUDIT_SETTING_ID"));
					policyDO.addRow(policyAuditRow);
					
				}
			}	
			// On modify, old file-access and file-shadow rows are deleted right away, before the
			// replacements are built. These deletes are not part of the final add, so a failure
			// afterwards leaves the policy without those rows.
			if (isModify) {
				this.deleteExistingFileAccessSettings(devicePolicyID);
				this.deleteExistingFileShadowSettings(policyID);
			}
			// When supported ID 32 is not enabled, Bluetooth file-transfer blocking is forced off
			// in the shared map before any file-access row is built.
			if(!isBluetoothEnabled){
				policyFileAccessSettingsBean.put("blockFileTransferViaBluetooth", Boolean.FALSE);
			}
			// A policy-level file-access row is written for platform 1 unless ID 2 is at no change
			// and ID 32 is not enabled, and for platform 2 unless ID 2 is at no change. For
			// example, platform 2 with ID 2 blocked writes the row, while platform 2 with ID 2 at
			// status 4 does not. Other platform IDs never get one.
			if(( platformId==1 && (!isRSDNoChange || isBluetoothEnabled)) 
					|| (platformId==2 && !isRSDNoChange)) {
				// devicePolicyRow supplies DEVICE_POLICY_ID: the loaded row's value on modify and
				// the new row's value on create.
				policyDO = this.fillFileAccessRow(devicePolicyRow, policyFileAccessSettingsBean, policyDO, customerID);

			}
			// File shadowing is stored only when it is enabled and a non-empty path is given.
			if ( fileShadowingEnabled && !fileShadowPath.isEmpty()) {
		     	policyDO = this.fillFileShadowRow(policyDeviceWrapperBean, policyRow, policyDO, customerID);	
			}			
			// The old bus map is cleared only when a device list came with the request. A modify
			// without one adds no bus rows either, since busiDs stays empty.
			if (isModify && supportedDeviceBeans.size() > 0) {
			    this.deleteExistingPolicyBusMap(devicePolicyID);
			}
			for (final Long devToBusID : busiDs) {
				final Row deviceToBusRow = new Row("PolicyToAllowedBusRel");
				// The bus link's POLICY_ID column takes the DEVICE_POLICY_ID, which is what the
				// read queries join on.
				deviceToBusRow.set("POLICY_ID", (isModify ? devicePolicyID : devicePolicyRow.get("DEVICE_POLICY_ID")));
				deviceToBusRow.set("DEVTOBUS_ID", devToBusID);
				policyDO.addRow(deviceToBusRow);
			}
			final List<HashMap<String, Object>> whiteListNameBeans = (ArrayList) policyDeviceWrapperBean
					.get("whiteListNameBeans");
			// On modify every existing whitelist link for the policy is deleted, so the list below
			// fully replaces it.
			if (isModify) {
			    this.deleteExistingPolicyWhitelistMap(policyBean);
			}
			       // whiteListNameBeans has to be present, even if empty, because this loop reads
			       // it without a null check.
			       for (final HashMap<String, Object> whiteListNameBean : whiteListNameBeans) {
				     final Row policyToWhiteListRow = new Row("PolicyToWhitelistRel");
				     // On create the link copies POLICY_ID from the DevicePolicy row, which
				     // getDevicePolicyRow set from the new Policy row.
				     policyToWhiteListRow.set("POLICY_ID", (isModify ? policyID
						     : devicePolicyRow.get("POLICY_ID")));
				     policyToWhiteListRow.set("WHITELIST_ID", whiteListNameBean
						     .get("whitelistID"));
				     policyDO.addRow(policyToWhiteListRow);
				     // Only a whitelist for supported ID 2, while ID 2 is blocked, gets its own
				     // file-access row. The saved caller values are restored into the shared map
				     // first. The policy-level row was already built above with the locked-down
				     // values, so this order must be kept.
				     if (isRSDTrusted && Long.parseLong(whiteListNameBean.get("supportedDeviceID").toString()) == 2) {	
					    policyFileAccessSettingsBean.put("blockUSBCopy", blockUSBCopy);
					    policyFileAccessSettingsBean.put("enableFileRead", enableReadOnly);
					    policyFileAccessSettingsBean.put("allowEncrypted", allowEncrypt);
					    policyDO = this.fillWhiteListFileAccessRow(
							    policyToWhiteListRow,
							    policyFileAccessSettingsBean,
							    policyDO,
							    customerID);	
					    // The per-whitelist file shadow uses the same wrapper settings but links
					    // through DPTDFileShadowRel instead of PolicyToFileShadowRel.
					    if ( fileShadowingEnabled && !fileShadowPath.isEmpty()) {
					     	policyDO = this.fillFileShadowRowForTD(policyDeviceWrapperBean, policyRow, policyDO, policyToWhiteListRow, customerID);	
					    }
					}

			}
            // The customer mapping is deleted and re-added on modify, so exactly one row for this
            // policy and customer remains.
            if (isModify) {
	            criteria = new Criteria(new Column("PolicyToCustomerRel", "POLICY_ID"), policyBean.get("policyID"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
	            final DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToCustomerRel");
	            deleteQuery.setCriteria(criteria);
	            SyMUtil.getPersistence().delete(deleteQuery);
            }
            final Row policyToCustomerRelROW = new Row("PolicyToCustomerRel");
            policyToCustomerRelROW.set("CUSTOMER_ID", customerID);
            policyToCustomerRelROW.set("POLICY_ID", (isModify ? policyID : devicePolicyRow.get("POLICY_ID")));
            policyDO.addRow(policyToCustomerRelROW);
			// One add stores every newly built row. On create, the returned DataObject holds the
			// stored Policy row whose POLICY_ID is returned.
			policyDO = SyMUtil.getPersistence().add(policyDO);
			policyID = (isModify ? policyID : ((Long)policyDO.getRow(baseTable).get("POLICY_ID")));
		}
		catch (DataAccessException e) {
			SyMLogger.error(DCMDataProvider.SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable)e);
			throw e;
		}

		return policyID;
	}

    /**
     * Rebuilds, for one policy, the wrapper bean that addDevicePolicy accepts. It holds names,
     * timestamps, users, status, platform, per-device status codes, allowed buses, whitelists,
     * alert and audit settings, file-access settings and file-shadow settings. Returns null when
     * the policy is not found or on any error.
     */
    @Override
    public HashMap<String, Object> getDevicePolicy(Long policyID, String policyType) {
        String sourceMethod = "getDevicePolicy";
        String baseTable = "Policy";
        DataObject policyDO = null;
        HashMap<String, Object> policyDeviceWrapperBean = null;
        Properties policyBean = null;
        List<HashMap<String, Object>> supportedDeviceBeans = new ArrayList<>();
        try {
            Integer blockedDevice = new Integer(0);
            Integer enabledDevice = new Integer(0);
            Integer readonlyDevice = new Integer(0);
            Integer nochangeDevice = new Integer(0);
            
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            // getDevicePolicyDataObject uses getPolicyQuery, whose LEFT JOINs bring in whitelist,
            // bus, file-access and file-shadow rows when present.
            policyDO = getDevicePolicyDataObject(policyID, policyType);
            if (policyDO != null && !policyDO.isEmpty()) {
                List<Long> busIDs = new ArrayList<>();
                Row policyRow = policyDO.getFirstRow(baseTable);
                Row devicePolicyRow = policyDO.getFirstRow("DevicePolicy");
                // Alert and audit rows come from INNER JOINs, so a policy that is found always has
                // one of each.
                Row policyAlertRow = policyDO.getFirstRow("SMPAgentAlertSetting");
                Row policyAuditRow = policyDO.getFirstRow("SMPAuditSetting");
                Iterator policyBusIterator = policyDO.getRows("PolicyToAllowedBusRel");
                Row dpFileRow = policyDO.getRow("DPFileAccessControl");
                Row dpTDFileRow = policyDO.getRow("DPTDFileAccessControl");
                Iterator fileExtnIterator = null;
                // Policy-level extensions come from FileExtensions when that table is present;
                // otherwise the whitelist-level FileExtn rows are used.
                if(policyDO.containsTable("FileExtensions")){
                	fileExtnIterator = policyDO.getRows("FileExtensions");
                }
                else{
                	fileExtnIterator = policyDO.getRows("FileExtn");
                }
                Row fileExtRow;
                StringBuilder extnBuilder = new StringBuilder();
                // Extensions are joined with a trailing comma, which is trimmed later only when a
                // policy-level file-access row exists.
                while (fileExtnIterator.hasNext()) {
                    fileExtRow = (Row) fileExtnIterator.next();
                    extnBuilder.append(fileExtRow.get("EXTENSIONS"));
                    extnBuilder.append(",");
                }
                Long devToBusID;
                // Allowed bus IDs are collected for the blocked-device marking below.
                while (policyBusIterator.hasNext()) {
                    Row busrow = (Row) policyBusIterator.next();
                    devToBusID = (Long) busrow.get("DEVTOBUS_ID");
                    busIDs.add(devToBusID);
                }
                // Whitelist rows here are only those of WHITELIST_TYPE 1, as filtered in
                // getPolicyQuery's join.
                Iterator policyWhiteListIterator = policyDO.getRows("WhitelistDetails");
                List<HashMap<String, Object>> whiteListNameBeans = new ArrayList();
                while (policyWhiteListIterator.hasNext()) {
                    Row whiteListRow = (Row) policyWhiteListIterator.next();
                    HashMap<String, Object> whiteListNameBean = new HashMap<>();
                    whiteListNameBean.put("whitelistID", (Long) whiteListRow.get("WHITELIST_ID"));
                    whiteListNameBean.put("whitelistName", (String) whiteListRow.get("WHITELIST_NAME"));
                    whiteListNameBean.put("createdUserID", (Long) whiteListRow.get("CREATED_BY"));
                    whiteListNameBean.put("createdUser", smpPolicyDataProvider.getAppUserName((Long) whiteListRow.get("CREATED_BY")));
                    // Each whitelist's device type comes from its WhitelistToDeviceType row,
                    // looked up by WHITELIST_ID in the same DataObject.
                    whiteListRow = policyDO.getRow("WhitelistToDeviceType", new Criteria(Column.getColumn("WhitelistToDeviceType", "WHITELIST_ID"), whiteListNameBean.get("whitelistID"), QueryConstants.EQUAL));
                    whiteListNameBean.put("supportedDeviceID", (Long) whiteListRow.get("SUPPORTED_DEVICE_TYPE_ID"));
                    whiteListNameBeans.add(whiteListNameBean);
                }
                policyDeviceWrapperBean = new HashMap<>();
                policyDeviceWrapperBean.put("autorunEnabled", (Integer) devicePolicyRow.get("DISABLE_AUTORUN"));
                // The bean always reports multi-configuration as off.
                policyDeviceWrapperBean.put("isMultiConfigrationEnabled", false);
                policyDeviceWrapperBean.put("description", (String) policyRow.get("DESCRIPTION"));
                policyDeviceWrapperBean.put("policyID", (Long) policyRow.get("POLICY_ID"));
                policyDeviceWrapperBean.put("policyName", (String) policyRow.get("POLICY_NAME"));
                policyDeviceWrapperBean.put("createdTime", (Long) policyRow.get("CREATED_TIME"));
                policyDeviceWrapperBean.put("modifiedTime", (Long) policyRow.get("MODIFIED_TIME"));
                policyDeviceWrapperBean.put("policyType", (String) policyRow.get("POLICY_TYPE"));
                policyDeviceWrapperBean.put("createdUserID", (Long) policyRow.get("CREATED_BY"));
                policyDeviceWrapperBean.put("modifiedUserID", (Long) policyRow.get("MODIFIED_BY"));
                policyDeviceWrapperBean.put("createdUser", smpPolicyDataProvider.getAppUserName((Long) policyRow.get("CREATED_BY")));
                policyDeviceWrapperBean.put("modfiedUser", smpPolicyDataProvider.getAppUserName((Long) policyRow.get("MODIFIED_BY")));
                // actionType carries the stored STATUS, the value triggerAlertEvents later
                // compares against when the bean comes back to addDevicePolicy.
                policyDeviceWrapperBean.put("actionType", (Integer) policyRow.get("STATUS"));
                policyDeviceWrapperBean.put("monitoringEnabled", (Boolean) devicePolicyRow.get("ENABLE_MONITORING"));
                policyDeviceWrapperBean.put("platformID", (Integer) policyRow.get("PLATFORM_ID"));
                blockedDevice = (Integer) devicePolicyRow.get("DISABLED_DEVICES");
                enabledDevice = (Integer) devicePolicyRow.get("ENABLED_DEVICES");
                nochangeDevice = (Integer) devicePolicyRow.get("NO_CHANGE_DEVICES");
                readonlyDevice = (Integer) devicePolicyRow.get("READONLY_DEVICES");
                // A fresh list for the policy's platform, without counts. A positive platform ID
                // also keeps it out of the shared cache, so the statusCode changes below do not
                // touch cached beans.
                supportedDeviceBeans = getSupportedDevices(Boolean.FALSE, (Integer) policyRow.get("PLATFORM_ID"));
                // Status code from the device bitmasks: 1 enabled, 2 read-only, 4 no change, 3 blocked
                for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans) {
                    // The status is set by the first mask containing the device's bit, in the
                    // order enabled, read-only, no change, blocked. For example, ID 4 with enabled
                    // 1, read-only 0 and no change 4 gives 4 & 1 = 0, then 4 & 0 = 0, then 4 & 4 =
                    // 4, so statusCode 4. An ID in no mask keeps its starting 4.
                    if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & enabledDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(1));
                    } else if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & readonlyDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(2));
                    } else if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & nochangeDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(4));
                    } else if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & blockedDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(3));
                        // Allowed buses are marked only on blocked devices, by matching devToBusID
                        // against the policy's PolicyToAllowedBusRel rows.
                        List<HashMap<String, Object>> busBeans = (ArrayList) supportedDeviceBean.get("busTypesBeans");
                        for (HashMap<String, Object> supportedDeviceBusTypeBean : busBeans) {
                            if (busIDs.contains(supportedDeviceBusTypeBean.get("devToBusID"))) {
                                supportedDeviceBusTypeBean.put("isAllowed", true);
                            }
                        }
                    }
                }
                
                HashMap<String, Object> policyAlertBean= new HashMap<>();
                policyAlertBean.put("alertType", (Integer) policyAlertRow.get("ALERT_TYPE"));
                policyAlertBean.put("alertTitle", (String) policyAlertRow.get("ALERT_TITLE"));
                policyAlertBean.put("alertDescription", (String) policyAlertRow.get("ALERT_MESSAGE"));
                
                HashMap<String, Object> deviceAuditSettingBean = new HashMap<>();
                deviceAuditSettingBean.put("isAuditEnabled", (Boolean) policyAuditRow.get("IS_REPORT_ENABLED"));
                deviceAuditSettingBean.put("dataCollectionInterval", (Integer) policyAuditRow.get("DATA_COLLECTION_INTERVAL"));
                deviceAuditSettingBean.put("unitOfTime", (String) policyAuditRow.get("UNIT_OF_TIME"));
                deviceAuditSettingBean.put("auditType", (Integer) policyAuditRow.get("AUDIT_TYPE"));
                
                // summaryRequest is always false in a bean read back from the database.
                policyDeviceWrapperBean.put("summaryRequest", false);
                policyDeviceWrapperBean.put("supportedDeviceBeans", supportedDeviceBeans);
                policyDeviceWrapperBean.put("whiteListNameBeans", whiteListNameBeans);
                policyDeviceWrapperBean.put("alertEnabled", (Boolean) policyAlertRow.get("IS_ALERT_ENABLED"));
                policyDeviceWrapperBean.put("policyAlertBean", policyAlertBean);
                policyDeviceWrapperBean.put("auditSetting", deviceAuditSettingBean);
                
                // The map stays empty when the policy has no DPFileAccessControl row. When a
                // whitelist-level row exists, its values replace the policy-level ones for the six
                // fields, while the Bluetooth flag always comes from the policy row.
                HashMap<String, Object> fileAccessSettingBean = new HashMap<>();
                if (dpFileRow != null) {
                    if (dpTDFileRow != null) {
                        fileAccessSettingBean.put("enableFileRead", (Boolean) dpTDFileRow.get("ENABLE_READONLY"));
                        fileAccessSettingBean.put("blockUSBCopy", (Boolean) dpTDFileRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
                        fileAccessSettingBean.put("blockFileExecution", (Boolean) dpTDFileRow.get("BLOCK_EXECUTE_FILE_OPERATION"));
                        fileAccessSettingBean.put("allowEncrypted", (Boolean) dpTDFileRow.get("ALLOW_ENCRYPTED_DEVICE"));
                        fileAccessSettingBean.put("blockFileCreation", (Boolean) dpTDFileRow.get("BLOCK_CREATE_FILE_OPERATION"));
                        fileAccessSettingBean.put("maxFileSize", (Long) dpTDFileRow.get("BLOCK_CREATE_FILE_SIZE"));
                    } else {
                        fileAccessSettingBean.put("enableFileRead", (Boolean) dpFileRow.get("ENABLE_READONLY"));
                        fileAccessSettingBean.put("blockUSBCopy", (Boolean) dpFileRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
                        fileAccessSettingBean.put("blockFileExecution", (Boolean) dpFileRow.get("BLOCK_EXECUTE_FILE_OPERATION"));
                        fileAccessSettingBean.put("allowEncrypted", (Boolean) dpFileRow.get("ALLOW_ENCRYPTED_DEVICE"));
                        fileAccessSettingBean.put("blockFileCreation", (Boolean) dpFileRow.get("BLOCK_CREATE_FILE_OPERATION"));
                        fileAccessSettingBean.put("maxFileSize", (Long) dpFileRow.get("BLOCK_CREATE_FILE_SIZE"));
                    }
                    fileAccessSettingBean.put("blockFileTransferViaBluetooth", (Boolean) dpFileRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH"));
                    if (extnBuilder.length() > 0) {
                        // Removes the trailing comma, so "exe,dll," becomes "exe,dll".
                        extnBuilder = extnBuilder.deleteCharAt(extnBuilder.lastIndexOf(","));
                    }
                    fileAccessSettingBean.put("fileExtension", extnBuilder.toString());
                }
                policyDeviceWrapperBean.put("fileAccessProperties", fileAccessSettingBean);
                // File-shadow details are filled only when a PolicyToFileShadowRel row exists;
                // otherwise only fileShadowingEnabled false is set.
                Row policyFileShadowRelRow = policyDO.getRow("PolicyToFileShadowRel");
                if(policyFileShadowRelRow != null){                	
                	Row fileShadowConfigRow = policyDO.getFirstRow("FileShadowConfig");
                	Row fsConfigToRSPathRow = policyDO.getFirstRow("FSConfigToRSPathRel");
                	Iterator exclExtnRowsIterator = policyDO.getRows("EXCLUDED_FILE_EXTENSIONS");
                	Row exclExtnRow;
                	StringBuilder exclExtnBuilder = new StringBuilder();
                	while (exclExtnRowsIterator.hasNext()) {
                		exclExtnRow = (Row) exclExtnRowsIterator.next();
                		exclExtnBuilder.append(exclExtnRow.get("EXTENSIONS"));
                		exclExtnBuilder.append(",");
                	}
                	// Same trailing-comma trim for the excluded extensions.
                	if(exclExtnBuilder.length() > 0){
                		exclExtnBuilder = exclExtnBuilder.deleteCharAt(exclExtnBuilder.lastIndexOf(","));
                	}
                	List<CredentialsBean> credentialDetailsList = new ArrayList<>();
                	Iterator credentialRowIterator = policyDO.getRows("PolicyToCredentialRel");
                	CredentialsBean credentialsBean;
                	while (credentialRowIterator.hasNext()) {
                		credentialsBean = new CredentialsBean();
                		Row credentialRow = (Row) credentialRowIterator.next();
                		// Credential ID and UUID are stored as strings in CredentialsBean, the
                		// form addCredentialMappings reads back.
                		credentialsBean.setCredID(credentialRow.get("CREDENTIAL_ID").toString());
                		credentialsBean.setCredUUID(credentialRow.get("CREDENTIAL_UUID").toString());
                		credentialDetailsList.add(credentialsBean);
                	}
                	policyDeviceWrapperBean.put("fileShadowingEnabled", true);
                	policyDeviceWrapperBean.put("fileShadowPath", fsConfigToRSPathRow.get("REMOTE_SHADOW_PATH"));
                	policyDeviceWrapperBean.put("maxFileShadowSize", fileShadowConfigRow.get("MAX_FILE_SHADOW_SIZE"));
                	policyDeviceWrapperBean.put("includeHiddenFiles", fileShadowConfigRow.get("INCLUDE_HIDDEN_FILES"));
                	policyDeviceWrapperBean.put("includeSubDirectories", fileShadowConfigRow.get("INCLUDE_SUB_DIRECTORIES"));
                	policyDeviceWrapperBean.put("excludedFileExtensions", exclExtnBuilder.toString());
                	policyDeviceWrapperBean.put("credentialDetails", credentialDetailsList);
                }
                else{
                	policyDeviceWrapperBean.put("fileShadowingEnabled", false);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
        return policyDeviceWrapperBean;
    }

    /**
     * Stores path as POLICY_META_FILE on the Policy row. An unknown policyID changes nothing, and
     * failures are only logged.
     */
    @Override
    public void setMetaFileForPolicy(Long policyID, String path) {
        String sourceMethod = "setMetaFileForPolicy";
        DataObject policyDO = null;
        try {
            policyDO = SyMUtil.getPersistence().get("Policy", new Criteria(new Column("Policy", "POLICY_ID"), policyID, QueryConstants.EQUAL));
            if (!policyDO.isEmpty()) {
                Row policyRow = policyDO.getRow("Policy");
                policyRow.set("POLICY_META_FILE", path);
                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
    }

    /**
     * True when the collection has at least one policy of type Device through its config data.
     * False when it has none or when the query fails.
     */
    @Override
    public boolean isDevicePolicyCollection(Long collectionID) {
        String sourceMethod = "isDevicePolicyCollection";
        Boolean result = Boolean.FALSE;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Policy", "*"));
            DataObject collectionDO = SyMUtil.getPersistence().get(selectQuery);
            if (!collectionDO.isEmpty()) {
                result = Boolean.TRUE;
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
        return result;
    }

    /**
     * Single-ID form of the list overload.
     */
    @Override
    public List<Long> getPolicies(Long whitelistID) {
        List<Long> whitelistIDs = new ArrayList<>();
        whitelistIDs.add(whitelistID);
        return getPolicies(whitelistIDs);
    }

    /**
     * Returns the IDs of non-deleted policies with STATUS 2 that are mapped to any of the given
     * whitelists, each once in first-seen order. With a positive current customer ID, both the
     * whitelist and the policy mapping must belong to that customer. Errors are logged and yield
     * the IDs found so far.
     */
    @Override
    public List<Long> getPolicies(List<Long> whitelistIDs) {
        String sourceMethod = "getPolicies";
        List<Long> policyID = new ArrayList<>();
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PolicyToWhitelistRel"));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyToCustomerRel", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistDetails", new String[] { "WHITELIST_ID" }, new String[] { "WHITELIST_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "Policy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToWhitelistRel", "*"));
            Criteria criteria = new Criteria(new Column("PolicyToWhitelistRel", "WHITELIST_ID"), whitelistIDs.toArray(), QueryConstants.IN);
            criteria = criteria.and(new Criteria(new Column("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));
            if (customerId > 0L) {
                criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            DataObject policyDO = SyMUtil.getPersistence().get(selectQuery);
            Long appPolicyID;
            if (!policyDO.isEmpty()) {
                Iterator iterator = policyDO.getRows("PolicyToWhitelistRel");
                while (iterator.hasNext()) {
                    Row policyRow = (Row) iterator.next();
                    // contains on the list removes repeats from a policy linked to several of the
                    // whitelists. For example, one policy on whitelists 5 and 6 is returned once.
                    if (!policyID.contains((Long) policyRow.get("POLICY_ID"))) {
                        SyMLogger.info(SM_LOGGER, "DCMDataProvider", sourceMethod, "policyID : " + policyRow.get("POLICY_ID"));
                        appPolicyID = (Long) policyRow.get("POLICY_ID");
                        policyID.add(appPolicyID);
                    }
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
        return policyID;
    }

  /**
   * Links a policy to whitelists. On modify, all existing links for the policy are deleted first,
   * right away. The new links, plus one whitelist file-access row each when policyFileAccessMap is
   * given, are stored with one add at the end.
   */
  @Override
  public void createPolicyWhiteListMapping(Long policyID, List<Long> whitelistIDs, Boolean isModify,HashMap<String,Object> policyFileAccessMap, Long customerID) throws DataAccessException {
    DataObject policyDO = SyMUtil.getPersistence().constructDataObject();
    if(isModify) {
      Criteria criteria = new Criteria(new Column("PolicyToWhitelistRel","POLICY_ID"), policyID, QueryConstants.EQUAL);
      DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToWhitelistRel");
      deleteQuery.setCriteria(criteria);
      SyMUtil.getPersistence().delete(deleteQuery);
    }
    for (Long whiteListID : whitelistIDs) {
      Row policyToWhiteListRow = new Row("PolicyToWhitelistRel");
      policyToWhiteListRow.set("POLICY_ID", policyID);
      policyToWhiteListRow.set("WHITELIST_ID", whiteListID);
      policyDO.addRow(policyToWhiteListRow);
      // The same file-access map is applied to every whitelist in the list.
      if(policyFileAccessMap != null) {
        fillWhiteListFileAccessRow(policyToWhiteListRow, policyFileAccessMap, policyDO, customerID);
      }
    }
    policyDO = SyMUtil.getPersistence().add(policyDO);
  }

  /**
   * Returns the ResourceToDeviceStatusRel rows for one machine. DataAccessException is logged and
   * rethrown.
   */
  @Override
  public DataObject getSystemDeviceStatus(Long  resourceId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemDeviceStatus";
    try {
      dataObject = SyMUtil.getPersistence().get("ResourceToDeviceStatusRel",new Criteria(Column.getColumn("ResourceToDeviceStatusRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }

  /**
   * Same as above, for one user on one machine, from ResourceUserToDeviceStatusRel.
   */
  @Override
  public DataObject getSystemUserDeviceStatus(Long  resourceId, Long userId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemUserDeviceStatus";
    try {
      Criteria criteria = new Criteria(Column.getColumn("ResourceUserToDeviceStatusRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
      criteria = criteria.and(new Criteria(Column.getColumn("ResourceUserToDeviceStatusRel", "USER_ID"), userId, QueryConstants.EQUAL));

      dataObject = SyMUtil.getPersistence().get("ResourceUserToDeviceStatusRel",criteria);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }


  /**
   * Returns the Resource ID and name of the users recorded on the machine who have a
   * ResourceUserPolicy row. ResourceUser.USER_ID is the user's Resource ID.
   */
  @Override
  public DataObject getSystemUsers(Long  resourceId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemUsers";
    try {
      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceUser"));
      selectQuery.addJoin(new Join("ResourceUser","ResourceUserPolicy", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("ResourceUser","Resource", new String[] { "USER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
      selectQuery.setCriteria(new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));

      selectQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
      selectQuery.addSelectColumn(Column.getColumn("Resource","NAME"));

      dataObject = SyMUtil.getPersistence().get(selectQuery);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }

  /**
   * Returns the FileAccessControl rows linked to a machine through ResourceTOFileAccess.
   * FileExtensions rows for the machine's extensions come with them when any exist.
   */
  @Override
  public DataObject getSystemPolicyDetails(Long  resourceId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemPolicyDetails";
    try {

      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAccessControl"));
      selectQuery.addJoin(new Join("FileAccessControl","ResourceTOFileAccess", new String[] { "FAC_ID" }, new String[] { "FAC_ID" }, Join.INNER_JOIN));
      // Extensions join on RESOURCE_ID rather than FAC_ID, so every access-control row for the
      // machine is paired with all of the machine's extensions.
      selectQuery.addJoin(new Join("ResourceTOFileAccess","ResourceTOFileExtn", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
      selectQuery.addJoin(new Join("ResourceTOFileExtn","FileExtensions", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.LEFT_JOIN));
      Criteria criteria = new Criteria(Column.getColumn("ResourceTOFileAccess", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
      selectQuery.setCriteria(criteria);

      selectQuery.addSelectColumn(Column.getColumn("FileAccessControl","*"));
      selectQuery.addSelectColumn(Column.getColumn("FileExtensions","*"));

      dataObject = SyMUtil.getPersistence().get(selectQuery);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }

  /**
   * Per-user variant: the access-control rows reached through the ResourceUser entry for
   * resourceId and userId, with that entry's extensions.
   */
  @Override
  public DataObject getSystemUserPolicyDetails(Long  resourceId, Long userId) throws DataAccessException {
    DataObject dataObject = null;
    String sourceMethod = "getSystemPolicyDetails";
    try {

      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAccessControl"));
      selectQuery.addJoin(new Join("FileAccessControl","ResourceUserTOFileAccess", new String[] { "FAC_ID" }, new String[] { "FAC_ID" }, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("ResourceUserTOFileAccess","ResourceUser", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("ResourceUserTOFileAccess","ResourceUserTOFileExtn", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.LEFT_JOIN));
      selectQuery.addJoin(new Join("ResourceUserTOFileExtn","FileExtensions", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.LEFT_JOIN));

      Criteria criteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
      criteria =  criteria.and(new Criteria(Column.getColumn("ResourceUser", "USER_ID"),userId,QueryConstants.EQUAL));
      selectQuery.setCriteria(criteria);

      selectQuery.addSelectColumn(Column.getColumn("FileAccessControl","*"));
      selectQuery.addSelectColumn(Column.getColumn("FileExtensions","*"));

      dataObject = SyMUtil.getPersistence().get(selectQuery);
    } catch(DataAccessException e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return dataObject;
  }



  /**
   * Returns the users logged on to a machine, optionally filtered by name, plus the customer's
   * all-users group. The machine's AgentContact row must be visible to the logged-in user through
   * RBCA. LOGGED_ON_USERS is split on commas and each name is kept when it contains userName,
   * ignoring case. The kept names are looked up as RESOURCE_TYPE 2 resources of the customer and
   * domain. Individual users come first, then the group labelled "All users". Exceptions are
   * logged and rethrown.
   */
  @Override
  public List<HashMap<String, Object>> getSystemUsers(Long resourceID, String userName) throws Exception {
    DataObject dataObject = null;
    String sourceMethod = "getSystemUsers";
    List<HashMap<String, Object>> users = new ArrayList<>();
    Boolean isSearchtext = true;
    try {
      // A null or empty userName turns off the name filter, so every logged-on user is kept.
      if(userName == null || userName.isEmpty()) {
        isSearchtext = false;
      }
      // Domain name for the machine, from DCMSyMUtil with 1 as the second argument. When it is
      // null, no domain filter is added.
      String domainName = DCMSyMUtil.getDomainNameForResourceID(resourceID,1);
      Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AgentContact"));
      selectQuery.addJoin(new Join("AgentContact","Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("Resource","ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
      Criteria criteria = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
      // Customer scope is added only for a positive customer ID.
      if(customerId > 0){
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
      }
      selectQuery.addSelectColumn(Column.getColumn("AgentContact","*"));
      selectQuery.setCriteria(criteria);
      // RBCA scoping: if the machine is outside the login's custom groups, no AgentContact row
      // comes back and the list stays empty.
      selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
      dataObject = SyMUtil.getPersistence().get(selectQuery);
      if(!dataObject.isEmpty()){
        Row row = dataObject.getRow("AgentContact");
        String userString = row.get("LOGGED_ON_USERS") != null ? (String) row.get("LOGGED_ON_USERS") : null;
        // A null value or the literal "--" in LOGGED_ON_USERS yields an empty list.
        if(userString != null && ! userString.equalsIgnoreCase("--")) {
          List<String> user_list = new ArrayList<>();
          for(String user : userString.split(",")) {
            // For example, LOGGED_ON_USERS "alice,bob" with userName "AL" keeps only "alice"; with
            // no userName both names are kept.
            if(!isSearchtext || user.toLowerCase().contains(userName.toLowerCase())) {
              user_list.add(user);
            }
          }
          Criteria crit = new Criteria(new Column("Resource", "NAME"), user_list.toArray(), QueryConstants.IN, Boolean.TRUE);
          crit = crit.and(new Criteria(new Column("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL));
          crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
          if(domainName != null){
            crit = crit.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL));
          }
          Criteria allUserCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "All Users Group", QueryConstants.EQUAL);
          allUserCriteria = allUserCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL));
          allUserCriteria = allUserCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
          // The all-users condition is ORed with the whole user condition, so the group row is
          // fetched even when no logged-on name matched.
          crit = crit.or(allUserCriteria);
          SelectQuery userSelectQuery = new SelectQueryImpl(Table.getTable("Resource"));
          userSelectQuery.setCriteria(crit);
          userSelectQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
          userSelectQuery.addSelectColumn(Column.getColumn("Resource","NAME"));
          userSelectQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_TYPE"));
          DataObject resourceDo = SyMUtil.getPersistence().get(userSelectQuery);
          if (resourceDo != null && !resourceDo.isEmpty()) {
            // Individual users first, then the all-users group
            Iterator userResource = resourceDo.getRows("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.NOT_EQUAL));
            while (userResource.hasNext()) {
              Row resRow = (Row) userResource.next();
              HashMap userNameBean = new HashMap();
              userNameBean.put("resourceID", resRow.get("RESOURCE_ID"));
              userNameBean.put("userName", resRow.get("NAME"));
              users.add(userNameBean);
            }
            // The group row's stored name is replaced by the fixed label "All users".
            userResource = resourceDo.getRows("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL));
            while (userResource.hasNext()) {
              Row resRow = (Row) userResource.next();
              HashMap userNameBean = new HashMap();
              userNameBean.put("resourceID", resRow.get("RESOURCE_ID"));
              userNameBean.put("userName", "All users");
              users.add(userNameBean);
            }
          }
        }
      }
    } catch(Exception e) {
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      throw e;
    }
    return users;
  }

  /**
   * True when the SmtpConfiguration table has at least one row. Errors count as not configured.
   */
  @Override
  public boolean isSMTPConfigured() {
    String sourceMethod ="isSMTPConfigured";
    boolean result=false;
    try{
      SelectQuery smtpquery = (SelectQuery) new SelectQueryImpl(Table.getTable("SmtpConfiguration"));
      smtpquery.addSelectColumn(Column.getColumn(null, "*"));
      DataObject smtpDO  = SyMUtil.getPersistence().get(smtpquery);
      if (!smtpDO.isEmpty()){
        result = true;
      }
    } catch(Exception e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
    }
    return result;
  }


  /**
   * Returns VENDOR_NAME of the first DeviceVendorDetails row whose VENDOR_HEX_ID matches
   * vendorHex. Returns an empty string when none matches or the lookup fails.
   */
  @Override
  public String getVendorName(String vendorHex){
      String sourceMethod ="getVendorName";
      String vendorName = "";
      try{
          Criteria criteria =  new Criteria(Column.getColumn("DeviceVendorDetails", "VENDOR_HEX_ID"), vendorHex,QueryConstants.EQUAL, Boolean.FALSE);
          DataObject vendorDO  = SyMUtil.getPersistence().get("DeviceVendorDetails",criteria);
          if (!vendorDO.isEmpty()){
             Row row = vendorDO.getFirstRow("DeviceVendorDetails");
              vendorName = row.get("VENDOR_NAME").toString();
          }
      }catch(Exception e){
          SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",e);
      }
      return vendorName;
  }

  /**
   * Builds the device-manager view of one machine from its scanned devices. It holds the machine,
   * its agent time and, per supported device type, the devices seen. A machine with no scan data
   * returns a map holding only resourceId; an exception returns null.
   */
  @Override
  public HashMap<String,Object> getSystemDeviceManager(Long resourceId){
    String sourceMethod = "getSystemDeviceManager";
    HashMap<String,Object> map = null;
    try {
      SelectQuery selectQuery = getDeviceManagerTables();
      Criteria crit = new Criteria(Column.getColumn("DeviceScanResource", "RESOURCE_ID"),resourceId, QueryConstants.EQUAL);
      selectQuery.setCriteria(crit);
      // Columns are added after the criteria; fillDeviceManagerSelectColumns also adds the
      // PRIORITY ordering.
      selectQuery = fillDeviceManagerSelectColumns(selectQuery);
      DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
      // The SQL text is only written to the debug log, after the query has already run.
      String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
      SyMLogger.debug(SM_LOGGER, "DCMDataProvider", sourceMethod, "DeviceManager : "+sqlQuery);
      if (!dataObject.isEmpty()){
        map = convertDeviceManagerDOToMap(dataObject);
      }
      else {
        map = new HashMap<>();
        map.put("resourceId", resourceId);
      }
    }catch(Exception e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception getSystemDeviceManager: ",e);
    }
    return  map;
  }

  /**
   * Returns AGENT_TIME of the machine's first DeviceScanResource row, or 0 when there is none or
   * the read fails.
   */
  @Override
  public Long getSystemDeviceManagerLastupdated(Long resourceId){
    String sourceMethod = "getSystemDeviceManagerLastupdated";
    Object updatedTime = null;
    try {
      DataObject dataObject = SyMUtil.getPersistence().get("DeviceScanResource",new Criteria(Column.getColumn("DeviceScanResource", "RESOURCE_ID"),resourceId, QueryConstants.EQUAL));
      if (!dataObject.isEmpty()){
        updatedTime = dataObject.getFirstRow("DeviceScanResource").get("AGENT_TIME");
      }
    }catch(Exception e){
      SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception getSystemDeviceManager: ",e);
    }
    return updatedTime != null ? (Long)updatedTime : 0l;
  }
	
	/**
	 * Lists supported device types that appear in ResourceToDeviceStatusRel for machines with
	 * MANAGED_STATUS 61, in the same bean shape as getSupportedDevices. With inclCount each bean
	 * also carries the number of distinct machines reporting that type. Types with no status rows
	 * are left out because the joins are inner. Errors are logged and yield the beans built so
	 * far.
	 */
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
            sq.addJoin(new Join(baseTableName, "DeviceTypes",new String[] {"DEVICE_TYPE_ID"}, new String[] {"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
            // Joining the status table on SUPPORTED_DEVICE_TYPE_ID repeats each type once per
            // machine row; the GROUP BY below folds those rows into one.
            sq.addJoin(new Join(baseTableName, "ResourceToDeviceStatusRel",new String[] {"SUPPORTED_ID"}, new String[] {"SUPPORTED_DEVICE_TYPE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("ResourceToDeviceStatusRel", "ManagedComputer",new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            sq.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            sq.addSelectColumn(new Column(baseTableName, "SUPPORTED_ID"));
            sq.addSelectColumn(new Column(baseTableName, "DEVICE_TYPE_ID"));
            sq.addSelectColumn(new Column("DeviceTypes", "CLASS_I18N"));
            sq.addSelectColumn(Column.getColumn("SupportedDeviceTypes", "PRIORITY"));
            sq.addSortColumn(new SortColumn("SupportedDeviceTypes","PRIORITY",true));
            
            if(inclCount){

            	// The GROUP BY is taken from the four plain columns before the count is added, so
            	// the aggregate itself is not grouped on.
            	GroupByClause groupBy = new GroupByClause(sq.getSelectColumns());
            	sq.setGroupByClause(groupBy);
            	Column computerCol = Column.getColumn("ResourceToDeviceStatusRel", "RESOURCE_ID");
            	// COUNT(DISTINCT RESOURCE_ID) counts machines, so one machine with several status
            	// rows for a type counts once.
            	Column computerCountCol = computerCol.distinct().count();
            	computerCountCol.setColumnAlias(countColAlias);
            	computerCountCol.setColumnName(countColAlias);
            	sq.addSelectColumn(computerCountCol);  
            } else {
            	// Without counts the same grouping is still needed to return one row per device
            	// type.
            	sq.setGroupByClause(new GroupByClause(sq.getSelectColumns()));
            }
            ds = relAPI.executeQuery(sq, con);

            while (ds.next()) {
            	device = new HashMap<String, Object>();
            	device.put("deviceID", Long.parseLong(ds.getValue("DEVICE_TYPE_ID").toString()));
            	device.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_ID").toString()));            	
            	if(inclCount){
            		device.put("deviceCount", ((ds.getValue(countColAlias) != null) ? (Long.parseLong(ds.getValue(countColAlias).toString())) : 0l));
            	}
            	device.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString(), new Object[0]));
            	device.put("priority", (Integer) ds.getValue("PRIORITY"));
            	device.put("statusCode", new Integer(4));            
            	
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
            	if (con != null) con.close();
            	if (ds != null) ds.close();
            }catch(Exception e){
            }
        }
		return supportedDeviceList;
	}

	/**
	 * Join chain for the device-manager view: device type to supported type, instance details,
	 * scan events, instance and scanned resource. All joins are inner, so only device types with
	 * scan events appear.
	 */
	private SelectQuery getDeviceManagerTables() {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceTypes"));
		selectQuery.addJoin(new Join("DeviceTypes","SupportedDeviceTypes",new String[] {"DEVICE_TYPE_ID"},new String[] {"DEVICE_TYPE_ID"},Join.INNER_JOIN));
		selectQuery.addJoin(new Join("DeviceTypes","DeviceInstanceDetails",new String[] {"DEVICE_TYPE_ID"},new String[] {"DEVICE_TYPE_ID"},Join.INNER_JOIN));
		selectQuery.addJoin(new Join("DeviceInstanceDetails","DeviceScanEvents",new String[] {"DEVICE_INSTANCE_DETAILS_ID"},new String[] {"DEVICE_INSTANCE_DETAILS_ID"},Join.INNER_JOIN));
		selectQuery.addJoin(new Join("DeviceInstanceDetails","DeviceInstance",new String[] {"DEVICE_INSTANCE_ID"},new String[] {"DEVICE_INSTANCE_ID"},Join.INNER_JOIN));
		selectQuery.addJoin(new Join("DeviceScanEvents","DeviceScanResource",new String[] {"DEVICESCANRESOURCE_ID"},new String[] {"DEVICESCANRESOURCE_ID"},Join.INNER_JOIN));
		return selectQuery;
	}
	
	/**
	 * Selects every column the three converters below read, ordered on SupportedDeviceTypes
	 * PRIORITY. No criteria is added here, so the caller must set it.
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
	 * Turns the device-manager DataObject into a map: resourceId and agentUpdateTime from the
	 * DeviceScanResource row, and deviceTypes, a list with one entry per SupportedDeviceTypes row.
	 * Without a DeviceScanResource row the map is empty. Errors are logged and the map built so
	 * far is returned.
	 */
	public HashMap<String, Object> convertDeviceManagerDOToMap(DataObject dataObject) {
		final String sourceMethod = "convertDeviceManagerDOToProp";
		HashMap<String, Object> dmwProperties = new HashMap<String, Object>();
		try {
			// getRow takes one DeviceScanResource row as the source of resourceId and agent time.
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
	 * Builds the entry for one device type: IDs, priority, translated type name and dcmDevices,
	 * one map per scan event of that type. Errors are logged and the partly filled map is
	 * returned.
	 */
	private HashMap<String, Object> getDeviceTypePropFromDO(DataObject dataObject, Row deviceTypeRow) {
		final String sourceMethod = "getDeviceTypePropFromDO";
		HashMap<String, Object> dmProperties = null;
		try {
			dmProperties = new HashMap<String, Object>();
			dmProperties.put("supportedDeviceTypeId", deviceTypeRow.get("SUPPORTED_ID"));
			dmProperties.put("deviceTypeId", deviceTypeRow.get("DEVICE_TYPE_ID"));
			dmProperties.put("priority", deviceTypeRow.get("PRIORITY"));
			// The DeviceTypes row is looked up again by DEVICE_TYPE_ID to get CLASS_I18N, which
			// the SupportedDeviceTypes row lacks.
			deviceTypeRow = dataObject.getRow("DeviceTypes", new Criteria(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"), dmProperties.get("deviceTypeId"), QueryConstants.EQUAL));
			dmProperties.put("deviceType", I18N.getMsg(deviceTypeRow.get("CLASS_I18N").toString(), new Object[0]));
			Criteria joinCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), dmProperties.get("deviceTypeId"), QueryConstants.EQUAL);
		    Join deviceJoin = new Join("DeviceScanEvents", "DeviceInstanceDetails", new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, Join.INNER_JOIN);
		    // Scan events are filtered within the DataObject through a join to
		    // DeviceInstanceDetails on DEVICE_TYPE_ID, so each type lists only its own events.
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
	 * Builds one device entry from a scan event and its instance rows. The entry holds name,
	 * manufacturer, status, hex vendor and product IDs, serial number, instance path and custom
	 * name. Errors are logged and the partly filled map is returned.
	 */
	private HashMap<String, Object> getDevicePropFromDO(DataObject dataObject, Row deviceScanRow) {
		final String sourceMethod = "getDevicePropFromDO";
		HashMap<String, Object> deviceMap = null;
		try {
			deviceMap = new HashMap<String, Object>();
			deviceMap.put("deviceName", deviceScanRow.get("DEVICE_NAME"));
			deviceMap.put("manufacturer", deviceScanRow.get("DEVICE_MANUFACTURER"));
			deviceMap.put("status", deviceScanRow.get("EVENT_TYPE"));
			// DIDP holds DEVICE_INSTANCE_DETAILS_ID and serves as the key for the details lookup
			// below.
			deviceMap.put("DIDP", deviceScanRow.get("DEVICE_INSTANCE_DETAILS_ID"));
			Row deviceInstanceRow = dataObject.getRow("DeviceInstanceDetails", new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"), deviceMap.get("DIDP"), QueryConstants.EQUAL));
			deviceMap.put("parentDeviceInstancePath", deviceInstanceRow.get("PARENT_DEVICE_INSTANCE_ID"));
			deviceMap.put("deviceInstanceId", deviceInstanceRow.get("DEVICE_INSTANCE_ID"));
			DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
			String vendorHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(deviceInstanceRow.get("VENDOR_ID").toString()));
			// Whatever ConvertLongToHex returns is upper-cased, except the exact string "0000",
			// which is shown as "--". For example, "abcd" becomes "ABCD".
			vendorHexID = vendorHexID.equals("0000") ? "--" : vendorHexID.toUpperCase();
			String productHexID = deviceAuditUtil.ConvertLongToHex(Long.valueOf(deviceInstanceRow.get("PRODUCT_ID").toString()));
			productHexID = productHexID.equals("0000") ? "--" : productHexID.toUpperCase();
			deviceMap.put("vendorHexId", vendorHexID);
			deviceMap.put("productHexId", productHexID);
			// SERIAL_NUMBER is required here; toString on a null value throws and ends the entry
			// through the catch.
			deviceMap.put("serialNo", deviceInstanceRow.get("SERIAL_NUMBER").toString().toUpperCase());
			deviceInstanceRow = dataObject.getRow("DeviceInstance", new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), deviceMap.get("deviceInstanceId"), QueryConstants.EQUAL));
			deviceMap.put("deviceInstancePath", deviceInstanceRow.get("DEVICE_INSTANCE_PATH"));
			// An unset custom name is returned as an empty string rather than null.
			deviceMap.put("customDeviceName", deviceInstanceRow.get("CUSTOM_DEVICE_NAME") != null ? deviceInstanceRow.get("CUSTOM_DEVICE_NAME") : "");
			// deviceInstanceId first held the DEVICE_INSTANCE_ID used for the DeviceInstance
			// lookup. This last put replaces it with the scan event's DEVICE_INSTANCE_DETAILS_ID.
			deviceMap.put("deviceInstanceId", deviceScanRow.get("DEVICE_INSTANCE_DETAILS_ID"));
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider",sourceMethod, "Exception convertDeviceManagerDOToProp: ", e);
		}
		return deviceMap;
	}
	
	/**
	 * Sets MODIFIED_TIME of every listed policy in one update. With a positive whiteListID the
	 * whitelist's own MODIFIED_TIME is used, and nothing is updated if that whitelist is missing.
	 * Otherwise the current time is used. Errors are only logged.
	 */
	@Override
	public void updateDevicePolicyVersion(List<Long> policyIDs, Long whiteListID) {
		final String sourceMethod = "updateDevicePolicyVersion";
		try{
			Long modifiedTime;
			if(whiteListID > 0){
				DataObject whiteListDO = SyMUtil.getPersistence().get("WhitelistDetails", new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_ID"), whiteListID, QueryConstants.EQUAL));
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
			// A single UPDATE with an IN list covers all the policies.
			updateQuery.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN));
			SyMUtil.getPersistence().update(updateQuery);
		}
		catch(Exception ex){
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ",ex);
		}
	}
	
	/**
	 * Returns the names of the users excluded from a policy, as recorded through
	 * ResourceUserExcludedPolicy, joined with commas. DataAccessException is logged and rethrown.
	 */
	@Override
	public String getPolicyExcludedUserFromAgent(Long policyId) throws DataAccessException{
		final String sourceMethod = "getPolicyExcludedUserFromAgent";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addJoin(new Join("Resource", "RESOURCEUSER", new String[] { "RESOURCE_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("RESOURCEUSER", "ResourceUserExcludedPolicy", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			selectQuery.setCriteria(new Criteria(Column.getColumn("ResourceUserExcludedPolicy", "POLICY_ID"), policyId, QueryConstants.EQUAL));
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
		// Drops the trailing comma, so "alice,bob," becomes "alice,bob"; an empty builder returns
		// an empty string.
		return (stringBuilder.lastIndexOf(",") > 0 ? stringBuilder.toString().substring(0, stringBuilder.lastIndexOf(",")) : stringBuilder.toString());
	}
    
    /**
     * Counts non-deleted policies, optionally of one policyType, per platform and status. Returns
     * a map from platform ID to a map from status to count. Rows with a null platform, status or
     * count are skipped. Errors are logged and the counts gathered so far are returned.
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
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL);
            if(policyType != null && !policyType.trim().equalsIgnoreCase("")){
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            //Count distinct policies per status and platform
            Column statusIdCol = new Column("Policy", "STATUS");
            Column policyPlatformCol = new Column("Policy", "PLATFORM_ID");
            Column policyIdCol = new Column("Policy", "POLICY_ID");
            // COUNT(DISTINCT POLICY_ID), evaluated per status and platform pair.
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
                // Values are read by position 1 to 3, so the select order of status, platform and
                // count must not change.
                Object statusId = ds.getValue(1);
                Object platformID = ds.getValue(2);
                Object policyCount = ds.getValue(3);
                if(platformID != null){
                    // Each status and platform pair appears once because of the GROUP BY, so the
                    // summing branch normally just adds a new status. For example, rows (2, 1, 5)
                    // and (1, 1, 2) give {1: {2: 5, 1: 2}}.
                    if (resultMap.containsKey(platformID)) {
                        // The (int) casts unbox the DataSet values, so the driver must return them
                        // as Integer objects.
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
     * Counts deleted policies (IS_DELETED true) for one platform and optional policyType by
     * walking the returned rows. Errors give the count reached so far.
     */
    @Override
    public Long getTrashedPolicyCount(String policyType, int platformID) {
        String sourceMethod = "getTrashedPolicyCount";
        Criteria criteria = null;
        Long trashedPolicyCount = new Long(0);
        try {
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.TRUE, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), platformID, QueryConstants.EQUAL));
            if(policyType != null && !policyType.trim().equalsIgnoreCase("")){
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            }
            DataObject policyDo = SyMUtil.getPersistence().get("Policy", criteria);
            if (policyDo != null && !policyDo.isEmpty()) {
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
     * Counts non-deleted policies with STATUS 2, of one platform and optional type, that are
     * linked to at least one config data entry.
     */
    @Override
    public Long getAssociatedPolicyCount(String policyType, int platformID) {
        String sourceMethod = "getAssociatedPolicyCount";
        Criteria criteria = null;
        Long associatedPolicyCount = new Long(0);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Policy", "STATUS"), 2, QueryConstants.EQUAL));
            criteria=criteria.and(new Criteria(new Column("Policy", "PLATFORM_ID"), platformID, QueryConstants.EQUAL));
            if(policyType != null && !policyType.trim().equalsIgnoreCase("")){
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            // Grouping on POLICY_ID folds a policy linked to several config entries into one row,
            // so each policy counts once.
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
     * Updates only the name and description of an existing policy, each only when non-empty.
     * Returns the policy ID, or 0 when the policy is not found. DataAccessException is logged and
     * rethrown.
     */
    @Override
    public Long updateDevicePolicySummary(HashMap<String, Object> policyDeviceWrapperBean) throws DataAccessException {
        String sourceMethod = "updateDevicePolicySummary";
        Long policyID = 0L;
        try {
            DataObject policyDO = SyMUtil.getPersistence().get("Policy", new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyDeviceWrapperBean.get("policyID"), QueryConstants.EQUAL));
            if (!policyDO.isEmpty()) {
                Row policyRow = policyDO.getFirstRow("Policy");
                if (policyDeviceWrapperBean.get("policyName") != null && !policyDeviceWrapperBean.get("policyName").toString().isEmpty()) {
                    policyRow.set("POLICY_NAME", policyDeviceWrapperBean.get("policyName"));
                }
                if (policyDeviceWrapperBean.get("description") != null && !policyDeviceWrapperBean.get("description").toString().isEmpty()) {
                    policyRow.set("DESCRIPTION", policyDeviceWrapperBean.get("description"));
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
     * Maps each FileAuditOperationTypes constant's numeric ID, widened to long, to its operation
     * string.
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
     * Counts file-audit events per EVENT_TYPE within the login's RBCA scope and the
     * security-managed machines. It leaves out UNKNOWN events, events attributed to the user
     * SYSTEM, and machines whose MANAGED_STATUS is not 61. Returns one map per event type with id,
     * translated operationType and occurance, ordered by the type's priority. Every exception is
     * logged and rethrown.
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
                    new String[] { "FILEAUDIT_ID" }, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("FileAuditToUserResourceRel", "Resource", new String[] { "USER_RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("FileAuditOperation", "ManagedComputer", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
            criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), FileAuditOperationTypes.UNKNOWN.getFileAuditTypeID(), QueryConstants.NOT_EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginId);
            }
            // The security filter is applied whether or not RBCA filtering was.
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            Column eventTypeColumn = Column.getColumn("FileAuditOperation", "EVENT_TYPE");
            Column auditColumn = Column.getColumn("FileAuditOperation", "FILEAUDIT_ID");
            Column countColumn = auditColumn.count();
            countColumn.setColumnAlias("audit_count");
            countColumn.setColumnName("audit_count");
            List grpList = new ArrayList();
            grpList.add(eventTypeColumn);
            GroupByClause groupFileBy = new GroupByClause(grpList);
            selectQuery.setGroupByClause(groupFileBy);
            selectQuery.addSelectColumn(eventTypeColumn);
            selectQuery.addSelectColumn(countColumn);
            ds = relAPI.executeQuery(selectQuery, con);
            // A TreeMap keyed by each event type's priority from FileAuditOperationTypes returns
            // the result in ascending priority order.
            TreeMap<Integer,HashMap<String,Object>> fileOperationTypesMap =new TreeMap<>();
            while(ds.next()){
                FileAuditOperationTypes fileAuditOperationTypeDetailsWithId = FileAuditOperationTypes.getFileAuditOperationTypeDetailsWithId((Integer) ds.getValue("EVENT_TYPE"));
                HashMap<String,Object> fileOperationType=new HashMap<>();
                fileOperationType.put("id", (Integer) ds.getValue("EVENT_TYPE"));
                fileOperationType.put("operationType", I18N.getMsg(fileAuditOperationTypeDetailsWithId.getFileAuditOperation(),new Object[0]));
                // audit_count is cast to Integer, so the driver must return the count as an
                // Integer.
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
     * Counts CREATE file-audit events on a customer's managed machines (MANAGED_STATUS 61) within
     * the last filterDays days, within RBCA and security scope. Events by the user SYSTEM are left
     * out. On a group dashboard the count is limited to the group's Device collection. Reads
     * custId, filterDays, dashType and componentId from countProperties. Errors are logged and
     * give 0 or the last value read.
     */
    public Long getFileCountFromMachine(Properties countProperties){
        String sourceMethod="getFileCountFromMachine";
       
        // 24 × 60 × 60 × 1000 = 86400000 milliseconds per day.
        Long oneDayPeriod = 86400000L;//One Day - 24 Hrs
        Long currentTime=System.currentTimeMillis();
        Long count= 0L;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long groupId = null;
        try{
           // Only the group_dashboard type, in any letter case, turns componentId into a group
           // filter; componentId must then be a Long.
           if (countProperties.get("dashType")!= null && countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard")) {
               groupId = (Long) countProperties.get("componentId");
           }
           List<String> dummyFileExtensions = new ArrayList<>();
           dummyFileExtensions.add("Folder"); 
           SelectQuery query = new SelectQueryImpl(Table.getTable("FileAuditOperation"));
            query.addJoin(new Join("FileAuditOperation", "FileExtensions", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FileAuditOperation", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel", new String[]{"FILEAUDIT_ID"}, new String[]{"FILEAUDIT_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),countProperties.get("custId"), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), FileAuditOperationTypes.CREATE.getFileAuditTypeID(), QueryConstants.EQUAL));
            // Extension filter against the list holding "Folder", using operator code 9 directly
            // instead of a QueryConstants name.
            criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"),dummyFileExtensions.toArray(),9));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
            // daysCol is (now − EVENT_NOTIFIED_TIME) / 86400000, with the difference typed BIGINT
            // and the quotient INTEGER. An event two days old gives 2, which passes when
            // filterDays is 2 or more.
            Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"));
            lhs.setType(Types.BIGINT);
            Column daysCol =Column.createOperation(Operation.operationType.DIVIDE, lhs, oneDayPeriod);
            daysCol.setType(Types.INTEGER);
            criteria = criteria.and(new Criteria(daysCol, countProperties.get("filterDays"),QueryConstants.LESS_EQUAL));
            if (groupId != null && groupId > 0) { // Group dashboard: restrict the count to the group's collection.
                query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                SMPPolicyDataProvider dataProvider = new SMPPolicyDataProvider();
                // The collection is looked up for the group, customer and type Device;
                // CollnToResources then keeps only machines in it.
                Long collectionId = dataProvider.getCollectionIDAssociatedToGroup(groupId, (Long) countProperties.get("custId"), "Device");
                criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
             }
            // Resource is joined a second time as UserResource for the event's user. The SYSTEM
            // exclusion appears in the join condition and again in the WHERE clause.
            Criteria joinCriteria = new Criteria(Column.getColumn("UserResource","NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
            joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FileAuditToUserResourceRel","USER_RESOURCE_ID"), Column.getColumn("UserResource","RESOURCE_ID"), QueryConstants.EQUAL));
            query.addJoin(new Join("FileAuditToUserResourceRel","FileAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("UserResource","NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false));
            query.setCriteria(criteria);
            // Only COUNT(FILEAUDIT_ID) is selected, so the result has one row, read by position 1.
            query.addSelectColumn(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID").count());
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
           
            // The connection is taken only after the query is complete, so a failure while
            // building it holds no connection.
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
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

    /**
     * Loads everything the modify path of addDevicePolicy updates: DevicePolicy, Policy, alert and
     * audit settings and the customer mapping, all columns. All joins are inner, so a policy
     * missing any of these is reported there as invalid.
     */
    private SelectQuery getDevicePolicyQuery(){
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DevicePolicy"));
        selectQuery.addJoin(new Join("DevicePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Policy", "PolicyToSMPAgentAlertSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("PolicyToSMPAgentAlertSetting", "SMPAgentAlertSetting", new String[]{"ALERT_ID"}, new String[]{"ALERT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Policy", "PolicyToSMPAuditSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("PolicyToSMPAuditSetting", "SMPAuditSetting", new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(new Column(null, "*"));
        return selectQuery;
    }

    /**
     * Loads one policy through getPolicyQuery, optionally also requiring a trimmed policyType. The
     * DataObject may be empty. Any exception is logged and rethrown.
     */
    @Override
    public DataObject getDevicePolicyDataObject(Long policyID, String policyType) throws DataAccessException {
        String sourceMethod = "getDevicePolicyDataObject";
        DataObject policyDO = null;
        try {
            SelectQuery selectQuery = getPolicyQuery();
            Criteria criteria = new Criteria(new Column("Policy", "POLICY_ID"), policyID, QueryConstants.EQUAL);

            if (policyType != null && !policyType.trim().equalsIgnoreCase("")) {
                criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType.trim(), QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            policyDO = SyMUtil.getPersistence().get(selectQuery);
            return policyDO;
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER,"DCMDataProvider",sourceMethod,"Unable to fetch DevicePolicyDO:", ex);
            throw ex;
        }

    }

    /**
     * Copies the device-policy properties onto a DevicePolicy row, creating one when none is
     * passed. POLICY_ID is set only when policyId is present, so an existing row keeps its link.
     * Missing autorun and config-type values become 0; the masks and monitoring flag are copied as
     * given.
     */
    private Row getDevicePolicyRow(Row devicePolicyRow, Properties properties){
        String sourceMethod = "getDevicePolicyRow";
        try{

            if(devicePolicyRow == null){
                devicePolicyRow = new Row("DevicePolicy");
            }
            if(properties.get("policyId") != null){
                devicePolicyRow.set("POLICY_ID",properties.get("policyId"));
            }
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
     * Join path from Policy through config data, collections and filters to custom groups, and on
     * to the managed machines in the collections with their Resource rows. No criteria or select
     * columns are added.
     */
    private SelectQuery getResourceToPolicyRelSelectQuery(){
        SelectQuery query = new SelectQueryImpl(Table.getTable("Policy"));
        query.addJoin(new Join("Policy","CFGDataToPolicy",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("CFGDataToPolicy","CfgDataToCollection",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCustomGroupRel","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection","CollnToResources",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("CollnToResources","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        return query;
    }

    /**
     * Criteria for active device policies: type Device, STATUS 2 and not deleted.
     * getMachineCountTotalAndWithoutPolicy ANDs it into its query.
     */
    private Criteria getActiveDevicePolicyCriteria(){
        Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));

        return criteria;
    }

    /**
     * Adds to policyDO a DPFileAccessControl row for the device policy, plus PolicyToFileExtension
     * rows for the listed extensions that FileExtnDataProvider resolves for the customer. With
     * enableFileRead true the device is read-only: create, modify, rename and delete are all
     * blocked, and size and type filtering are off. Otherwise only creation may be blocked,
     * optionally by extension, with a size limit. Exceptions are logged and rethrown.
     */
    private DataObject fillFileAccessRow(Row devicePolicyRow, HashMap<String, Object> policyFileAccessSettingsBean,DataObject policyDO,Long customerID) throws DataAccessException{
        String sourceMethod = "fillFileAccessRow";
        String[] extensions = null;
        try{
            Row fileAccessRow = new Row("DPFileAccessControl");
            fileAccessRow.set("DEVICE_POLICY_ID",devicePolicyRow.get("DEVICE_POLICY_ID"));
            fileAccessRow.set("ENABLE_READONLY",policyFileAccessSettingsBean.get("enableFileRead"));
            fileAccessRow.set("BLOCK_COPY_FILE_FROM_USB_OPERATION",policyFileAccessSettingsBean.get("blockUSBCopy"));
            fileAccessRow.set("BLOCK_EXECUTE_FILE_OPERATION",policyFileAccessSettingsBean.get("blockFileExecution"));
            fileAccessRow.set("ALLOW_ENCRYPTED_DEVICE",policyFileAccessSettingsBean.get("allowEncrypted"));
            // Read blocking and Bluetooth blocking default to false when their keys are absent.
            fileAccessRow.set("BLOCK_READ_FILE_OPERATION",policyFileAccessSettingsBean.containsKey("blockFileRead")?policyFileAccessSettingsBean.get("blockFileRead"):Boolean.FALSE);
            fileAccessRow.set("BLOCK_FILE_TRANSFER_BLUETOOTH",policyFileAccessSettingsBean.containsKey("blockFileTransferViaBluetooth")?policyFileAccessSettingsBean.get("blockFileTransferViaBluetooth"):Boolean.FALSE);

            // enableFileRead must be present, because unboxing a missing value throws.
            if(!(Boolean) policyFileAccessSettingsBean.get(("enableFileRead"))){
                if(policyFileAccessSettingsBean.get("fileExtension") != null && !policyFileAccessSettingsBean.get("fileExtension").toString().isEmpty()) {
                    extensions = policyFileAccessSettingsBean.get("fileExtension").toString().split(",");
                }
                // Type filtering is on only when creation is blocked and at least one extension
                // was given. For example, blockFileCreation true with "exe,bat" turns it on; with
                // no extensions it stays off.
                fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", (Boolean) policyFileAccessSettingsBean.get("blockFileCreation") ? (extensions != null && extensions.length > 0 ? Boolean.TRUE : Boolean.FALSE) : Boolean.FALSE);
                fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", (Boolean) policyFileAccessSettingsBean.get("blockFileCreation") ? Boolean.TRUE : Boolean.FALSE);
                fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", Boolean.FALSE);
                fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", Boolean.FALSE);
                fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", Boolean.FALSE);
                // maxFileSize -1 is stored as 0; any other value, such as 1024, is stored as
                // given.
                fileAccessRow.set("BLOCK_CREATE_FILE_SIZE", ((Long) policyFileAccessSettingsBean.get("maxFileSize")) != -1L ? policyFileAccessSettingsBean.get("maxFileSize") : 0L);

                if (extensions != null && extensions.length > 0){
                    // Only extensions that FileExtnDataProvider resolves to an ID get a link row;
                    // names it does not return are dropped.
                    HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions,customerID);
                    for(Long key : extensionMap.keySet()){
                        Row fileEXTNRow = new Row("PolicyToFileExtension");
                        fileEXTNRow.set("DEVICE_POLICY_ID", devicePolicyRow.get("DEVICE_POLICY_ID"));
                        fileEXTNRow.set("EXT_ID", key);

                        policyDO.addRow(fileEXTNRow);
                    }
                }
            }else{
                // Read-only mode blocks every write-type operation and clears the size and type
                // limits, which are meaningless when nothing can be written.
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
     * Counts COPY file-audit events with the same scope, time window, SYSTEM exclusion and group
     * handling as getFileCountFromMachine, which counts CREATE events.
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
            query.addJoin(new Join("FileAuditOperation", "FileExtensions", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FileAuditOperation", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel", new String[]{"FILEAUDIT_ID"}, new String[]{"FILEAUDIT_ID"}, Join.LEFT_JOIN));

            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), countProperties.get("custId"), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), FileAuditOperationTypes.COPY.getFileAuditTypeID(), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), dummyFileExtensions.toArray(), 9));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, QueryConstants.EQUAL));
            // Whole days elapsed since the event was notified
            Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"));
            // -5 and 4 are the java.sql.Types codes for BIGINT and INTEGER, the same types
            // getFileCountFromMachine names through the Types constants.
            lhs.setType(-5);
            Column rhs = Column.createOperation(Operation.operationType.DIVIDE, lhs, oneDayPeriod);
            rhs.setType(4);
            // Events are kept while their whole-day age is at most filterDays.
            criteria = criteria.and(new Criteria(rhs, countProperties.get("filterDays"), QueryConstants.LESS_EQUAL));

            if (groupId != null && groupId > 0){
                query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId,(Long) countProperties.get("custId"),"Device");
                criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            }
            Criteria joincriteria = new Criteria(Column.getColumn("UserResource", "NAME","UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL,false);
            joincriteria = joincriteria.and(new Criteria(Column.getColumn("FileAuditToUserResourceRel","USER_RESOURCE_ID"),
                    Column.getColumn("UserResource","RESOURCE_ID"), QueryConstants.EQUAL));

            query.addJoin(new Join("FileAuditToUserResourceRel", "FileAuditToUserResourceRel","Resource", "UserResource", joincriteria, Join.LEFT_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("UserResource","NAME","UserResource.NAME"),"SYSTEM",QueryConstants.NOT_EQUAL,false));

            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID").count());
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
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
	
	
	/**
	 * Adds a DPTDFileAccessControl row for one whitelist link, keyed by its POLICY_TD_ID, plus
	 * PolicyTDToFileExtension rows for resolved extensions. The rules match fillFileAccessRow,
	 * except that read blocking is always false and maxFileSize is stored as given, without
	 * mapping -1 to 0. Exceptions are logged and rethrown.
	 */
	private DataObject fillWhiteListFileAccessRow(Row policyWhiteListRow, HashMap<String, Object> policyDeviceWrapperBean, DataObject policyDO,Long customerID) throws DataAccessException {
		String sourceMethod = "fillWhiteListFileAccessRow";

		String[] extensions =  null;

		try {

			Row fileAccessRow = new Row("DPTDFileAccessControl");

			// POLICY_TD_ID is read from the new PolicyToWhitelistRel row, so this must run after
			// that row is built and before the shared add.
			fileAccessRow.set("POLICY_TD_ID", policyWhiteListRow.get("POLICY_TD_ID"));

			fileAccessRow.set("ENABLE_READONLY", policyDeviceWrapperBean.get("enableFileRead"));
			fileAccessRow.set("BLOCK_COPY_FILE_FROM_USB_OPERATION", policyDeviceWrapperBean.get("blockUSBCopy"));
			fileAccessRow.set("BLOCK_EXECUTE_FILE_OPERATION", policyDeviceWrapperBean.get("blockFileExecution"));
			fileAccessRow.set("ALLOW_ENCRYPTED_DEVICE", policyDeviceWrapperBean.get("allowEncrypted"));
			fileAccessRow.set("BLOCK_READ_FILE_OPERATION", Boolean.FALSE);
			if((Boolean) policyDeviceWrapperBean.get("enableFileRead")){
				fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", Boolean.FALSE);
				fileAccessRow.set("BLOCK_CREATE_FILE_SIZE", 0L);
				
			}else{
			    if(policyDeviceWrapperBean.get("fileExtension") != null && !policyDeviceWrapperBean.get("fileExtension").toString().isEmpty())
	            {
	                extensions =  (policyDeviceWrapperBean.get("fileExtension").toString()).split(",");
	            }
			    fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", ((Boolean) policyDeviceWrapperBean.get("blockFileCreation"))? ((extensions!=null && extensions.length > 0) ? Boolean.TRUE : Boolean.FALSE): Boolean.FALSE );
			    fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", ((Boolean) policyDeviceWrapperBean.get("blockFileCreation"))? Boolean.TRUE: Boolean.FALSE);
				fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", Boolean.FALSE);
				fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", Boolean.FALSE);
				fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", Boolean.FALSE);
				fileAccessRow.set("BLOCK_CREATE_FILE_SIZE",  policyDeviceWrapperBean.get("maxFileSize"));
				
			    if(extensions != null && extensions.length > 0) {
				    HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions,customerID);
		            for (Long key : extensionMap.keySet()) {
		                Row fileEXTNRow = new Row("PolicyTDToFileExtension");
		                fileEXTNRow.set("POLICY_TD_ID", policyWhiteListRow.get("POLICY_TD_ID"));
		                fileEXTNRow.set("EXT_ID", key);
		                policyDO.addRow(fileEXTNRow);
		            }
			    }
				
			}
			policyDO.addRow(fileAccessRow);

			return policyDO;

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to fetch DevicePolicyRow:", ex);
			throw ex;
		}

	}

	/**
	 * Updates approval alerts by comparing the stored STATUS with the requested actionType. Unless
	 * either is 5, the decline-request alert for the stored MODIFIED_BY user is removed. A decline
	 * (action 5) applies only to a policy whose STATUS is 1: it adds a decline alert and clears
	 * the creator's approval alert. An approve (action 2) of a STATUS 1 policy clears the approval
	 * alert. Both update the tracking counts. Exceptions are logged and rethrown.
	 */
	private void triggerAlertEvents(HashMap<String, Object> policyBean,
			Row policyRow) {
		String sourceMethod = "triggerAlertEvents";

		try {
			AlertAPIUtil alertAPIUtil = new AlertAPIUtil();

			// 5 = declined status / decline action, 1 = waiting for approval, 2 = approve action
			if ((Integer) policyRow.get("STATUS") != 5 && (Integer) policyBean.get("actionType") != 5) {

				alertAPIUtil.removePolicyDeclineRequestAlert((Long) policyRow
						.get("MODIFIED_BY"));
			}

			// Declining a policy in any state other than 1 only logs a warning; the caller still
			// goes on to save the policy.
			if ((Integer) policyBean.get("actionType") == 5) {
				
				if((Integer) policyRow.get("STATUS") != 1){
					SyMLogger.warning(SM_LOGGER, "DCMDataProvider", sourceMethod, "Policy is not waiting for approval. So can't be declined.");
				}else {
					// Decline action.
					alertAPIUtil
							.addPolicyDeclineRequestAlert((Long) policyBean.get("modifiedUserID"));

					Long techID = (Long) policyRow.get("CREATED_BY");
					alertAPIUtil.removePolicyApprovalRequestAlert(techID);

					// The approval count is recorded per platform with the label Declined; the
					// approve branch records Approved.
					new METrackerSMPService().updatePolicyApprovalCount("Declined", (Integer) policyRow.get("PLATFORM_ID"));
				}
			} else if ((Integer) policyBean.get("actionType") == 2 && (Integer) policyRow.get("STATUS") == 1) {
				// Approving a STATUS 1 policy only clears the creator's approval-request alert; no
				// decline alert is added.
				Long techID = (Long) policyRow.get("CREATED_BY");
				alertAPIUtil.removePolicyApprovalRequestAlert(techID);
				new METrackerSMPService().updatePolicyApprovalCount("Approved", (Integer) policyRow.get("PLATFORM_ID"));
			}

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Exception while triggerAlertEvents:", ex);
			throw ex;
		}
	}

	/**
	 * Deletes the policy-level file-access row and its extension links for one device policy, at
	 * once and outside any later add. Exceptions are logged and rethrown.
	 */
	private void deleteExistingFileAccessSettings(Long devicePolicyID) throws DataAccessException {
		String sourceMethod = "deleteExistingFileAccessSettings";

		try {
			Criteria criteria = new Criteria(Column.getColumn("DPFileAccessControl", "DEVICE_POLICY_ID"), devicePolicyID,QueryConstants.EQUAL);
			DeleteQuery deleteQuery = new DeleteQueryImpl("DPFileAccessControl");

			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

			criteria = new Criteria(Column.getColumn("PolicyToFileExtension", "DEVICE_POLICY_ID"), devicePolicyID,QueryConstants.EQUAL);
			deleteQuery = new DeleteQueryImpl("PolicyToFileExtension");

			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingFileAccessSettings:", ex);
			throw ex;
		}
	}

	/**
	 * Deletes all allowed-bus links whose POLICY_ID column equals the given DEVICE_POLICY_ID.
	 */
	private void deleteExistingPolicyBusMap(Long devicePolicyID) throws DataAccessException {
		String sourceMethod = "deleteExistingPolicyBusMap";

		try {
			Criteria criteria = new Criteria(new Column("PolicyToAllowedBusRel", "POLICY_ID"), devicePolicyID,QueryConstants.EQUAL);
			DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToAllowedBusRel");
			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingPolicyBusMap:", ex);
			throw ex;
		}
	}

	/**
	 * Deletes every whitelist link of the policy named by policyID in the bean.
	 */
	private void deleteExistingPolicyWhitelistMap(HashMap<String, Object> policyBean) throws DataAccessException {
		String sourceMethod = "deleteExistingPolicyWhitelistMap";

		try {
			Criteria criteria = new Criteria(new Column("PolicyToWhitelistRel", "POLICY_ID"), policyBean.get("policyID"),QueryConstants.EQUAL);
			DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToWhitelistRel");
			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingPolicyWhitelistMap:", ex);
			throw ex;
		}
	}
	
	/**
	 * Full read query for one device policy, used by getDevicePolicyDataObject. DevicePolicy and
	 * the alert and audit settings come by inner join. Whitelists of type 1, allowed buses, policy
	 * and whitelist file access, extensions, and file-shadow data with credentials come by LEFT
	 * JOIN. All columns are selected, and the caller sets the criteria.
	 */
	private SelectQuery getPolicyQuery(){
		Criteria joinCriteria = new Criteria(Column.getColumn("PolicyToWhitelistRel","WHITELIST_ID"),Column.getColumn("WhitelistDetails","WHITELIST_ID"), QueryConstants.EQUAL);
		
		// The whitelist type test lives in the join condition, so other whitelist types vanish
		// without dropping the policy row.
		joinCriteria = joinCriteria.and(new Criteria(new Column("WhitelistDetails", "WHITELIST_TYPE"),Integer.valueOf(1),QueryConstants.EQUAL));
		
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
		selectQuery.addJoin(new Join("Policy", "DevicePolicy",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },Join.INNER_JOIN));
		
		selectQuery.addJoin(new Join("Policy", "PolicyToSMPAgentAlertSetting",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },Join.INNER_JOIN));
		selectQuery.addJoin(new Join("PolicyToSMPAgentAlertSetting", "SMPAgentAlertSetting",new String[] { "ALERT_ID" }, new String[] { "ALERT_ID" },Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Policy", "PolicyToSMPAuditSetting",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },Join.INNER_JOIN));
		selectQuery.addJoin(new Join("PolicyToSMPAuditSetting", "SMPAuditSetting",new String[] { "AUDIT_SETTING_ID" }, new String[] { "AUDIT_SETTING_ID" },Join.INNER_JOIN));
		
		selectQuery.addJoin(new Join("Policy", "PolicyToWhitelistRel",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistDetails", joinCriteria ,Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("WhitelistDetails","WhitelistToDeviceType",new String[]{"WHITELIST_ID"},new String[]{"WHITELIST_ID"},Join.LEFT_JOIN));
		
		
		selectQuery.addJoin(new Join("DevicePolicy", "PolicyToAllowedBusRel",new String[] { "DEVICE_POLICY_ID" }, new String[] { "POLICY_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("DevicePolicy", "DPFileAccessControl",new String[] { "DEVICE_POLICY_ID" }, new String[] { "DEVICE_POLICY_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("DevicePolicy", "PolicyToFileExtension",new String[] { "DEVICE_POLICY_ID" }, new String[] { "DEVICE_POLICY_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("PolicyToFileExtension", "FileExtensions",new String[] { "EXT_ID" }, new String[] { "EXT_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Policy", "PolicyToFileShadowRel",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("PolicyToFileShadowRel", "FileShadowConfig",new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("PolicyToFileShadowRel", "PolicyToCredentialRel",new String[] { "POLICY_FILESHADOW_ID" }, new String[] { "POLICY_FILESHADOW_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel",new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },Join.LEFT_JOIN));
		// FileExtensions appears three times under different names. Its own name covers policy
		// extensions, EXCLUDED_FILE_EXTENSIONS covers file-shadow exclusions, and FileExtn covers
		// whitelist extensions. getDevicePolicy reads each by that name.
		selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions",new String[] { "EXCLUDED_EXTN_ID" }, new String[] { "EXT_ID" },"FileShadowToExclExtnRel","EXCLUDED_FILE_EXTENSIONS",Join.LEFT_JOIN));
		
		selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel",new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },Join.LEFT_JOIN));
		// Credential is LEFT JOINed on CREDENTIAL_ID, so a link to a missing credential still
		// returns its PolicyToCredentialRel row.
		selectQuery.addJoin(new Join("PolicyToCredentialRel", "Credential",new String[] { "CREDENTIAL_ID" }, new String[] { "CREDENTIAL_ID" },Join.LEFT_JOIN));
		
		selectQuery.addJoin(new Join("PolicyToWhitelistRel", "DPTDFileAccessControl",new String[] { "POLICY_TD_ID" }, new String[] { "POLICY_TD_ID" },Join.LEFT_JOIN));
		
		selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyTDToFileExtension",new String[] { "POLICY_TD_ID" }, new String[] { "POLICY_TD_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("PolicyTDToFileExtension", "FileExtensions",new String[] { "EXT_ID" }, new String[] { "EXT_ID" },"PolicyTDToFileExtension", "FileExtn",Join.LEFT_JOIN));
		
		selectQuery.addSelectColumn(new Column(null, "*"));
		
		return selectQuery;
		
	}
	/**
	 * Removes the policy's PolicyToFileShadowRel rows through FileShadowConfigDataProvider.delete
	 * rather than the plain persistence delete. Exceptions are logged and rethrown.
	 */
	private void deleteExistingFileShadowSettings(Long policyID) throws DataAccessException {
		String sourceMethod = "deleteExistingFileShadowSettings";

		try {
			
			Criteria criteria = new Criteria(Column.getColumn("PolicyToFileShadowRel", "POLICY_ID"), policyID,QueryConstants.EQUAL);
			DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToFileShadowRel");
			deleteQuery.setCriteria(criteria);
			new FileShadowConfigDataProvider().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingFileShadowSettings:", ex);
			throw ex;
		}
	}
	
	/**
	 * Adds a policy's file-shadow rows to policyDO: a new FileShadowConfig row, its
	 * PolicyToFileShadowRel link to the policy, the remote path row, excluded extension links and
	 * valid credential links. Link rows copy ID values from the new rows, so all of them must be
	 * stored in the same add.
	 */
	private DataObject fillFileShadowRow(HashMap<String, Object> policyDeviceWrapperBean, Row policyRow, DataObject policyDO, Long customerID) throws DataAccessException {
		String sourceMethod = "fillFileShadowRow";

		try {
			Row fileShadowConfigRow = getFileShadowConfigRow(policyDeviceWrapperBean);
			Row policyFileShadowRelRow = getPolicyToFileShadowRelRow(fileShadowConfigRow,policyRow);
			policyDO.addRow(fileShadowConfigRow);
			policyDO.addRow(policyFileShadowRelRow);
			policyDO = addFSConfigRSPathRow(policyDeviceWrapperBean, fileShadowConfigRow, policyDO);
			policyDO = addExclFileExtensionRows(policyDeviceWrapperBean, policyDO, fileShadowConfigRow, customerID);
			policyDO = addCredentialMappings(policyDeviceWrapperBean, policyFileShadowRelRow, policyDO, customerID);
			return policyDO;
		}
		catch(Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to execute fillFileShadowRow:", ex);
			throw ex;
		}
		
	}
	
	/**
	 * Whitelist-level form of fillFileShadowRow. It adds the same config, path and exclusion rows
	 * but links them to the whitelist through DPTDFileShadowRel instead of to the policy, and adds
	 * no credential rows.
	 */
	private DataObject fillFileShadowRowForTD(HashMap<String, Object> policyDeviceWrapperBean, Row policyRow, DataObject policyDO,Row policyToWhiteListRow, Long customerID) throws DataAccessException {
		String sourceMethod = "fillFileShadowRowForTD";
		try
		{
			Row fileShadowConfigRow = getFileShadowConfigRow(policyDeviceWrapperBean);
			policyDO.addRow(fileShadowConfigRow);
			policyDO = addFSConfigRSPathRow(policyDeviceWrapperBean, fileShadowConfigRow, policyDO);
			policyDO = addExclFileExtensionRows(policyDeviceWrapperBean, policyDO, fileShadowConfigRow, customerID);
			policyDO = addPolicyTDFileShadowRelRow(policyDO, fileShadowConfigRow, policyToWhiteListRow);
			return policyDO;
		} catch (Exception exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute fillFileShadowRowForTD:", exp);
			throw exp;
		}
				
	}

	/**
	 * Builds an unsaved FileShadowConfig row from maxFileShadowSize, includeHiddenFiles and
	 * includeSubDirectories. Errors are logged and the row may be returned partly filled.
	 */
	private Row getFileShadowConfigRow(HashMap<String, Object> policyDeviceWrapperBean) {
		String sourceMethod = "getFileShadowConfigRow";
		Row fileShadowConfigRow = null;
		try
		{
			fileShadowConfigRow = new Row("FileShadowConfig");
			fileShadowConfigRow.set("MAX_FILE_SHADOW_SIZE", policyDeviceWrapperBean.get("maxFileShadowSize"));
			fileShadowConfigRow.set("INCLUDE_HIDDEN_FILES", policyDeviceWrapperBean.get("includeHiddenFiles"));
			fileShadowConfigRow.set("INCLUDE_SUB_DIRECTORIES", policyDeviceWrapperBean.get("includeSubDirectories"));
		}
		catch(Exception exp)
		{
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute getFileShadowConfigRow:", exp);
		}
		return fileShadowConfigRow;
	}
	
	/**
	 * Builds the unsaved link from the policy row to the config row; each side's ID is copied from
	 * its new row.
	 */
	private Row getPolicyToFileShadowRelRow(Row fileShadowConfigRow, Row policyRow) {
		String sourceMethod = "getPolicyToFileShadowRelRow";
		Row policyFileShadowRelRow = null;
		try
		{
			policyFileShadowRelRow = new Row("PolicyToFileShadowRel");
			policyFileShadowRelRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
			policyFileShadowRelRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
		}
		catch(Exception exp)
		{
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute getPolicyToFileShadowRelRow:", exp);
		}
		return policyFileShadowRelRow;
	}
	
	/**
	 * Adds the row that holds the remote shadow path from fileShadowPath for the config row.
	 * DataAccessException is logged and rethrown.
	 */
	private DataObject addFSConfigRSPathRow(HashMap<String,Object> policyDeviceWrapperBean, Row fileShadowConfigRow, DataObject policyDO) throws DataAccessException {
		String sourceMethod = "addFSConfigRSPathRow";
		Row fsConfigToRSPathRow = null;
		try
		{
			fsConfigToRSPathRow = new Row("FSConfigToRSPathRel");
			fsConfigToRSPathRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
			fsConfigToRSPathRow.set("REMOTE_SHADOW_PATH", policyDeviceWrapperBean.get("fileShadowPath"));
			policyDO.addRow(fsConfigToRSPathRow);
			return policyDO;
		} catch(DataAccessException exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute addFSConfigRSPathRow:", exp);
			throw exp;
		}

	}

	/**
	 * Splits excludedFileExtensions on commas and adds a FileShadowToExclExtnRel row for each
	 * extension FileExtnDataProvider resolves for the customer. A null or empty value adds
	 * nothing. Exceptions are logged and rethrown.
	 */
	private DataObject addExclFileExtensionRows(HashMap<String, Object> policyDeviceWrapperBean, DataObject policyDO,
			Row fileShadowConfigRow, Long customerID) throws DataAccessException{
		String sourceMethod = "addExclFileExtensionRows";
		Row fileShadowExclExtnRelRow = null;
		try {
			if (policyDeviceWrapperBean.get("excludedFileExtensions") != null
					&& !policyDeviceWrapperBean.get("excludedFileExtensions").toString().isEmpty()) {
				String[] extensions = policyDeviceWrapperBean.get("excludedFileExtensions").toString().split(",");
				if (extensions != null && extensions.length > 0) {
					HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions,
							customerID);
					for (Long key : extensionMap.keySet()) {
						fileShadowExclExtnRelRow = new Row("FileShadowToExclExtnRel");
						fileShadowExclExtnRelRow.set("FILESHADOW_CONFIG_ID",
								fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
						fileShadowExclExtnRelRow.set("EXCLUDED_EXTN_ID", key);
						policyDO.addRow(fileShadowExclExtnRelRow);
					}
				}
			}
			return policyDO;
		} catch (Exception exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute addExclFileExtensionRows:",
					exp);
			throw exp;
		}
	}

	/**
	 * Adds a PolicyToCredentialRel row for each credential that
	 * CredentialDAOUtilCore.isValidCredential accepts for the customer; rejected ones are logged
	 * and skipped. A missing credentialDetails list adds nothing.
	 */
	private DataObject addCredentialMappings(HashMap<String, Object> policyDeviceWrapperBean,
			Row policyFileShadowRelRow, DataObject policyDO, Long customerID)
			throws DataAccessException {
		String sourceMethod = "addCredentialMappings";
		Row fileShadowCredentialRow = null;
		try {
			if (policyDeviceWrapperBean.get("credentialDetails") != null) {
				CredentialDAOUtilCore credentialDAOUtilCore = new CredentialDAOUtilCore();
				List<CredentialsBean> credentialDetailsList = (List<CredentialsBean>) policyDeviceWrapperBean
						.get("credentialDetails");
				for (CredentialsBean credentialDetail : credentialDetailsList) {
					// credID must parse as a long. The check is given the ID, the UUID, the
					// customer and null as its last argument.
					if (credentialDAOUtilCore.isValidCredential(Long.valueOf(credentialDetail.getCredID()),
							credentialDetail.getCredUUID(), customerID, null)) {
						fileShadowCredentialRow = new Row("PolicyToCredentialRel");
						fileShadowCredentialRow.set("POLICY_FILESHADOW_ID",
								policyFileShadowRelRow.get("POLICY_FILESHADOW_ID"));
						fileShadowCredentialRow.set("CREDENTIAL_ID", credentialDetail.getCredID());
						fileShadowCredentialRow.set("CREDENTIAL_UUID", credentialDetail.getCredUUID());
						policyDO.addRow(fileShadowCredentialRow);
					} else {
						SyMLogger.info(SM_LOGGER, "DCMDataProvider", sourceMethod,
								"addCredentialMappings: Unable to add credentials as credential is invalid");
					}
				}

			}
			return policyDO;
		} catch (DataAccessException exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute addCredentialMappings:",
					exp);
			throw exp;
		}
	}

	/**
	 * Links a whitelist link row to a file-shadow config row through DPTDFileShadowRel, using the
	 * two new rows' ID values.
	 */
	private DataObject addPolicyTDFileShadowRelRow(DataObject policyDO, Row fileShadowConfigRow,
			Row policyToWhiteListRow) throws DataAccessException{
		String sourceMethod = "addPolicyTDFileShadowRelRow";
		try {
			Row dpdtFileShadowRow = new Row("DPTDFileShadowRel");
			dpdtFileShadowRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
			dpdtFileShadowRow.set("POLICY_TD_ID", policyToWhiteListRow.get("POLICY_TD_ID"));
			policyDO.addRow(dpdtFileShadowRow);
			return policyDO;
		} catch (DataAccessException exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to execute addPolicyTDFileShadowRelRow:", exp);
			throw exp;
		}
	}

	/**
	 * Returns the file-shadow configuration applied to one machine, with its remote path and
	 * excluded extensions. The path join is inner, so a config without a path row is not returned.
	 * Errors return null.
	 */
	@Override
	public DataObject getSystemFileShadowDetails(Long resourceId) {
		DataObject dataObject = null;
		String sourceMethod = "getSystemPolicyDetails";
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowConfig"));
			selectQuery.addJoin(new Join("FileShadowConfig", "ResourceToFileShadow",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions",
					new String[] { "EXCLUDED_EXTN_ID" }, new String[] { "EXT_ID" }, "FileShadowToExclExtnRel",
					"EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));
			Criteria resourceCriteria = new Criteria(Column.getColumn("ResourceToFileShadow", "RESOURCE_ID"),
					resourceId, QueryConstants.EQUAL);
			selectQuery.setCriteria(resourceCriteria);
			selectQuery.addSelectColumn(Column.getColumn("FileShadowConfig", "*"));
			selectQuery.addSelectColumn(Column.getColumn("FSConfigToRSPathRel", "*"));
			selectQuery.addSelectColumn(Column.getColumn("EXCLUDED_FILE_EXTENSIONS", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return dataObject;
	}

	/**
	 * Per-user variant for the given machine and user, reached through ResourceUserToFileShadow
	 * and ResourceUser.
	 */
	@Override
	public DataObject getSystemUserFileShadowDetails(Long resourceId, Long userId) {
		DataObject dataObject = null;
		String sourceMethod = "getSystemPolicyDetails";
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowConfig"));
			selectQuery.addJoin(new Join("FileShadowConfig", "ResourceUserToFileShadow",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ResourceUserToFileShadow", "ResourceUser",
					new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel",
					new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },
					Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions",
					new String[] { "EXCLUDED_EXTN_ID" }, new String[] { "EXT_ID" }, "FileShadowToExclExtnRel",
					"EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));
			Criteria resourceCriteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceId,
					QueryConstants.EQUAL);
			Criteria userCriteria = new Criteria(Column.getColumn("ResourceUser", "USER_ID"), userId,
					QueryConstants.EQUAL);
			selectQuery.setCriteria(resourceCriteria.and(userCriteria));
			selectQuery.addSelectColumn(Column.getColumn("FileShadowConfig", "*"));
			selectQuery.addSelectColumn(Column.getColumn("FSConfigToRSPathRel", "*"));
			selectQuery.addSelectColumn(Column.getColumn("EXCLUDED_FILE_EXTENSIONS", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return dataObject;
	}

	/**
	 * Returns DEVICE_INSTANCE_PATH for a device instance, or null when the instance or its path is
	 * missing or the lookup fails.
	 */
	@Override
	public String getDeviceInstancePath(Long deviceInstanceId) {
		String sourceMethod = "getDeviceInstancePath";
		String deviceInstancePath = null;
		try {
			DataObject dataObject = SyMUtil.getPersistence().get("DeviceInstance",
					new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), deviceInstanceId,
							QueryConstants.EQUAL));
			if (!dataObject.isEmpty()) {
				Row deviceRow = dataObject.getRow("DeviceInstance");
				deviceInstancePath = deviceRow.get("DEVICE_INSTANCE_PATH") != null
						? deviceRow.get("DEVICE_INSTANCE_PATH").toString()
						: null;
			}
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return deviceInstancePath;
	}

	/**
	 * Counts file-shadow audit entries per EVENT_TYPE of FileShadowInfo, leaving out UNKNOWN
	 * events and those attributed to SYSTEM. Returns one Properties per type with id, translated
	 * operationType and occurance, in the order the rows come back. Every exception is logged and
	 * rethrown.
	 */
	public List<Properties> getFileShadowAuditCountByEventType() throws Exception {
		String sourceMethod = "getFileShadowAuditCountByEventType";
		List<Properties> fileOperationTypes = new ArrayList<Properties>();
		DataSet ds = null;
		Connection con = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowInfo"));
			selectQuery.addJoin(new Join("FileShadowInfo", "FileShadowAudit",
					new String[] { "FILESHADOW_AUDIT_ID" }, new String[] { "FILESHADOW_AUDIT_ID" },
					Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("FileShadowAudit", "FSAuditToUserResourceRel",
					new String[] { "FILESHADOW_AUDIT_ID" }, new String[] { "FILESHADOW_AUDIT_ID" },
					Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("FSAuditToUserResourceRel", "Resource",
					new String[] { "USER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.LEFT_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), "SYSTEM", QueryConstants.NOT_EQUAL,
					false);
			criteria = criteria.and(new Criteria(Column.getColumn("FileShadowInfo", "EVENT_TYPE"),
					FileAuditOperationTypes.UNKNOWN.getFileAuditTypeID(), QueryConstants.NOT_EQUAL));
			selectQuery.setCriteria(criteria);
			Column eventTypeColumn = Column.getColumn("FileShadowInfo", "EVENT_TYPE");
			Column auditColumn = Column.getColumn("FileShadowAudit", "FILESHADOW_AUDIT_ID");
			// COUNT over FILESHADOW_AUDIT_ID counts only rows where the LEFT JOIN found an audit
			// entry, since SQL COUNT skips nulls.
			Column countColumn = auditColumn.count();
			countColumn.setColumnAlias("fileshadow_audit_count");
			countColumn.setColumnName("fileshadow_audit_count");
			List grpList = new ArrayList();
			grpList.add(eventTypeColumn);
			GroupByClause groupFileBy = new GroupByClause(grpList);
			selectQuery.setGroupByClause(groupFileBy);
			selectQuery.addSelectColumn(eventTypeColumn);
			selectQuery.addSelectColumn(countColumn);
			ds = relAPI.executeQuery(selectQuery, con);
			while (ds.next()) {
				Properties fileOperationType = new Properties();
				fileOperationType.put("id", (Integer) ds.getValue("EVENT_TYPE"));
				fileOperationType.put("operationType", I18N.getMsg(
						FileAuditOperationTypes.getFileAuditOperationWithId(((Integer) ds.getValue("EVENT_TYPE")))));
				fileOperationType.put("occurance", (Integer) ds.getValue("fileshadow_audit_count"));
				fileOperationTypes.add(fileOperationType);
			}
		} catch (SQLException e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "SQLException : ", e);
			throw e;
		} catch (QueryConstructionException e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "QueryConstructionException : ", e);
			throw e;
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
			throw e;
		} finally {
			try {
				// Here the DataSet is closed before the connection, the reverse of most methods in
				// this class.
				if (ds != null) {
					ds.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
		return fileOperationTypes;
	}

	/**
	 * Counts file-shadow links of non-deleted policies with STATUS 2, without requiring any group
	 * association.
	 */
	public Long getPolicyCountWithFileShadow() {
		return getDeployPolicyCountWithFileShadow(false);
	}

	/**
	 * Counts PolicyToFileShadowRel rows of non-deleted policies with STATUS 2. With
	 * includeCGAssociation the policy must also reach a custom group through config data,
	 * collections and filters. The count is not DISTINCT, so each joined combination counts; a
	 * policy deployed to two groups adds 2. Errors are logged and give 0.
	 */
	public Long getDeployPolicyCountWithFileShadow(boolean includeCGAssociation) {
		String sourceMethod = "getDeployPolicyCountWithFileShadow";
		Connection conn = null;
		DataSet dataSet = null;
		Long fileShadowPolicyCount = 0L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
			selectQuery.addJoin(new Join("Policy", "PolicyToFileShadowRel", new String[] { "POLICY_ID" }, new String[] {"POLICY_ID"},
					Join.INNER_JOIN));
			
			if(includeCGAssociation){
				selectQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" },
						Join.INNER_JOIN));
				selectQuery.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
						Join.INNER_JOIN));
			}

			Column column = new Column("PolicyToFileShadowRel", "POLICY_FILESHADOW_ID");
			Column countColumn = column.count();
			countColumn.setColumnAlias("FileShadowPolicyCount");
			countColumn.setColumnName("FileShadowPolicyCount");
			selectQuery.addSelectColumn(countColumn);

			Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL);
			policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));

			selectQuery.setCriteria(policyCriteria);

			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);

			// An aggregate without GROUP BY returns one row; a null count reads as 0.
			if (dataSet.next()) {
				fileShadowPolicyCount = dataSet.getValue(countColumn.getColumnAlias())!=null?Long.parseLong(dataSet.getValue(countColumn.getColumnAlias()).toString()):0;
			}
		} catch (Exception exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", exp);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (Exception exp) {
				SM_LOGGER.log(Level.WARNING, "Unable to close DataSet in {0} :: {1}",new Object[] { sourceMethod,exp });
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception exp) {
				SM_LOGGER.log(Level.WARNING, "Unable to close Connection in {0} :: {1}",new Object[] { sourceMethod, exp });
			}
		}
		return fileShadowPolicyCount;
	}

	/**
	 * Sets CUSTOM_DEVICE_NAME on the instance only within customerId. Returns true once the update
	 * runs, even if no row matched, and false after a logged exception.
	 */
	@Override
	public boolean updateCustomNameForDevice(Long deviceInstanceId, String customName, Long customerId) {
		String sourceMethod = "getSystemPolicyDetails";
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("DeviceInstance");
			updateQuery.setUpdateColumn("CUSTOM_DEVICE_NAME", customName);
			Criteria criteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), deviceInstanceId,
					QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId,
					QueryConstants.EQUAL));
			updateQuery.setCriteria(criteria);
			SyMUtil.getPersistence().update(updateQuery);
			return true;
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
		}
		return false;
	}

	/**
	 * Reports the platforms of the collection's Device policies: 1 when only platform 1 occurs, 2
	 * when only platform 2, 4 when both, and -1 when none or on error. A collectionID below 1 gets
	 * null from getPolicyPlatformData; the failure that follows inside the try also gives -1.
	 */
	@Override
	public int osPlatformCollectionContains(Long collectionID) {
		String sourceMethod = "osPlatformCollectionContains";
		boolean isWindows = false;
		boolean isMac = false;
		int value = -1;
		try {
			DataObject policyDO = this.getPolicyPlatformData(collectionID, "Device");
			if (!policyDO.isEmpty()) {
				Iterator policyIterator = policyDO.getRows("Policy");
				while (policyIterator.hasNext()) {
					Row policyRow = (Row) policyIterator.next();
					Integer platform = (Integer) policyRow.get("PLATFORM_ID");
					// value tracks the latest platform seen. Rows 1, 1 give 1; rows 2 then 1 make
					// both flags true on the second row, so 4 is returned.
					if (platform.intValue() == 1) {
						value = 1;
						isWindows = true;
					}
					if (platform.intValue() == 2) {
						value = 2;
						isMac = true;
					}
					// Both platforms present
					if (isWindows && isMac) {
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
            // Only Device policies among the listed IDs are checked, one Policy row each.
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyList.toArray(), QueryConstants.IN));
            policyDO = SyMUtil.getPersistence().get("Policy", criteria);
            if (!policyDO.isEmpty()) {
                Iterator policyIterator = policyDO.getRows("Policy");
                while (policyIterator.hasNext()) {
                    Row policyRow = (Row) policyIterator.next();
                    Integer platform = (Integer) policyRow.get("PLATFORM_ID");
                    // For example, platforms 2, 2 give 2, and platforms 1, 3 give 1, since other
                    // platform IDs leave value unchanged.
                    if (platform == 1) {
                        value = 1;
                        contains_windows_platform = true;
                    }
                    if (platform == 2) {
                        value = 2;
                        contains_mac_platform = true;
                    }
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

    /**
     * Returns the IDs of managed machines in collections of the DCM configuration for one custom
     * group, or for all groups when groupId is null or not positive. A machine in several matching
     * collections can appear more than once. Errors are logged and give the IDs read so far.
     */
    public List<Long> getResourcesInCG(Long groupId) {
        String sourceMethod = "getResourcesInCg";
        List<Long> machineIds = new ArrayList<>();
        Connection connection = null;
        DataSet dataSet = null;
        try {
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
        return machineIds;
    }

    /**
     * Returns how many machine rows the group-scoped query finds, grouped by GROUP_RESOURCE_ID.
     * Only the first non-null group count is returned, and 0 when there is none or on error.
     */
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
                // Position 2 is the count; position 1 is the group ID, which was added first.
                Object countObj = dataSet.getValue(2);
                if (countObj != null) {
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
        return 0;
    }

    /**
     * Builds the base query for machines in custom groups under the DCM configuration: filter to
     * collection to config data, and collection to managed machine and Resource, wrapped by the
     * security filter. Criteria require CONFIG_ID DCMConstants.CONFIG_DCM, MANAGED_STATUS 61 and,
     * for a positive groupId, that group. No select columns are added; callers choose them. Errors
     * return null or the query built so far.
     */
    public SelectQuery getResourcesInCGSelectQuery(Long groupId) {
        String sourceMethod = "getResourcesInCGSelectQuery";
        SelectQuery selectQuery = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(DCMConstants.CONFIG_DCM), QueryConstants.EQUAL);
            selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CollnToResources", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The security wrapper runs before setCriteria, and its returned query replaces
            // selectQuery.
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            if (groupId != null && groupId > 0L) {
                criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            }
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return selectQuery;
    }

    /**
     * Counts a customer's device audit events on managed machines (MANAGED_STATUS 61) within RBCA
     * and security scope. blockedDeviceCount counts EVENT_TYPE 1 and allowedDeviceCount counts
     * EVENT_TYPE 0. On a group dashboard the count is limited to the group's Device collection.
     * Returns an empty map when no row comes back or on error.
     */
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

            if ((countProperties.get("dashType") != null) && (countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard"))) {
                // A missing componentId becomes 0, which turns off the group filter.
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
                Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId, (Long) countProperties.get("custId"), "Device");
                Criteria cgCriteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
                query.setCriteria(query.getCriteria().and(cgCriteria));
            }
            // Each CASE yields 1 for a matching event, so summing it counts the events. For
            // example, events of types 1, 1 and 0 give blockedDeviceCount 2 and allowedDeviceCount
            // 1.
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
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (loginId != null && loginId > 0L) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            query = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            if (ds.next()) {
                // A null sum, as when no events match, is stored as 0.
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
        // The three counts start at 0 and are put into the map even after an error. If the total
        // was counted before a failure, withPolicyCount and withoutPolicyCount stay 0.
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
            // The total is counted here, before the policy joins: with a positive groupId, the
            // managed members of that group, else every managed machine in scope.
            if (groupId != null && groupId > 0L) {
                selectQuery.addJoin(new Join("ManagedComputer", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.setCriteria(selectQuery.getCriteria().and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL)));
            }
            // DBUtil.getRecordCount runs the query as it stands at this point, before the policy
            // joins are added to the same object.
            countTotal = DBUtil.getRecordCount(selectQuery, "ManagedComputer", "RESOURCE_ID");
            // From here on selectQuery is changed in place, so the total above must be taken
            // first. These joins keep only machines reached by an active device policy.
            selectQuery.addJoin(new Join("ManagedComputer", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CollnToResources", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(selectQuery.getCriteria().and(getActiveDevicePolicyCriteria()));

            // For a group, the policy must also come through that group's filter, so policies
            // deployed only to other groups are not counted.
            if (groupId != null && groupId > 0L) {
                selectQuery.addJoin(new Join("CollnToResources", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                Criteria cgCriteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL);
                selectQuery.setCriteria(selectQuery.getCriteria().and(cgCriteria));
            }

            // The platform filter is added only after the total count, so it narrows just
            // countWithPolicy. For example, 10 managed machines with 7 on a supported platform
            // give withoutPolicyCount 3.
            Criteria platformCrit = new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN);
            selectQuery.setCriteria(selectQuery.getCriteria().and(platformCrit));
            countWithPolicy = DBUtil.getRecordCount(selectQuery, "ManagedComputer", "RESOURCE_ID");
            // countWithoutPolicy is derived by subtraction rather than queried.
            countWithoutPolicy = countTotal - countWithPolicy;
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to fetch Machines Without Policy:", ex);
        }
        countMap.put(totalCount, countTotal);
        countMap.put(withPolicyCount, countWithPolicy);
        countMap.put(withoutPolicyCount, countWithoutPolicy);

        return countMap;
    }

    /**
     * Appends to a caller's query a join path from baseTable's RESOURCE_ID through collections of
     * the DCM configuration to the filters of custom group cgID. The conditions sit in the INNER
     * JOIN conditions, so the caller's criteria are left as they are and only rows for machines in
     * that group remain. baseTable must have a RESOURCE_ID column.
     */
    public SelectQuery getCgCriteriaAppendedQuery(SelectQuery selectQuery, String baseTable, Long cgID) {
        selectQuery.addJoin(new Join(baseTable, "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CollnToResources", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // ConfigData is joined with a criteria join that holds both the key match and the
        // CONFIG_ID = CONFIG_DCM test.
        Criteria cfgCriteria = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), Column.getColumn("ConfigData", "CONFIG_DATA_ID"), QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(DCMConstants.CONFIG_DCM), QueryConstants.EQUAL));
        selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", cfgCriteria, Join.INNER_JOIN));

        selectQuery.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        Criteria cgCriteria = new Criteria(Column.getColumn("FilterToCollection", "FILTER_ID"), Column.getColumn("FilterToCustomGroupRel", "FILTER_ID"), QueryConstants.EQUAL).and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgID, QueryConstants.EQUAL));
        selectQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", cgCriteria, Join.INNER_JOIN));
        return selectQuery;
    }
}
