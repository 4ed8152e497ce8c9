/*
 * Builds the filters for the file audit report views before their rows are fetched. setCriteria
 * reads filter values from the request, turns each one that is set into a condition, and ANDs them
 * all onto a base condition that drops rows whose user name is SYSTEM, adding the joins that some
 * filters need. Relative time filters come from getCriteriaForPeriod, which turns a period code
 * into a lower bound on the event time. The query then goes through the security managed computer
 * query provider and gets a default sort before the criteria is set, and the parent setCriteria
 * runs last.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;

import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class FileAuditAction extends DCViewRetrieverAction {

	private static Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = FileAuditAction.class.getName();

	@Override
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
		return super.processPreRendering(viewCtx, request, response, viewUrl);
	}

	@Override
	public void setCriteria(SelectQuery selectQuery,
            ViewContext viewCtx) {
		String sourceMethod = "setCriteria";
		logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
		String viewName = "";
		try {
			HttpServletRequest request = viewCtx.getRequest();
			viewName = viewCtx.getUniqueId();
			// An export is recorded in the event log and the security one-line log before any
			// filter is read, so a filter that fails later does not stop the export from being
			// logged.
			if ((request.getParameter("isExport") != null) && (request.getParameter("isExport").equalsIgnoreCase("true"))) {
				String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
				// When no login name is available, a fixed literal is logged in its place.
				DCEventLogUtil.getInstance().addEvent(15408, loginUser != null ? loginUser : "\u00c3\u009cnknown", null, "smp.dcm.event.FILE_REPORT_EXPORT", null, true);
				SecurityOneLineLogger.log("Device Control", "FILE_REPORT_EXPORT", new JSONObject(), Level.INFO);
			}
			// A parameter that is missing or equals "all" in any letter case adds no filter below.
			String cgId = request.getParameter("gid"),computerID = request.getParameter("computer"),userID = request.getParameter("user"),noOfDays = request.getParameter("numberOfDays"),fileExtn = request.getParameter("fileExtn"),fileExtnGrp = request.getParameter("fileExtnGrp");
			// A non-numeric dipId throws here. The catch below then logs it and no filter is applied;
			// a file report view rethrows, any other view still runs the parent setCriteria.
			String deviceInstanceId = request.getParameter("dipId"),deviceInstancePath = deviceInstanceId == null ? null : new DCMDataProvider().getDeviceInstancePath(Long.parseLong(deviceInstanceId)),startTime = request.getParameter("start"),endTime = request.getParameter("end"),eventType = request.getParameter("event"),domain = request.getParameter("domain");
			String period = request.getParameter("period"),isBlocked = request.getParameter("isblocked"),isDirectory = request.getParameter("isdir");
			// The customer id restricts both the extension group lookup and the computer group
			// lookup.
			Long cxId = CustomerInfoUtil.getInstance().getCustomerId();
			// status overrides isblocked: "0" gives "false" and any other number gives "true",
			// while a non-numeric status throws and falls into the catch.
			if (request.getParameter("status") != null && !request.getParameter("status").equalsIgnoreCase("all")) {
				isBlocked = ((Integer.parseInt(request.getParameter("status")) == 0) ? "false" : "true");
			}
			// eventtype, when present, replaces the value read from event.
			if (request.getParameter("eventtype") != null) {
				eventType = request.getParameter("eventtype");
			}
			// criteria starts non-null here, so each filter below is ANDed onto this SYSTEM
			// exclusion.
			Criteria criteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
			// For this view, et replaces the event type even when et is absent, which leaves no
			// event filter.
			if(viewName.equalsIgnoreCase("FileAuditByEventView")){//NO I18N
				eventType = request.getParameter("et");
			}
			// Views outside the file report list get no filters and go straight to the parent
			// setCriteria.
			if (Arrays.asList(DCMDataConstants.FILE_REPORT_VIEWS).contains(viewName)) {
				if (eventType != null && !eventType.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), eventType, QueryConstants.EQUAL);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_TYPE"), eventType, QueryConstants.EQUAL));
					}
				}
				if (domain != null && !domain.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false));
					}
				}
				if (computerID != null && !computerID.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), computerID, QueryConstants.EQUAL);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), computerID, QueryConstants.EQUAL));
					}
				}
				if (userID != null && !userID.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("UserResource", "RESOURCE_ID", "UserResource.RESOURCE_ID"), userID, QueryConstants.EQUAL);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("UserResource", "RESOURCE_ID", "UserResource.RESOURCE_ID"), userID, QueryConstants.EQUAL));
					}
				}
				// Boolean.parseBoolean maps only "true" in any letter case to 1, so a value such
				// as "yes" filters for unblocked operations (0).
				if (isBlocked != null && !isBlocked.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("FileAuditOperation", "OPERATION_BLOCKED"), Boolean.parseBoolean(isBlocked) ? 1 : 0, QueryConstants.EQUAL);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "OPERATION_BLOCKED"), Boolean.parseBoolean(isBlocked) ? 1 : 0, QueryConstants.EQUAL));
					}
				}
				if (isDirectory != null && !isDirectory.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("FileAuditOperation", "IS_DIRECTORY"), Boolean.parseBoolean(isDirectory) ? 1 : 0, QueryConstants.EQUAL);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "IS_DIRECTORY"), Boolean.parseBoolean(isDirectory) ? 1 : 0, QueryConstants.EQUAL));
					}
				}
				// A non-numeric period throws into the catch, and a code outside 0–9 yields null,
				// so no time filter is added.
				if (period != null && !period.equalsIgnoreCase("all")) {
					Criteria periodCriteria = getCriteriaForPeriod(Integer.parseInt(period));
					if(periodCriteria!=null) {
						if(criteria == null) {
							criteria = periodCriteria;
						}
						else {
							criteria = criteria.and(periodCriteria);
						}
					}
				}
				if (noOfDays != null && !noOfDays.equalsIgnoreCase("all")) {
					// Keeps events whose age in whole days is at most noOfDays, computed in the
					// database as (now − EVENT_NOTIFIED_TIME) / 86,400,000. For example, an event
					// 36 hours old gives 129,600,000 / 86,400,000 = 1.5 before the quotient is
					// typed as INTEGER.
					Long oneDayPeriod = (24*60*60*1000L);
					Long currentTime = System.currentTimeMillis();
					Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"));
					lhs.setType(Types.BIGINT);
					Column daysCol = Column.createOperation(Operation.operationType.DIVIDE,lhs, oneDayPeriod);
					daysCol.setType(Types.INTEGER);
					Criteria daysCriteria = new Criteria(daysCol, noOfDays, QueryConstants.LESS_EQUAL);
					if(criteria == null) {
						criteria = daysCriteria;
					}
					else {
						criteria = criteria.and(daysCriteria);
					}
				}
				if (fileExtn != null && !fileExtn.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), fileExtn, QueryConstants.EQUAL, false);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), fileExtn, QueryConstants.EQUAL, false));
					}
				}
				if (fileExtnGrp != null && !fileExtnGrp.equalsIgnoreCase("all")) {
					// Three inner joins lead from each extension through its customer relation to
					// its groups, so the rows can be matched by group name.
					selectQuery.addJoin(new Join("FileExtensions", "FileExtnToCustomerRel", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.INNER_JOIN));
					selectQuery.addJoin(new Join("FileExtnToCustomerRel", "FileExtnToGroupRel", new String[] { "EXT_CUSTOMER_ID" }, new String[] { "EXT_CUSTOMER_ID" }, Join.INNER_JOIN));
					selectQuery.addJoin(new Join("FileExtnToGroupRel", "FileExtensionGroup", new String[] { "EXT_GRP_ID" }, new String[] { "EXT_GRP_ID" }, Join.INNER_JOIN));
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("FileExtensionGroup", "EXT_GRP_NAME"), fileExtnGrp, QueryConstants.EQUAL, false);
					}
					else {
						criteria = criteria.and(new Criteria(Column.getColumn("FileExtensionGroup", "EXT_GRP_NAME"), fileExtnGrp, QueryConstants.EQUAL, false));
					}
					// Only the current customer's extension-to-group relations count, so another
					// customer's group with the same name does not match.
					criteria = criteria.and(new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), cxId, QueryConstants.EQUAL));
				}
				// This is the path looked up from dipId, compared against the DEVICE_INSTANCE_ID
				// column.
				if (deviceInstancePath != null) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("FileAuditOperation", "DEVICE_INSTANCE_ID"), deviceInstancePath, QueryConstants.EQUAL, false);
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "DEVICE_INSTANCE_ID"), deviceInstancePath, QueryConstants.EQUAL, false));
					}
				}
				if (cgId != null && !cgId.equalsIgnoreCase("all")) {
					// The computer group is mapped to its collection, and the inner join keeps
					// only computers that belong to that collection.
					Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(Long.parseLong(cgId), cxId, "Device");
					selectQuery.addJoin(new Join("Resource", "CollnToResources",
							new String[] { "RESOURCE_ID" },
							new String[] { "RESOURCE_ID" }, "Resource", "CollnToResources", Join.INNER_JOIN));
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL, false);
					}
					else {
						criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL, false));
					}
				}
				// Both bounds are required and both are inclusive, so a request with only start or
				// only end gets no time range.
				if (startTime != null && endTime != null) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), startTime, QueryConstants.GREATER_EQUAL);
						criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), endTime, QueryConstants.LESS_EQUAL));
					}
					else {
						criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), startTime, QueryConstants.GREATER_EQUAL));
						criteria = criteria.and(new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), endTime, QueryConstants.LESS_EQUAL));
					}
				}
				// The left join attaches the non-SYSTEM user of each audit row through the
				// relation table, and its name is added as a select column for display.
				Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
				joinCriteria = joinCriteria.and (new Criteria(Column.getColumn("FileAuditToUserResourceRel", "USER_RESOURCE_ID"), Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL));
				selectQuery.addJoin(new Join("FileAuditToUserResourceRel", "FileAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));
				Column userNameColumn = new Column("UserResource", "NAME", "UserResource.NAME");
				selectQuery.addSelectColumn(userNameColumn);
				// The query returned here replaces selectQuery, so the sort, the criteria and the
				// parent call below all act on the returned query.
				selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
				List sortColumns = selectQuery.getSortColumns();
				// A default sort on event time is added only when the view has no sort of its own.
				if (sortColumns.size() < 1) {
					selectQuery.addSortColumn(new SortColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME", false));
					logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
				}
				if (criteria != null) {
					// The criteria is set after the security provider call, so the filters built
					// above are what this query carries.
					selectQuery.setCriteria(criteria);
				}
				RelationalAPI.getInstance().getSelectSQL(selectQuery);
				logger.log(Level.INFO, "Finished {0} : {1}  for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
			}
		}
		catch (Exception ex) {
			// Errors are logged. Joins added before the failure stay on the query, but the
			// criteria is not set, so for a file report view the error is rethrown.
			logger.log(Level.SEVERE, "{0} : {1} :: viewName {2} : {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
			if (Arrays.asList(DCMDataConstants.FILE_REPORT_VIEWS).contains(viewName)) {
				throw new RuntimeException(ex);
			}
		}
		// Runs for every view, and after a failure outside the file report views.
		super.setCriteria(selectQuery,viewCtx);
	}

	/**
	 * Maps a period code to "event time ≥ a start instant". Codes 0–2 go back to midnight at the
	 * start of the current week, month or year. Codes 3–9 go back 7 days, 1, 2, 3, 6 or 9 months,
	 * or 1 year from the current moment, keeping the time of day.
	 */
	public Criteria getCriteriaForPeriod(Integer period) {
		Criteria criteria = null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		long filterTime = 0;
		switch (period) {
		case 0:
			// Time is reset to midnight before the day is moved, so the bound is the very start of
			// that day.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.clear(Calendar.MINUTE);
			cal.clear(Calendar.SECOND);
			cal.clear(Calendar.MILLISECOND);
			// The locale's first day of week. For example, with weeks starting
			// Sunday this is Sunday of the current week.
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 1:
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.clear(Calendar.MINUTE);
			cal.clear(Calendar.SECOND);
			cal.clear(Calendar.MILLISECOND);
			// For example, any time on the 17th becomes the 1st of the same month at 00:00.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 2:
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.clear(Calendar.MINUTE);
			cal.clear(Calendar.SECOND);
			cal.clear(Calendar.MILLISECOND);
			cal.set(Calendar.DAY_OF_YEAR, 1);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 3:
			// Rolling window: at 15:00 on the 10th, the bound is 15:00 on the 3rd.
			cal.add(Calendar.DAY_OF_MONTH, -7);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 4:
			// Calendar.add clamps the day, so subtracting one month from March 31 gives the last
			// day of February.
			cal.add(Calendar.MONTH, -1);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 5:
			cal.add(Calendar.MONTH, -2);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 6:
			cal.add(Calendar.MONTH, -3);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 7:
			cal.add(Calendar.MONTH, -6);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 8:
			cal.add(Calendar.MONTH, -9);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		case 9:
			cal.add(Calendar.YEAR, -1);
			filterTime = cal.getTime().getTime();
			criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
			break;
		}
		// Returns null for any code not handled above, which the caller treats as no period
		// filter.
		return criteria;
	}
}
