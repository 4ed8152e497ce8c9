/*
 * Customizes framework-built select queries for device-control API views. For each view it adds
 * columns, joins, a default sort and WHERE filters taken from request parameters. The public
 * methods updateSelectQuery and setCriteria both dispatch on the request's cvName to view-specific
 * private helpers, which edit the passed SelectQuery and return it. Filter helpers read string
 * parameters such as gid, period, domain, computer and user from the request's parameter map. They
 * fold optional conditions together through getJoinedCriteria and its siblings, each of which
 * tolerates a null so an absent parameter adds nothing. The device status path also fills the
 * supportedDevices field, which getSupportedID reads afterwards.
 */
package com.me.smp.dcm.api.v1.controller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiViewController;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.view.action.DeviceAuditAction;
import com.me.smp.dcm.core.view.action.FileAuditAction;
import com.me.smp.dcm.core.view.action.FileShadowAuditAction;
import com.me.smp.dcm.core.view.action.TempAccessStatusAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All view-specific work is done in private helpers; besides the logger, the only instance state
 * is supportedDevices.
 */
public class DCMDeviceAPIViewController extends ApiViewController {
	
	private Logger logger = Logger.getLogger("SMPAPILogger");
	/**
	 * View names are matched, ignoring case, against the request's cvName in both
	 * updateSelectQuery and setCriteria; a name that matches none leaves the query unchanged.
	 */
	private static final String DEVICE_SUMMARY_VIEW = "DCMDeviceView";
	private static final String DEVICE_AUDIT_VIEW = "DeviceAuditView";
	private static final String RESTRICTED_DEVICE_AUDIT_VIEW = "RestrictedDeviceAuditView";
	private static final String FILE_TRACING_VIEW = "FileAuditView";
	private static final String FILE_SHADOW_AUDIT_VIEW = "FileShadowAuditView";
	private static final String SYSTEM_DEVICE_VIEW = "SystemDeviceView";
	private static final String MAC_SYSTEM_DEVICE_VIEW = "MacSystemDeviceView";
	private static final String TEMP_ACCESS_STATUS_REPORT = "TempAccessStatusReport";
	private static final String TEMPACCESS_ALL_STATUS_REPORT = "TempAccessAllStatusReport";
	/**
	 * Supported-device rows for the platform being queried, each a map that getSupportedID reads
	 * through its deviceName and supportedDeviceID keys; setCriteriaForDeviceStatus replaces it on
	 * every call, and only that call's join loop reads it.
	 */
	private List<HashMap<String, Object>> supportedDevices;
	
	/**
	 * Shapes the query for the requested view. Most views first pass through
	 * addSecurityManagedComputerQuery, then have ID columns trimmed from the select list, then get
	 * a default sort only if the request supplied none. A null view configuration or an
	 * unrecognized view name returns the query untouched, and TempAccessAllStatusReport only gets
	 * the default sort. Exceptions are logged with the view name and rethrown.
	 */
	public SelectQuery updateSelectQuery(SelectQuery selectQuery, APIRequest apiRequest) throws Exception {
		RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = apiRequest.getRequest().getViewConfiguration();
		try {
			if (viewConfiguration != null) {
				// getCvName must return non-null here; every comparison below ignores case, so
				// dcmdeviceview and DCMDeviceView select the same branch.
				String viewName = viewConfiguration.getCvName();
				if (viewName.equalsIgnoreCase(DEVICE_SUMMARY_VIEW)) {
					// add managed computer query
					addSecurityManagedComputerQuery(selectQuery);
					// Trimming and the default sort come after addSecurityManagedComputerQuery, so
					// they act on the query as that call left it.
					selectQuery = removeUnwantedColumnDeviceSummaryView(selectQuery);
					selectQuery = verifyAndAddDeviceAuditOrderByClause(selectQuery);
				} else if (viewName.equalsIgnoreCase(DEVICE_AUDIT_VIEW)) {
					// add managed computer query
					addSecurityManagedComputerQuery(selectQuery);
					selectQuery = removeUnwantedColumnDeviceAuditView(selectQuery);
					selectQuery = verifyAndAddDeviceAuditOrderByClause(selectQuery);
				} else if (viewName.equalsIgnoreCase(RESTRICTED_DEVICE_AUDIT_VIEW)) {
					// add managed computer query
					addSecurityManagedComputerQuery(selectQuery);
					selectQuery = removeUnwantedColumnDeviceAuditView(selectQuery);
					selectQuery = verifyAndAddDeviceAuditOrderByClause(selectQuery);
				} else if (viewName.equalsIgnoreCase(FILE_TRACING_VIEW)) {
					selectQuery = removeUnwantedColumnFileAuditView(selectQuery);
					selectQuery = verifyAndAddFileAuditOrderByClause(selectQuery);
				} else if (viewName.equalsIgnoreCase(FILE_SHADOW_AUDIT_VIEW)) {
					selectQuery = removeUnwantedColumnFileShadowView(selectQuery);
					selectQuery = verifyAndAddFileShadowOrderByClause(selectQuery);
				} else if (viewName.equalsIgnoreCase(SYSTEM_DEVICE_VIEW)) {
					// add managed computer query
					addSecurityManagedComputerQuery(selectQuery);
					selectQuery = removeUnwantedColumnDeviceStatusView(selectQuery);
					selectQuery = verifyAndAddSystemDeviceOrderByClause(selectQuery);
				} else if (viewName.equalsIgnoreCase(MAC_SYSTEM_DEVICE_VIEW)) {
					// add managed computer query
					addSecurityManagedComputerQuery(selectQuery);
					selectQuery = removeUnwantedColumnDeviceStatusView(selectQuery);
					selectQuery = verifyAndAddSystemDeviceOrderByClause(selectQuery);
				} else if (viewName.equalsIgnoreCase(TEMP_ACCESS_STATUS_REPORT)) {
					// add managed computer query
					addSecurityManagedComputerQuery(selectQuery);
					selectQuery = removeUnwantedColumnTAStatus(selectQuery);
					selectQuery = verifyAndAddTAOrderByClause(selectQuery);
				}  else if (viewName.equalsIgnoreCase(TEMPACCESS_ALL_STATUS_REPORT)) {
					// No addSecurityManagedComputerQuery call here; for this view
					// setCriteriaForDeviceTypeExemption makes that call itself after adding the
					// TemporaryAccess joins.
					selectQuery = verifyAndAddTAOrderByClause(selectQuery);
				} 
			}
			return selectQuery;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while updateSelectQuery {0} {1}", new Object[] {viewConfiguration.getCvName(), ex.getStackTrace()});
			throw ex;
		}
	}


	/**
	 * Adds WHERE conditions for the requested view from the request parameter map; like
	 * updateSelectQuery, it leaves unknown views and a null view configuration alone. The file
	 * audit and file shadow views take no os_platform filter, while every other branch applies one
	 * after its view helper.
	 */
	public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest) {
		String processName = "setCriteria";
		RequestMapper.Entity.Request request = apiRequest.getRequest();
		HashMap parameterList = apiRequest.getParameterList();
		RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
		if (viewConfiguration != null) {
			String cvName = viewConfiguration.getCvName();
			logger.info("CV Name " + cvName + " method name" + processName + " invoked");
			if (cvName.equalsIgnoreCase(DEVICE_SUMMARY_VIEW)) {
				selectQuery = setCriteriaForDeviceSummaryReport(selectQuery, parameterList);
				// Called after the view helper rather than before, because helpers such as
				// setCriteriaForDeviceAudit call setCriteria with their own result; the platform
				// filter reads getCriteria and ANDs its condition onto it.
				setCriteriaOSPlatform(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(DEVICE_AUDIT_VIEW)) {
				selectQuery = setCriteriaForDeviceAudit(selectQuery, parameterList);
				setCriteriaOSPlatform(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(RESTRICTED_DEVICE_AUDIT_VIEW)) {
				// Forces the blocked-event filter: writing isblocked=1 into the parameter map
				// makes getDeviceBlockedCriteria add DeviceAuditEvents.EVENT_TYPE = 1, overriding
				// any isblocked the caller sent.
				parameterList.put("isblocked", 1);
				selectQuery = setCriteriaForDeviceAudit(selectQuery, parameterList);
				setCriteriaOSPlatform(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(FILE_TRACING_VIEW)) {
				selectQuery = setCriteriaForFileAudit(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(FILE_SHADOW_AUDIT_VIEW)) {
				selectQuery = setCriteriaForFileShadow(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(SYSTEM_DEVICE_VIEW)) {
				// The third argument selects the alias and key lists and is also the OS_PLATFORM
				// value filtered on: 1 here, 2 for MacSystemDeviceView.
				selectQuery = setCriteriaForDeviceStatus(selectQuery, parameterList, 1);
				setCriteriaOSPlatform(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(MAC_SYSTEM_DEVICE_VIEW)) {
				selectQuery = setCriteriaForDeviceStatus(selectQuery, parameterList, 2);
				setCriteriaOSPlatform(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(TEMP_ACCESS_STATUS_REPORT)) {
				selectQuery = setCriteriaForDeviceExemption(selectQuery, parameterList);
				setCriteriaOSPlatform(selectQuery, parameterList);
			} else if (cvName.equalsIgnoreCase(TEMPACCESS_ALL_STATUS_REPORT)) {
				selectQuery = setCriteriaForDeviceTypeExemption(selectQuery,parameterList);
				setCriteriaOSPlatform(selectQuery, parameterList);
			}
		}
		return selectQuery;
	}

	/**
	 * Adds DeviceAuditEvents.DEVICE_REMOVED_TIME as the sort only when the query has no sort
	 * columns, so a sort chosen by the client is never replaced. A failure is logged and the query
	 * comes back as it was. The summary, audit and restricted audit views share this default.
	 */
	private SelectQuery verifyAndAddDeviceAuditOrderByClause(SelectQuery selectQuery) {
		try {
			List sortColumns = selectQuery.getSortColumns();
			if (sortColumns.size() < 1) {
				selectQuery.addSortColumn(new SortColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME", false));
				logger.log(Level.INFO, "SortColumn added manually");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding orderby column of DeviceAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Same rule as the device audit variant, with FileAuditOperation.EVENT_NOTIFIED_TIME as the
	 * fallback sort for FileAuditView.
	 */
	private SelectQuery verifyAndAddFileAuditOrderByClause(SelectQuery selectQuery) {
		try {
			List sortColumns = selectQuery.getSortColumns();
			if (sortColumns.size() < 1) {
				selectQuery.addSortColumn(new SortColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME", false));
				logger.log(Level.INFO, "SortColumn added manually");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding orderby column of FileAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Same rule, with FileShadowAudit.CONNECTED_TIME as the fallback sort.
	 */
	private SelectQuery verifyAndAddFileShadowOrderByClause(SelectQuery selectQuery) {
		try {
			List sortColumns = selectQuery.getSortColumns();
			if (sortColumns.size() < 1) {
				selectQuery.addSortColumn(new SortColumn("FileShadowAudit", "CONNECTED_TIME", false));
				logger.log(Level.INFO, "SortColumn added manually");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding orderby column of FileShadowAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Same rule, with Resource.NAME as the fallback sort for both system device views.
	 */
	private SelectQuery verifyAndAddSystemDeviceOrderByClause(SelectQuery selectQuery) {
		try {
			List sortColumns = selectQuery.getSortColumns();
			if (sortColumns.size() < 1) {
				selectQuery.addSortColumn(new SortColumn("Resource", "NAME", false));
				logger.log(Level.INFO, "SortColumn added manually");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding orderby column of FileShadowAuditView",
					ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Same rule, with Policy.MODIFIED_TIME as the fallback sort for both temporary access reports.
	 */
	private SelectQuery verifyAndAddTAOrderByClause(SelectQuery selectQuery) {
		try {
			List sortColumns = selectQuery.getSortColumns();
			if (sortColumns.size() < 1) {
				selectQuery.addSortColumn(new SortColumn("Policy", "MODIFIED_TIME", false));
				logger.log(Level.INFO, "SortColumn added manually");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding orderby column of FileShadowAuditView", ex.getStackTrace());
		}
		return selectQuery;

	}

	/**
	 * Delegates to SecurityComputerQueryProvider and continues with the query it returns.
	 * Computer.OS_PLATFORM is then added to the select list only when Computer is among that
	 * query's tables.
	 */
	private SelectQuery addSecurityManagedComputerQuery(SelectQuery selectQuery) {
		selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
		if (selectQuery.getTableList().contains(new Table("Computer"))) {
			selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
		}
		return selectQuery;
	}
	
	/**
	 * Removes the instance, resource, device type and instance-details ID columns from the summary
	 * select list. A failure stops the remaining removals, is logged, and the query is returned
	 * with whatever removals already succeeded.
	 */
	private SelectQuery removeUnwantedColumnDeviceSummaryView(SelectQuery selectQuery) {
		try {
		    selectQuery.removeSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of DeviceSummaryView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * The audit views drop a longer list of IDs, including the user resource, vendor and product
	 * columns; as above, one failing removal stops the rest and is only logged.
	 */
	private SelectQuery removeUnwantedColumnDeviceAuditView(SelectQuery selectQuery) {
		try {
			selectQuery.removeSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceAuditToUserResourceRel", "USER_RESOURCE_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"));
			selectQuery.removeSelectColumn(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of DeviceAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}
	
	/**
	 * Only FileAuditOperation.DEVICE_INSTANCE_ID is dropped for the file audit view.
	 */
	private SelectQuery removeUnwantedColumnFileAuditView(SelectQuery selectQuery) {
		try {
			selectQuery.removeSelectColumn(Column.getColumn("FileAuditOperation", "DEVICE_INSTANCE_ID"));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of FileAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}
	
	private SelectQuery removeUnwantedColumnFileShadowView(SelectQuery selectQuery) {
		try {
			logger.log(Level.FINEST, "Add remove column list to file shadow view");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of FileShadowView", ex.getStackTrace());
		}
		return selectQuery;
	}
	
	private SelectQuery removeUnwantedColumnDeviceStatusView(SelectQuery selectQuery) {
		try {
			logger.log(Level.FINEST, "Add remove column list to device status view");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of DeviceStatusView", ex.getStackTrace());
		}
		return selectQuery;
	}
	
	private SelectQuery removeUnwantedColumnTAStatus(SelectQuery selectQuery) {
		try {
			logger.log(Level.FINEST, "Add remove column list to device exemption report");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of device exemption report", ex.getStackTrace());
		}
		return selectQuery;
	}
	
	/**
	 * Reads os_platform as text and ANDs Computer.OS_PLATFORM = that integer onto the query's
	 * current criteria; without os_platform the criteria are not touched. Example: os_platform "2"
	 * on a query already filtered by period yields period AND OS_PLATFORM = 2. There is no try
	 * block here, so a non-numeric value's NumberFormatException reaches the caller of
	 * setCriteria.
	 */
	private SelectQuery setCriteriaOSPlatform(SelectQuery selectQuery, HashMap parameterList) {

		String platform = (parameterList.get("os_platform") != null) ? parameterList.get("os_platform").toString() : null;
		Criteria criteria = selectQuery.getCriteria();
		criteria = getPlatformCriteria(criteria, platform);
		if (criteria != null) {
			selectQuery.setCriteria(criteria);
		}

		return selectQuery;
	}
	
	/**
	 * Extends the device summary query with two per-instance aggregates, computed over
	 * DeviceAuditEvents inner-joined to ManagedComputer, then filters by isblocked and devicetype.
	 * Any failure, such as a non-numeric isblocked, is logged and the partly built query is
	 * returned.
	 */
	private SelectQuery setCriteriaForDeviceSummaryReport(SelectQuery selectQuery, HashMap parameterList) {
		try {
			// Select query for connected count
			String connectedCountColAlias = "connected_count";
			String derivedQueryName = "ConnectedCountSubQuery";
			// Sub-query one counts audit event IDs per DEVICE_INSTANCE_DETAILS_ID; the instance ID
			// column is both selected and grouped on, so each output row is one device instance.
			SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
			subSelectQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[]{"RESOURCE_ID"},
					new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

			Column dInstaceIdColumn = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID");
			Column deviceOccurredIdColumn = Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID");
			Column dConnectedCountColumn = deviceOccurredIdColumn.count();
			subSelectQuery.addSelectColumn(dInstaceIdColumn);
			subSelectQuery.addSelectColumn(dConnectedCountColumn);
			// Both the alias and the name are set to connected_count so the outer select can
			// address the derived table's column by that name.
			dConnectedCountColumn.setColumnAlias(connectedCountColAlias);
			dConnectedCountColumn.setColumnName(connectedCountColAlias);
			List grpList = new ArrayList();
			grpList.add(dInstaceIdColumn);
			GroupByClause groupBy = new GroupByClause(grpList);
			subSelectQuery.setGroupByClause(groupBy);
			DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
			// The inner join on instance ID attaches the count to every main-query row of that
			// instance; instances with no events joined to ManagedComputer drop out.
			selectQuery.addJoin(new Join(Table.getTable("DeviceAuditEvents"), deviceDerivedTable, new String[] {"DEVICE_INSTANCE_DETAILS_ID"},
							new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, connectedCountColAlias, connectedCountColAlias));
			
			// Select query for last occurrence
			String lastdeviceOccurrenceColAlias = "last_occurrence";
			String lastDerivedQueryName = "lastSubQuery";
			// Sub-query two takes the latest DEVICE_INSERTED_TIME per instance, named
			// last_occurrence, over the same ManagedComputer join.
			SelectQuery lastSelectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
			lastSelectQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[]{"RESOURCE_ID"},
					new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			
			Column deviceInstanceIdColumn = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID");
			Column deviceCountColumn = Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME");
			Column dDeviceCountColumn = deviceCountColumn.maximum();
			dDeviceCountColumn.setColumnAlias(lastdeviceOccurrenceColAlias);
			dDeviceCountColumn.setColumnName(lastdeviceOccurrenceColAlias);
			lastSelectQuery.addSelectColumn(deviceInstanceIdColumn);
			lastSelectQuery.addSelectColumn(dDeviceCountColumn);
			List groupList = new ArrayList();
			groupList.add(deviceInstanceIdColumn);
			GroupByClause groupByClausey = new GroupByClause(groupList);
			lastSelectQuery.setGroupByClause(groupByClausey);
			DerivedTable devicelastDerivedTable = new DerivedTable(lastDerivedQueryName, lastSelectQuery);
			// Joining on both instance ID and DEVICE_INSERTED_TIME = last_occurrence keeps only
			// each instance's newest event row. Example: instance 7 with events inserted at 100,
			// 200 and 300 gives connected_count 3 and last_occurrence 300, so only the row
			// inserted at 300 survives, reporting 3 connections. Two events sharing the newest
			// time would both survive.
			selectQuery.addJoin(new Join(Table.getTable("DeviceAuditEvents"), devicelastDerivedTable, new String[] {"DEVICE_INSTANCE_DETAILS_ID", "DEVICE_INSERTED_TIME"},
					new String[] {deviceInstanceIdColumn.getColumnName(), lastdeviceOccurrenceColAlias}, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn(lastDerivedQueryName, lastdeviceOccurrenceColAlias, lastdeviceOccurrenceColAlias));
			
			//Add criteria
			String isBlocked = (parameterList.get("isblocked") != null) ? parameterList.get("isblocked").toString() : null;
			String deviceType = (parameterList.get("devicetype") != null) ? parameterList.get("devicetype").toString() : null;
			// These criteria start from null rather than from the query's existing criteria, and
			// they are written back only when isblocked or devicetype was given.
			Criteria criteria = null;
			criteria = getDeviceBlockedCriteria(criteria, isBlocked);
			criteria = getDeviceTypeCriteria(criteria, deviceType);
			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of DeviceSummaryView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Builds the audit filter from the optional parameters domain, devicetype, computer, user,
	 * isblocked, dipId and period, each adding one ANDed condition only when present. dipId is a
	 * substring match on the device instance path; the others are equality matches. gid adds a
	 * custom group restriction through DCMDataProvider, tied to ManagedComputer.
	 */
	private SelectQuery setCriteriaForDeviceAudit(SelectQuery selectQuery, HashMap parameterList) {
		
		try {
			String cgId = (parameterList.get("gid") != null) ? parameterList.get("gid").toString() : null;
			String isBlocked = (parameterList.get("isblocked") != null) ? parameterList.get("isblocked").toString() : null;
			String deviceType = (parameterList.get("devicetype") != null) ? parameterList.get("devicetype").toString() : null;
			String period = (parameterList.get("period") != null) ? parameterList.get("period").toString() : null;
			CustomerInfoUtil.getInstance().getCustomerId();
			Criteria criteria = null;
			
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), "domain"));
			criteria = getDeviceTypeCriteria(criteria, deviceType);
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("Resource", "RESOURCE_ID"), "computer"));
			// The user filter names the UserResource alias of Resource, so the query must already
			// join Resource under that alias for this condition to resolve.
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList,Column.getColumn("UserResource", "RESOURCE_ID", "UserResource.RESOURCE_ID"), "user"));
			criteria = getDeviceBlockedCriteria(criteria, isBlocked);
			criteria = getJoinedCriteria(criteria, getFilterContainsCri(parameterList, Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"), "dipId"));
			
			// period is parsed as an integer and turned into a time-window condition by
			// DeviceAuditAction; a null result adds nothing. A non-numeric period throws into the
			// catch before setCriteria runs, so none of the criteria built here reach the query.
			if (period != null) {
				Criteria periodCriteria = new DeviceAuditAction().getCriteriaForPeriod(Integer.parseInt(period));
				if (periodCriteria != null) {
					if (criteria == null) {
						criteria = periodCriteria;
					} else {
						criteria = criteria.and(periodCriteria);
					}
				}

			}
			// From here on the code uses the query returned by getCgCriteriaAppendedQuery, and the
			// built criteria are set on that query.
			if (cgId != null) {
				selectQuery = new DCMDataProvider().getCgCriteriaAppendedQuery(selectQuery, "ManagedComputer", Long.parseLong(cgId));
			}
			
			selectQuery.setCriteria(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of DeviceAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Builds the file audit filter. It starts with UserResource.NAME not equal to SYSTEM, so
	 * criteria is non-null from then on and later criteria.and calls never meet a null. The
	 * optional parameters event, domain, computer, user, isblocked, period, numberofdays,
	 * fileExtn, fileextngrp, dipId, gid and the start/end pair each narrow the result. The method
	 * ends by left-joining Resource as UserResource to supply the user name column.
	 */
	private SelectQuery setCriteriaForFileAudit(SelectQuery selectQuery, HashMap parameterList) {
	    
	    try {
			String cgId = (parameterList.get("gid") != null) ? parameterList.get("gid").toString() : null;
			String period = (parameterList.get("period") != null) ? parameterList.get("period").toString() : null;
			String fileExtnGrp = (parameterList.get("fileextngrp") != null) ? parameterList.get("fileextngrp").toString() : null;
			String noOfDays = (parameterList.get("numberofdays") != null) ? parameterList.get("numberofdays").toString() : null;
			String startTime = (parameterList.get("start") != null) ? parameterList.get("start").toString() : null;
			String endTime = (parameterList.get("end") != null) ? parameterList.get("end").toString() : null;
			Criteria criteria = null;
			// The customer ID is used only to limit extension group matches to the current
			// customer's FileExtnToCustomerRel rows.
			Long cxId = CustomerInfoUtil.getInstance().getCustomerId();

			criteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);

			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("FileAuditOperation","EVENT_TYPE"), "event"));
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "domain"));
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("Resource", "RESOURCE_ID"), "computer"));
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("UserResource", "RESOURCE_ID","UserResource.RESOURCE_ID"), "user"));
			// Here isblocked is compared as text against FileAuditOperation.OPERATION_BLOCKED,
			// unlike the device audit views, where it is parsed and compared with EVENT_TYPE.
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("FileAuditOperation","OPERATION_BLOCKED"), "isblocked"));
			
			if (period != null) {
				Criteria periodCriteria = new FileAuditAction().getCriteriaForPeriod(Integer.parseInt(period));
				criteria = getJoinedCriteria(criteria, periodCriteria);
			}
			
			if (noOfDays != null) {
				// numberofdays keeps events whose age, computed in SQL as (now −
				// EVENT_NOTIFIED_TIME) / 86,400,000 ms, is at most the given value; now is fixed
				// in Java when the query is built. Example: an event 3 days old gives 259,200,000
				// / 86,400,000 = 3, which passes numberofdays=3 and fails numberofdays=2.
				Long oneDayPeriod = 24 * 60 * 60 * 1000L;
				Long currentTime = System.currentTimeMillis();
				
				Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"));
		        lhs.setType(-5);
				Column daysCol = Column.createOperation(Operation.operationType.DIVIDE, lhs, oneDayPeriod);
				daysCol.setType(4);
				
				Criteria daysCriteria = new Criteria(daysCol, noOfDays, QueryConstants.LESS_EQUAL);
				criteria = getJoinedCriteria(criteria, daysCriteria);
			}
			
			// fileExtn is read from the key fileextn and matched exactly against
			// FileExtensions.EXTENSIONS.
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("FileExtensions", "EXTENSIONS"), "fileExtn"));			
			if (fileExtnGrp != null) {
				// For an extension group, these three joins link FileExtensions through the
				// customer and group relation tables to FileExtensionGroup, and they must be in
				// place before the EXT_GRP_NAME and CUSTOMER_ID conditions can reference those
				// tables. The group name is a substring match.
				selectQuery.addJoin(new Join("FileExtensions", "FileExtnToCustomerRel", new String[] {"EXT_ID"}, new String[] {"EXT_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("FileExtnToCustomerRel", "FileExtnToGroupRel", new String[] {"EXT_CUSTOMER_ID"}, new String[] {"EXT_CUSTOMER_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("FileExtnToGroupRel", "FileExtensionGroup", new String[] {"EXT_GRP_ID"}, new String[] {"EXT_GRP_ID"}, Join.INNER_JOIN));
				criteria = getJoinedCriteria(criteria, new Criteria(Column.getColumn("FileExtensionGroup", "EXT_GRP_NAME"), fileExtnGrp, QueryConstants.CONTAINS, false));
				criteria = criteria.and(new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), cxId, QueryConstants.EQUAL));
			}
			// dipId, read from the key dipid, is a substring match on
			// FileAuditOperation.DEVICE_INSTANCE_ID.
			criteria = getJoinedCriteria(criteria, getFilterContainsCri(parameterList, Column.getColumn("FileAuditOperation", "DEVICE_INSTANCE_ID"), "dipId"));
			
			if (cgId != null) {
				selectQuery = new DCMDataProvider().getCgCriteriaAppendedQuery(selectQuery, "Resource", Long.parseLong(cgId));
			}
			// start and end bound EVENT_NOTIFIED_TIME inclusively and apply only as a pair; a
			// request that gives just one of them gets no time range from it. The values go in as
			// the raw parameter strings.
			if ((startTime != null) && (endTime != null)) {
				if (criteria == null) {
					criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), startTime, QueryConstants.GREATER_EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), endTime, QueryConstants.LESS_EQUAL));
				} else {
					criteria =criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), startTime, QueryConstants.GREATER_EQUAL));
					criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), endTime, QueryConstants.LESS_EQUAL));
				}
			}
			
			//Resource join
			Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
			// The left join attaches the acting user: Resource is joined again under the alias
			// UserResource, matched on FileAuditToUserResourceRel.USER_RESOURCE_ID, with the
			// SYSTEM account excluded in the join condition itself. Audit rows with no matching
			// user are kept by the join with no user name.
			joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FileAuditToUserResourceRel","USER_RESOURCE_ID"), Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL));
			selectQuery.addJoin(new Join("FileAuditToUserResourceRel", "FileAuditToUserResourceRel", "Resource","UserResource", joinCriteria, Join.LEFT_JOIN));
			// The column is selected under the alias UserResource.NAME, the same alias the
			// criteria columns above use.
			Column userNameColumn=new Column("UserResource", "NAME");
			userNameColumn.setColumnAlias("UserResource.NAME");
			selectQuery.addSelectColumn(userNameColumn);
			selectQuery.setCriteria(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of fileAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Same approach as the file audit filter, for FileShadowAudit rows: period first, then domain,
	 * status, computer and user equality filters on the ComputerResource and UserResource aliases,
	 * a numberofdays age check on CONNECTED_TIME, an inclusive start/end range, and a gid group
	 * restriction on ComputerResource. There is no SYSTEM base condition, so criteria may stay
	 * null and is written back only when something was added.
	 */
	private SelectQuery setCriteriaForFileShadow(SelectQuery selectQuery, HashMap parameterList) {
		try {
			String cgId = (parameterList.get("gid") != null) ? parameterList.get("gid").toString() : null;
			String noOfDays = (parameterList.get("numberofdays") != null) ? parameterList.get("numberofdays").toString() : null;
			String startTime = (parameterList.get("start") != null) ? parameterList.get("start").toString() : null;
			String endTime = (parameterList.get("end") != null) ? parameterList.get("end").toString() : null;
			String period = (parameterList.get("period") != null) ? parameterList.get("period").toString() : null;

			Criteria criteria = null;
			if (period != null) {
				Criteria periodCriteria=new FileShadowAuditAction().getCriteriaForPeriod(Integer.parseInt(period));
				criteria = getJoinedCriteria(criteria, periodCriteria);
			}

			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("ComputerResource", "DOMAIN_NETBIOS_NAME"), "domain"));
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("FileShadowInfo", "STATUS"), "status"));
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("ComputerResource", "RESOURCE_ID"), "computer"));
			criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("UserResource", "RESOURCE_ID","UserResource.RESOURCE_ID"), "user"));

			if (noOfDays != null) {
				// Age in days is (now − CONNECTED_TIME) / 86,400,000; for example, a session
				// connected 2 days ago gives 172,800,000 / 86,400,000 = 2 and is kept when
				// numberofdays is 2 or more.
				Long oneDayPeriod = 24 * 60 * 60 * 1000L;
				Long currentTime = System.currentTimeMillis();
				Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileShadowAudit", "CONNECTED_TIME"));
				lhs.setType(-5);
				Column daysCol = Column.createOperation(Operation.operationType.DIVIDE, lhs, oneDayPeriod);
				daysCol.setType(4);

				Criteria daysCriteria = new Criteria(daysCol, noOfDays, QueryConstants.LESS_EQUAL);
				criteria = getJoinedCriteria(criteria, daysCriteria);
			}
			if ((startTime != null) && (endTime != null)) {
				if (criteria == null) {
					criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), startTime, QueryConstants.GREATER_EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), endTime, QueryConstants.LESS_EQUAL));
				} else {
					criteria = criteria.and(new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), startTime, QueryConstants.GREATER_EQUAL));
					criteria = criteria.and(new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), endTime, QueryConstants.LESS_EQUAL));
				}
			}
			if (cgId != null) {
				selectQuery = new DCMDataProvider().getCgCriteriaAppendedQuery(selectQuery, "ComputerResource", Long.parseLong(cgId));
			}
			
			Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
			// As in the file audit filter, the user name comes from Resource left-joined as
			// UserResource, matched on FSAuditToUserResourceRel.USER_RESOURCE_ID with SYSTEM
			// excluded in the join condition.
			joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FSAuditToUserResourceRel","USER_RESOURCE_ID"), Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL));
			selectQuery.addJoin(new Join("FSAuditToUserResourceRel", "FSAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));
			Column userNameColumn=new Column("UserResource", "NAME");
			userNameColumn.setColumnAlias("UserResource.NAME");
			selectQuery.addSelectColumn(userNameColumn);
			
			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while removing unwanted column of fileShadowAuditView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Rewrites the join conditions of the per-device-type table aliases so each alias picks up
	 * only its own device type for the computer aliased RDS. It then makes the query DISTINCT and
	 * builds fresh criteria, MANAGED_STATUS 61 and the given OS_PLATFORM, without reading the
	 * query's existing criteria.
	 */
	private SelectQuery setCriteriaForDeviceStatus(SelectQuery selectQuery, HashMap parameterList, int osPlatformType) {
		try {
			List<String> tableAliases = new ArrayList<String>();
			List<String> deviceKeys = new ArrayList<String>();
			// The alias and key lists are parallel: the alias at index i belongs to the key at
			// index i. Any osPlatformType other than 1 or 2 leaves both lists empty, so no join is
			// rewritten, but the OS_PLATFORM filter still uses that value.
			if(osPlatformType == 1){
				tableAliases = fillWinTableAliases();
				deviceKeys = fillWinDeviceKeys();
			}else if(osPlatformType == 2){
				tableAliases = fillMacTableAliases();
				deviceKeys = fillMacDeviceKeys();
			}
			
			// Must run before the join loop because getSupportedID reads this field.
			supportedDevices = new DCMDataProvider().getSupportedDevices(Boolean.FALSE, osPlatformType);
			Iterator it = selectQuery.getJoins().iterator();
			while(it.hasNext()){
				Join join = (Join)it.next();
				// Only joins whose referenced alias appears in the list are changed; all others
				// keep their original condition.
				String table = join.getReferencedTableAlias();
				if(tableAliases.contains(table)){
					int index = tableAliases.indexOf(table);
					// Example: a join to DiskDrive, at index 1, gets RDS.RESOURCE_ID =
					// DiskDrive.RESOURCE_ID AND DiskDrive.SUPPORTED_DEVICE_TYPE_ID = the ID that
					// getSupportedID finds for smp.dcm.removablestoragedevice, or 0 when nothing
					// matches.
					Criteria joinCrit = new Criteria(Column.getColumn("RDS","RESOURCE_ID"),Column.getColumn(tableAliases.get(index),"RESOURCE_ID"),QueryConstants.EQUAL);
					joinCrit  = joinCrit.and(new Criteria(Column.getColumn(tableAliases.get(index),"SUPPORTED_DEVICE_TYPE_ID"), getSupportedID(deviceKeys.get(index)) ,QueryConstants.EQUAL));
					join.setCriteria(joinCrit);
				}
			}
			selectQuery.setDistinct(true);
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(osPlatformType), QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while setting criteria for SystemDeviceView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Filters temporary access policies: not deleted, STATUS 2 or 6, and POLICY_TYPE
	 * TemporaryAccess. devicetype and domain, the latter on the CR alias, add equality filters,
	 * and period and status become conditions supplied by TempAccessStatusAction. Because the base
	 * condition is never null, every later criteria.and call has a left side.
	 */
	private SelectQuery setCriteriaForDeviceExemption(SelectQuery selectQuery, HashMap parameterList) {
		try {
            String period = (parameterList.get("period") != null) ? parameterList.get("period").toString() : null;
            String statusId = (parameterList.get("status") != null) ? parameterList.get("status").toString() : null;

            Criteria criteria = null;
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), new Object[] { Integer.valueOf(2), Integer.valueOf(6)}, QueryConstants.IN));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "TemporaryAccess", QueryConstants.EQUAL));
            // The WHITELIST_TYPE 3 condition is added only when WhitelistDetails is among the
            // query's tables, because the condition refers to that table.
            if(selectQuery.getTableList().contains(new Table("WhitelistDetails"))) {
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","WHITELIST_TYPE"), Integer.valueOf(3), QueryConstants.EQUAL));
            }
            criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"), "devicetype"));
            criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("CR", "DOMAIN_NETBIOS_NAME", "CR.DOMAIN_NETBIOS_NAME"), "domain"));
            if (period != null) {
                Criteria periodCriteria = new TempAccessStatusAction().getCriteriaForPeriod(Integer.parseInt(period));
                if (periodCriteria != null) {
                    criteria = criteria.and(periodCriteria);
                }
            }
            // A non-numeric status or period throws NumberFormatException into the catch before
            // setCriteria runs, so none of this method's criteria reach the query.
            if (statusId != null) {
                Criteria statusCriteria = new TempAccessStatusAction().getStatusCriteria(Integer.parseInt(statusId));
                if (statusCriteria != null) {
                    criteria = criteria.and(statusCriteria);
                }
            }
            selectQuery.setCriteria(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while setting criteria for SystemDeviceView", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * Builds the all-status report on top of the base query: it joins SupportedDeviceTypes to
	 * TemporaryAccess and on to Policy, TempAccessStatus, the target computers and the target
	 * users, adds display columns, and then reuses setCriteriaForDeviceExemption for filtering.
	 */
	private SelectQuery setCriteriaForDeviceTypeExemption(SelectQuery selectQuery, HashMap parameterList) {
		try {
			// A device type joins a TemporaryAccess row when applying the AND function to
			// SUPPORTED_ID and ALLOWED_DEVICES gives back SUPPORTED_ID. With a bitwise AND,
			// ALLOWED_DEVICES 6 (binary 110) would match SUPPORTED_ID 2 and 4 but not 1.
			Column joinCol = Column.createFunction("AND",
					new Object[] { Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"),
							Column.getColumn("TemporaryAccess", "ALLOWED_DEVICES") });
			joinCol.setType(-5);
			Criteria joinCriteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"), joinCol,
					QueryConstants.EQUAL);
			selectQuery.addJoin(new Join("SupportedDeviceTypes", "TemporaryAccess", joinCriteria, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("TemporaryAccess", "Policy", new String[] { "POLICY_ID" },
					new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessStatus", new String[] { "TEMPORARY_ACCESS_ID" },
					new String[] { "TEMPORARY_ACCESS_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource",
					new String[] { "TEMPORARY_ACCESS_ID" }, new String[] { "TEMPORARY_ACCESS_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToUser", new String[] { "TEMPORARY_ACCESS_ID" },
					new String[] { "TEMPORARY_ACCESS_ID" }, Join.INNER_JOIN));
			// Resource is joined twice under different aliases, CR for the target computer and UR
			// for the target user, so both NAME columns can be selected side by side.
			selectQuery.addJoin(new Join("TempAccessToResource", "Resource", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, "TempAccessToResource", "CR", Join.INNER_JOIN));
			selectQuery.addJoin(new Join("TempAccessToResource", "ManagedComputer", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("TempAccessToUser", "Resource", new String[] { "USER_RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, "TempAccessToUser", "UR", Join.INNER_JOIN));
			// The select aliases, such as Policy.POLICY_NAME and CR.NAME, name the output columns;
			// the domain filter in setCriteriaForDeviceExemption depends on the CR alias defined
			// above.
			selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_NAME", "Policy.POLICY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Policy", "MODIFIED_TIME"));
			selectQuery.addSelectColumn(
					Column.getColumn("TemporaryAccess", "DURATION_TYPE", "TemporaryAccess.DURATION_TYPE"));
			selectQuery.addSelectColumn(
					Column.getColumn("TemporaryAccess", "DURATION_FROM", "TemporaryAccess.DURATION_FROM"));
			selectQuery
					.addSelectColumn(Column.getColumn("TemporaryAccess", "DURATION_TO", "TemporaryAccess.DURATION_TO"));
			selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "DURATION", "TemporaryAccess.DURATION"));
			selectQuery.addSelectColumn(
					Column.getColumn("TemporaryAccess", "ALLOWED_DEVICES", "TemporaryAccess.ALLOWED_DEVICES"));
			selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "TA_TYPE", "TemporaryAccess.TA_TYPE"));
			selectQuery
					.addSelectColumn(Column.getColumn("TempAccessStatus", "APPLIED_TIME", "TempAccessStatus.APPLIED_TIME"));
			selectQuery.addSelectColumn(Column.getColumn("TempAccessStatus", "IS_AGENT_DEPLOYED_ACCESS",
					"TempAccessStatus.IS_AGENT_DEPLOYED_ACCESS"));
			selectQuery.addSelectColumn(Column.getColumn("CR", "NAME", "CR.NAME"));
			selectQuery.addSelectColumn(Column.getColumn("CR", "DOMAIN_NETBIOS_NAME", "CR.DOMAIN_NETBIOS_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("UR", "NAME", "UR.NAME"));
	        // Runs only after the joins above are in place and is followed by the shared exemption
	        // filter. That filter catches its own exceptions, so the joins and columns added here
	        // stay even when it logs a failure.
	        addSecurityManagedComputerQuery(selectQuery);
			selectQuery = setCriteriaForDeviceExemption(selectQuery, parameterList);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while setting criteria for device type exemption report", ex.getStackTrace());
		}
		return selectQuery;
	}

	/**
	 * ANDs DeviceInstanceDetails.DEVICE_TYPE_ID = deviceType, passed as text, onto the criteria,
	 * or starts new criteria when there are none; a null deviceType returns the criteria
	 * unchanged.
	 */
	private Criteria getDeviceTypeCriteria(Criteria criteria, String deviceType) {
		if (deviceType != null) {
			if (criteria == null) {
				criteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL));
			}
		}
		return criteria;
	}

	/**
	 * Same pattern for DeviceAuditEvents.EVENT_TYPE, but the value is parsed to an Integer first,
	 * so "1" becomes EVENT_TYPE = 1 and a non-numeric value throws NumberFormatException to the
	 * caller.
	 */
	private Criteria getDeviceBlockedCriteria(Criteria criteria, String isBlocked) {
		if (isBlocked != null) {
			if (criteria == null) {
				criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), Integer.valueOf(Integer.parseInt(isBlocked)), QueryConstants.EQUAL);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), Integer.valueOf(Integer.parseInt(isBlocked)), QueryConstants.EQUAL));
			}
		}
		return criteria;
	}
	
	/**
	 * The platform counterpart: Computer.OS_PLATFORM = the parsed integer, with the same null and
	 * parse behaviour.
	 */
	private Criteria getPlatformCriteria(Criteria criteria, String platform) {
		if (platform != null) {
			if (criteria == null) {
				criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(Integer.parseInt(platform)), QueryConstants.EQUAL);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(Integer.parseInt(platform)), QueryConstants.EQUAL));
			}
		}
		return criteria;
	}

	/**
	 * A null-tolerant AND: two conditions are combined, a single one is returned as it is, and two
	 * nulls give null, which lets callers chain optional filters without checks.
	 */
	private Criteria getJoinedCriteria(Criteria firstCri, Criteria secondCri) {
		if (firstCri != null && secondCri!=null)
			return firstCri.and(secondCri);
		else if (firstCri != null)
			return firstCri;
		else if (secondCri != null)
			return secondCri;
		else
			return null;
	}

	/**
	 * Looks the parameter up by its lowercased name, so dipId is read from the key dipid.
	 * String.valueOf turns a missing key into the text "null", so a missing key, a literal null
	 * string in any case, and an empty value all yield no criteria. Otherwise the value's string
	 * form is compared for equality.
	 */
	private Criteria getFilterCri(HashMap parameterList, Column column, String parameterName) {
		String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
		Criteria criteria = null;
		if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
			criteria = new Criteria(column, parameterValue, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
		}
		return criteria;
	}
	
	/**
	 * Same lookup rules as getFilterCri, but builds a CONTAINS match instead of equality.
	 */
	private Criteria getFilterContainsCri(HashMap parameterList, Column column, String parameterName) {
		String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
		Criteria criteria = null;
		if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
			criteria = new Criteria(column, parameterValue, QueryConstants.CONTAINS, Boolean.FALSE.booleanValue());
		}
		return criteria;
	}
	
	/**
	 * Order matters: each alias must sit at the same position as its message key in
	 * fillWinDeviceKeys; both lists hold 18 entries.
	 */
	private List<String> fillWinTableAliases() {
		List<String> tableAliases = new ArrayList<String>();
				
		tableAliases.add("Mouse");
		tableAliases.add("DiskDrive");
		tableAliases.add("CDROM");
		tableAliases.add("WPD");
		tableAliases.add("FloppyDisk");
		tableAliases.add("Bluetooth");
		tableAliases.add("Image");
		tableAliases.add("Printer");
		tableAliases.add("Modem");
		tableAliases.add("AppleDevices");
		tableAliases.add("Biometric");
		tableAliases.add("Infrared");
		tableAliases.add("SmartCardReader");
		tableAliases.add("TapeDrive");
		tableAliases.add("SerialPorts");
		tableAliases.add("ParallelPorts");
		tableAliases.add("WirelessNetworkAdapters");
		tableAliases.add("Keyboard");
				
		return tableAliases;
	}

	/**
	 * Entries are I18N message keys; getSupportedID resolves each one to display text and matches
	 * it against deviceName.
	 */
	private List<String> fillWinDeviceKeys() {
		List<String> deviceKeys = new ArrayList<String>();
		
		deviceKeys.add("smp.dcm.mouse");
		deviceKeys.add("smp.dcm.removablestoragedevice");
		deviceKeys.add("smp.dcm.cdrom");
		deviceKeys.add("smp.dcm.wpd");
		deviceKeys.add("smp.dcm.floppydisk");
		deviceKeys.add("smp.dcm.bluetooth");
		deviceKeys.add("smp.dcm.image");
		deviceKeys.add("smp.dcm.printer");
		deviceKeys.add("smp.dcm.modem");
		deviceKeys.add("smp.dcm.wpd_apple");
		deviceKeys.add("smp.dcm.biometric");
		deviceKeys.add("smp.dcm.infrared");
		deviceKeys.add("smp.dcm.smartcardreader");
		deviceKeys.add("smp.dcm.tapedrive");
		deviceKeys.add("smp.dcm.serialports");
		deviceKeys.add("smp.dcm.parallelports");
		deviceKeys.add("smp.dcm.wifinetworkadapters");
		deviceKeys.add("smp.dcm.keyboard");
		
		return deviceKeys;
	}
	
	/**
	 * The Mac subset of 9 aliases, kept in the same order as the 9 keys of fillMacDeviceKeys.
	 */
	private List<String> fillMacTableAliases() {
		List<String> tableAliases = new ArrayList<String>();
				
		tableAliases.add("Mouse");
		tableAliases.add("DiskDrive");
		tableAliases.add("CDROM");
		tableAliases.add("WPD");
		tableAliases.add("Bluetooth");
		tableAliases.add("Image");
		tableAliases.add("Printer");
		tableAliases.add("AppleDevices");
		tableAliases.add("WirelessNetworkAdapters");
						
		return tableAliases;
	}

	private List<String> fillMacDeviceKeys() {
		List<String> deviceKeys = new ArrayList<String>();
		
		deviceKeys.add("smp.dcm.mouse");
		deviceKeys.add("smp.dcm.removablestoragedevice");
		deviceKeys.add("smp.dcm.cdrom");
		deviceKeys.add("smp.dcm.wpd");
		deviceKeys.add("smp.dcm.bluetooth");
		deviceKeys.add("smp.dcm.image");
		deviceKeys.add("smp.dcm.printer");
		deviceKeys.add("smp.dcm.wpd_apple");
		deviceKeys.add("smp.dcm.wifinetworkadapters");
		
		return deviceKeys;
	}
	
	/**
	 * Resolves a message key to its display name through I18N.getMsg and returns the
	 * supportedDeviceID of the first supportedDevices row whose deviceName matches it, ignoring
	 * case. A blank key or no match gives 0L. It reads the field filled in
	 * setCriteriaForDeviceStatus, so it must not run before that assignment.
	 */
	private Object getSupportedID(String key) throws Exception{
		if(key == null || key.trim().isEmpty())
			return 0L;
		for(HashMap<String,Object> supportedDevice : supportedDevices){
			if(supportedDevice.get("deviceName") != null && supportedDevice.get("deviceName").toString().equalsIgnoreCase(I18N.getMsg(key, new Object[0])))
				return supportedDevice.get("supportedDeviceID");
		}
		return 0L;
	}
	
}
