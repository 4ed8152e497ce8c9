/*
 * Builds the database queries behind the device audit report views and adjusts them per request.
 * For interactive views, getSelectQuery turns request parameters into a filtered query over
 * DeviceAuditEvents (getBaseQuery) and wraps it as the derived table "baseQuery". getMetaQuery
 * then joins that table to the resource, device and user lookup tables, and the inherited
 * rearrangeJoins may reorder the joins. Scheduled reports skip the parameter filters and use the
 * flat query from getReferenceQuery. The framework later calls setCriteria, which records export
 * events, applies criteria, search and sort to the inner query, and falls back to a sort on
 * removal time.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.webclient.common.metaqueryfw.DCMetaQueryVRAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class DeviceAuditAction extends DCMetaQueryVRAction{
	
	/**
	 * Shared by all instances; each message is prefixed with sourceClass so entries from this
	 * action can be told apart in the common log.
	 */
	private static Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = DeviceAuditAction.class.getName();
	
	/**
	 * Adds nothing to the inherited pre-rendering and returns its result unchanged.
	 */
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request,
            HttpServletResponse response,String viewUrl) throws Exception {
		return super.processPreRendering(viewCtx, request, response, viewUrl);
	}

	/**
	 * Runs on the query the framework built from getSelectQuery. The whole body is wrapped in one
	 * try block, so any failure is only logged at SEVERE level and the query is left with whatever
	 * changes were made before the exception.
	 */
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
		String viewName = viewCtx.getUniqueId();
		try {
			HttpServletRequest request = viewCtx.getRequest();
			SelectQuery subquery=null;
			// The export audit event is written before any query work, so it is recorded even if
			// the query changes below fail.
			if(request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true")) {
        		String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        		int eventId;
        		String i18N = "";
        		String methodName = "";
        		// Views listed as restricted get the blocked-device export event and log name;
        		// every other view gets the general device report export event.
        		if(!Arrays.asList(DCMDataConstants.RESTRICTED_DEVICE_REPORT_VIEWS).contains(viewName)) {
        			eventId = 15407;
        			i18N = "smp.dcm.event.DEVICE_AUDIT_REPORT_EXPORT";
        			methodName = "DEVICE_REPORT_EXPORT";
        		}else {
        			eventId = 15409;
        			i18N = "smp.dcm.event.BLOCKED_DEVICE_REPORT_EXPORT";
        			methodName = "BLOCKED_DEVICE_REPORT_EXPORT";
        		}
      	// When no login name is available, a fixed literal stands in for the user so the event is
      	// still recorded.
      	DCEventLogUtil.getInstance().addEvent(eventId, (loginUser != null ? loginUser : "Ã\u009Cnknown"), null, i18N, null, true);
      	SecurityOneLineLogger.log("Device Control", methodName, new JSONObject(), Level.INFO);
			}
			 // Interactive requests (parameter absent or "false") get their criteria on the inner
			 // query taken from the meta query, so filters apply before the outer joins. Scheduled
			 // reports already had criteria set in getSelectQuery and skip this block.
			 if(request.getParameter("isScheduledReport") == null || request.getParameter("isScheduledReport").equalsIgnoreCase("false")) {
				 subquery = getBaseQueryFromMetaQuery(selectQuery);
				 super.setCriteria(subquery, viewCtx);
				 
					 // Search is applied only when both SEARCH_COLUMN and SEARCH_VALUE are
					 // non-empty, and it goes on the outer query, where the joined display columns
					 // such as product name are visible.
					 if(request.getParameter("SEARCH_COLUMN") != null && request.getParameter("SEARCH_COLUMN").length() > 0){
						 if (request.getParameter("SEARCH_VALUE") != null && request.getParameter("SEARCH_VALUE").length() > 0){
							 super.setSearchCriteria(selectQuery, viewCtx);
						 } 
					 }
				 super.setColumnSort(selectQuery, viewCtx);
			 }
			 
			// Falls back to DEVICE_REMOVED_TIME with the ascending flag false when neither the
			// inherited column sort nor anything else set a sort order.
			if(selectQuery!=null && (selectQuery.getSortColumns() == null || selectQuery.getSortColumns().size()==0)){
				SortColumn sortColumn = new SortColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME"), false);
				selectQuery.addSortColumn(sortColumn);
			}
			  // The inner query gets the same fallback sort only for non-export requests and only
			  // when it was actually obtained; on export, only the outer query is sorted.
			  if((request.getParameter("isExport") == null || !request.getParameter("isExport").equalsIgnoreCase("true")) && subquery!=null && (subquery.getSortColumns() == null || subquery.getSortColumns().size()==0)){
					 SortColumn sortColumn = new SortColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME"), false);
					 subquery.addSortColumn(sortColumn);
				  }
			
			// Logs the final SQL of the outer query on every call. The SQL generation can itself
			// throw, and that is caught by the handler below.
			logger.log(Level.INFO, "{0} : setCriteria ::  viewName {1} SQL {2}", new Object[] {sourceClass, viewName,RelationalAPI.getInstance().getSelectSQL(selectQuery)});
		}catch(Exception e) {
			logger.log(Level.SEVERE, "{0} : setCriteria ::  viewName {1} Exception {2}", new Object[] {sourceClass, viewName, e});
		}
	}
	
	/**
	 * Maps a period code to a lower bound on DEVICE_INSERTED_TIME. Codes 0–2 snap to midnight at
	 * the start of the current week, month or year. Codes 3–9 step back from the current instant
	 * and keep the time of day. Any other code yields null, which the caller treats as no period
	 * filter.
	 */
	public Criteria getCriteriaForPeriod(Integer period) {
    	
    	Criteria criteria = null;
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(System.currentTimeMillis());
    	switch(period){
    	case 0:{
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.clear(Calendar.MINUTE);
    		cal.clear(Calendar.SECOND);
    		cal.clear(Calendar.MILLISECOND);
    		// Midnight, then the locale's first weekday of the current week. With a Sunday-first
    		// locale, firstDayOfWeek is 1, so this sets Sunday of the current week.
    		cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek()); //Current Week
    		long filterTime=cal.getTime().getTime();
    		criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
    		break;
    	}
    	case 1:{
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.clear(Calendar.MINUTE);
    		cal.clear(Calendar.SECOND);
    		cal.clear(Calendar.MILLISECOND);
    		// For example, at 14:30 on day 20 of a month, this yields day 1 of that month at
    		// 00:00. Because DAY_OF_MONTH is set after the time fields are cleared, both changes
    		// apply to the same date.
    		cal.set(Calendar.DAY_OF_MONTH, 1);	//Current Month
    		long filterTime=cal.getTime().getTime();         
    		criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
    		break;
    	}
        case 2:{
        	cal.set(Calendar.HOUR_OF_DAY, 0);
        	cal.clear(Calendar.MINUTE);
        	cal.clear(Calendar.SECOND);
        	cal.clear(Calendar.MILLISECOND);
        	cal.set(Calendar.DAY_OF_YEAR, 1);      //Current year
        	long filterTime=cal.getTime().getTime();
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        case 3:{
        	// Unlike the cases above, the time of day is not reset. At 14:30, the bound is 14:30
        	// seven days earlier, so events from earlier that morning are excluded.
        	cal.add(Calendar.DATE, -7);            //Last 7 days
        	long filterTime=cal.getTime().getTime() ;
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        case 4:{
        	// Calendar.add clamps to the last valid day. One month back from day 31 of a month
        	// lands on day 30 of the previous month if that month has 30 days.
        	cal.add(Calendar.MONTH, -1);	    	//Last Month
        	long filterTime=cal.getTime().getTime();         
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        case 5:{
        	cal.add(Calendar.MONTH, -2);	    	//Last 2 Months
        	long filterTime=cal.getTime().getTime();         
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        case 6:{
        	cal.add(Calendar.MONTH, -3);	    	//Last 3 Months
        	long filterTime=cal.getTime().getTime();         
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        case 7:{
        	cal.add(Calendar.MONTH, -6);	    	//Last 6 Months
        	long filterTime=cal.getTime().getTime();         
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        case 8:{
        	cal.add(Calendar.MONTH, -9);	    	//Last 9 Months
        	long filterTime=cal.getTime().getTime();         
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        case 9:{
        	cal.add(Calendar.YEAR, -1);             //Last 1 year
        	long filterTime=cal.getTime().getTime() ;
        	criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), filterTime , QueryConstants.GREATER_EQUAL);
        	break;
        }
        default:
        	break;
    	}
    	return criteria;
	}

	/**
	 * The customViewId argument is not read. The branch is chosen only by the isScheduledReport
	 * request parameter.
	 */
	public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
		HttpServletRequest request = viewCtx.getRequest();
		if(request.getParameter("isScheduledReport") != null && request.getParameter("isScheduledReport").equalsIgnoreCase("true")) {
			// Scheduled reports use the flat reference query with the inherited criteria applied
			// directly. None of the request filters from getBaseQuery are applied here, and there
			// is no derived table.
			SelectQuery metaQuery = getReferenceQuery();
			super.setCriteria(metaQuery, viewCtx);
			return metaQuery;
		} else {
			// Interactive path: the filtered base query becomes the derived table "baseQuery", and
			// getMetaQuery joins the lookup tables around it. If rearrangeJoins returns null, the
			// unmodified meta query is kept.
			DerivedTable BaseTable = getBaseDerivedTable(getBaseQuery(viewCtx));
			SelectQuery metaQuery = getMetaQuery(BaseTable);
			SelectQuery originalQuery = getReferenceQuery();
			SelectQuery interchangedQuery = rearrangeJoins(metaQuery, originalQuery, viewCtx);
			if(interchangedQuery != null)   {
				metaQuery = interchangedQuery;
			}
			return metaQuery;
		}
	}

	/**
	 * Every column read from BaseTable is addressed by the alias it carries inside the derived
	 * table, such as "DeviceAuditEvents.RESOURCE_ID". These aliases must match the select-column
	 * aliases set in getBaseQuery, and the table name "baseQuery" must match getBaseDerivedTable.
	 */
	protected SelectQuery getMetaQuery(DerivedTable BaseTable) {
		
		SelectQuery metaQuery = new SelectQueryImpl(BaseTable);
		// Resource is joined here through the machine's RESOURCE_ID. The same table is joined
		// again below under the alias UserResource for the user, so the two roles stay apart.
		metaQuery.addJoin(new Join(BaseTable, Table.getTable("Resource"), new String[] {"DeviceAuditEvents.RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
		metaQuery.addJoin(new Join(BaseTable, Table.getTable("DeviceInstanceDetails"), new String[] {"DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID"}, new String[] {"DEVICE_INSTANCE_DETAILS_ID"}, Join.INNER_JOIN));
		metaQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceInstance",new String[] { "DEVICE_INSTANCE_ID" }, new String[] { "DEVICE_INSTANCE_ID" }, Join.INNER_JOIN));
		metaQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceTypes",new String[] { "DEVICE_TYPE_ID" }, new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));
		metaQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceVendorDetails",new String[] { "VENDOR_ID" }, new String[] { "VENDOR_ID" }, Join.INNER_JOIN));
		// Left joins keep audit events that have no user relation row; for those rows the user
		// columns come back null.
		metaQuery.addJoin(new Join(BaseTable, Table.getTable("DeviceAuditToUserResourceRel"),new String[] {"DeviceAuditEvents.DEVICEAUDIT_ID"}, new String[] {"DEVICEAUDIT_ID"}, Join.LEFT_JOIN));
		metaQuery.addJoin(new Join("DeviceAuditToUserResourceRel", "Resource",new String[] {"USER_RESOURCE_ID"}, new String[] {"RESOURCE_ID"},"DeviceAuditToUserResourceRel", "UserResource", Join.LEFT_JOIN));
		// Product rows are matched on both VENDOR_ID and PRODUCT_ID, because a product id alone is
		// paired with a vendor here. The product table is wrapped as a derived table with the same
		// name so its columns keep the DeviceProductDetails qualifier.
		Criteria joinCrit = new Criteria(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID"),Column.getColumn("DeviceProductDetails", "VENDOR_ID"), QueryConstants.EQUAL);
		joinCrit = joinCrit.and(new Criteria(Column.getColumn("DeviceProductDetails", "PRODUCT_ID"),Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"), QueryConstants.EQUAL));
		SelectQuery productQuery = new SelectQueryImpl(Table.getTable("DeviceProductDetails"));
		productQuery.addSelectColumn(Column.getColumn("DeviceProductDetails","*"));
		DerivedTable productTable = new DerivedTable("DeviceProductDetails",productQuery);
		metaQuery.addJoin(new Join(Table.getTable("DeviceInstanceDetails"), productTable, joinCrit, Join.INNER_JOIN));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.DEVICEAUDIT_ID", "DeviceAuditEvents.DEVICEAUDIT_ID"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID", "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.RESOURCE_ID", "DeviceAuditEvents.RESOURCE_ID"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.EVENT_TYPE", "DeviceAuditEvents.EVENT_TYPE"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.DEVICE_INSERTED_TIME", "DeviceAuditEvents.DEVICE_INSERTED_TIME"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.DEVICE_REMOVED_TIME", "DeviceAuditEvents.DEVICE_REMOVED_TIME"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.TIME_DURATION", "DeviceAuditEvents.TIME_DURATION"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.DB_UPDATED_TIME", "DeviceAuditEvents.DB_UPDATED_TIME"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.TARGET_DEVICE_NAME", "DeviceAuditEvents.TARGET_DEVICE_NAME"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "DeviceAuditEvents.TARGET_MANUFACTURER_NAME", "DeviceAuditEvents.TARGET_MANUFACTURER_NAME"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "ManagedComputer.FRIENDLY_NAME", "ManagedComputer.FRIENDLY_NAME"));
		metaQuery.addSelectColumn(Column.getColumn("baseQuery", "Computer.OS_PLATFORM", "Computer.OS_PLATFORM"));
		metaQuery.addSelectColumn(new Column("UserResource","NAME","UserResource.NAME"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceAuditToUserResourceRel", "USER_RESOURCE_ID", "DeviceAuditToUserResourceRel.USER_RESOURCE_ID"));
		metaQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID", "Resource.RESOURCE_ID"));
		metaQuery.addSelectColumn(Column.getColumn("Resource", "NAME", "Resource.NAME"));
		metaQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "Resource.DOMAIN_NETBIOS_NAME"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID", "DeviceInstanceDetails.DEVICE_INSTANCE_ID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "CUSTOMER_ID", "DeviceInstanceDetails.CUSTOMER_ID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID", "DeviceInstanceDetails.DEVICE_TYPE_ID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID", "DeviceInstanceDetails.VENDOR_ID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID", "DeviceInstanceDetails.PRODUCT_ID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID", "DeviceInstance.DEVICE_INSTANCE_ID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID", "DeviceTypes.DEVICE_TYPE_ID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_I18N", "DeviceTypes.CLASS_I18N"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_GUID", "DeviceTypes.CLASS_GUID"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "PRODUCT_NAME", "DeviceProductDetails.PRODUCT_NAME"));
		metaQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_NAME","DeviceVendorDetails.VENDOR_NAME"));
	    metaQuery.addSelectColumn(Column.getColumn("DeviceInstance", "CUSTOM_DEVICE_NAME", "DeviceInstance.CUSTOM_DEVICE_NAME"));
	    metaQuery.addSelectColumn(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID", "DeviceInstance.PRODUCT_HEX_ID"));
	    metaQuery.addSelectColumn(Column.getColumn("DeviceInstance", "SERIAL_NUMBER", "DeviceInstance.SERIAL_NUMBER"));
	    metaQuery.addSelectColumn(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID", "DeviceInstance.VENDOR_HEX_ID"));
		return metaQuery;
	
	}
	
	/**
	 * Reads the CVNAME value of the view's table configuration and passes it through to
	 * getSelectQuery.
	 */
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
		Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", "CVNAME");
		return getSelectQuery(customViewId, viewCtx);
	}
	
	
	/**
	 * Builds the inner query from request parameters. Each active filter is ANDed onto one
	 * Criteria, and joins are added only when a filter needs their columns. Parameters absent or
	 * equal to "all" (case-insensitive) add no filter. Numeric parameters such as period,
	 * blockStatus and gid go through parseInt or parseLong without a catch, so a non-numeric value
	 * throws out of this method.
	 */
	protected SelectQuery getBaseQuery(ViewContext viewCtx) {
		HttpServletRequest request = viewCtx.getRequest();
		String viewName = viewCtx.getUniqueId();
		 String deviceInstancePath = request.getParameter("dipId");
		 String isBlocked = request.getParameter("isblocked");
		 String platformID = request.getParameter("platform");
		 String cgId = request.getParameter("gid");
		 String userID = request.getParameter("user");
		 String domain = request.getParameter("domain");
		 String computerID = request.getParameter("computer");
		 CustomerInfoUtil.getInstance().getCustomerId();
		 SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
	    	selectQuery.addJoin(new Join("DeviceAuditEvents", "SecurityManagedResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
	    	selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
	    	selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
	    	// Every query starts with a supported-platform IN filter and a MANAGED_STATUS of 61.
	    	// As a result, criteria is non-null from here on, and each null check below takes the
	    	// and branch.
	    	Criteria criteria  = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN);
	    	criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),Integer.valueOf(61), QueryConstants.EQUAL));
	    	  String searchColumn = request.getParameter("SEARCH_COLUMN");
	    	  String deviceType = request.getParameter("deviceType");
	    	  // The by-type views send the device type in the "dt" parameter instead of
	    	  // "deviceType".
	    	  if(viewName.equalsIgnoreCase("DeviceAuditByTypeView") || viewName.equalsIgnoreCase("RestrictedDeviceAuditByTypeView")){
	    		  deviceType = request.getParameter("dt");
	    	  }
	    	// A blockStatus other than "all" overrides the isblocked parameter. "0" becomes
	    	// "false", and any other number becomes "true". For example, blockStatus=2 gives
	    	// "true", which filters on EVENT_TYPE 1.
	    	if ((request.getParameter("blockStatus") != null) && (!request.getParameter("blockStatus").equalsIgnoreCase("all"))) 
	    		isBlocked = Integer.parseInt(request.getParameter("blockStatus")) == 0 ? "false" : "true";
	    	String period = request.getParameter("period");
	    	 // All period, block, device and search filters, and all the select columns added at
	    	 // the end, apply only to views listed in DEVICE_REPORT_VIEWS. For other views, only
	    	 // the group, platform, domain, computer and user filters are applied.
	    	 if(Arrays.asList(DCMDataConstants.DEVICE_REPORT_VIEWS).contains(viewName)) {
	    		 // Restricted views are always limited to EVENT_TYPE 1, the same value a "true"
	    		 // block flag selects. For other report views, the block flag maps "true" to 1 and
	    		 // any other string to 0 through Boolean.parseBoolean.
	    		 if(Arrays.asList(DCMDataConstants.RESTRICTED_DEVICE_REPORT_VIEWS).contains(viewName)) {
		    		 if(criteria == null) {
		    			criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"),Integer.valueOf(1), QueryConstants.EQUAL);
			    	  }else {
			    			criteria = criteria.and(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"),Integer.valueOf(1), QueryConstants.EQUAL));
			    	  }
		    	  }else {
		    		  if(isBlocked != null && !isBlocked.equalsIgnoreCase("all")) {
		    			  if(criteria == null) {
		    				  criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"),Integer.valueOf(Boolean.parseBoolean(isBlocked)?1:0), QueryConstants.EQUAL);
		    			  }else {
		    				  criteria = criteria.and(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"),Integer.valueOf(Boolean.parseBoolean(isBlocked)?1:0), QueryConstants.EQUAL));
		    			  }
		    		  }
		    	  } 
				if((period != null) && (!period.equalsIgnoreCase("all"))) {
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
				// The SEARCH_COLUMN value is split on commas, so
				// "a,DeviceProductDetails.PRODUCT_NAME" puts both names in the set. A search on
				// product name then forces the device-details and vendor joins into this inner
				// query.
				Set searchColumnSet = new HashSet();
				if(request.getParameter("SEARCH_COLUMN") != null) {
			   			Collections.addAll(searchColumnSet,searchColumn.split(","));
				}
				if( (deviceInstancePath != null) || ((deviceType != null) && (!deviceType.equalsIgnoreCase("all"))) || (( searchColumnSet != null) && (( searchColumnSet.contains("DeviceProductDetails.PRODUCT_NAME")) ))) {
		        	// DeviceInstanceDetails is joined once for any of the three triggers, before
		        	// the joins that depend on it are added.
		        	selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails",new String[] { "DEVICE_INSTANCE_DETAILS_ID" },new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, Join.INNER_JOIN));
		        	if((deviceInstancePath != null)){ 	
		        		selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceInstance",new String[] { "DEVICE_INSTANCE_ID" }, new String[] { "DEVICE_INSTANCE_ID" }, Join.INNER_JOIN));
		
		        		if(criteria == null) {
		        			criteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"),deviceInstancePath, QueryConstants.EQUAL, false);
		        		}else {
		        			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"),deviceInstancePath, QueryConstants.EQUAL, false));
		        		}
		        }
		        	if((deviceType != null) && (!deviceType.equalsIgnoreCase("all"))) {
		        		if(criteria == null) {
		        			criteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"),deviceType, QueryConstants.EQUAL);
		        		}else {
		        			criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"),deviceType, QueryConstants.EQUAL));
		        		}
		        	}
		        	if((searchColumnSet != null) &&( searchColumnSet.contains("DeviceProductDetails.PRODUCT_NAME")) ) {
		        		selectQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_NAME","DeviceVendorDetails.VENDOR_NAME"));
		        		selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceVendorDetails",new String[] { "VENDOR_ID" }, new String[] { "VENDOR_ID" }, Join.INNER_JOIN));
		        	}
				}
		    if((cgId != null) && (!cgId.equalsIgnoreCase("all"))) {
		    	 // The returned query replaces selectQuery, so all later joins and the final
		    	 // criteria go onto the query the provider built for the group.
		    	 selectQuery = new DCMDataProvider().getCgCriteriaAppendedQuery(selectQuery, "ManagedComputer", Long.parseLong(cgId));
		    }
		    if((platformID != null) && (!platformID.equalsIgnoreCase("all"))) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),platformID, QueryConstants.EQUAL);
					}else {
						criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),platformID, QueryConstants.EQUAL));
					}
			}
			if((domain != null) && (!domain.equalsIgnoreCase("all"))) {
				// The domain filter joins Resource from ManagedComputer and also selects its
				// columns, so they are present only when this filter is active.
				selectQuery.addJoin(new Join("ManagedComputer", "Resource",new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				if(criteria == null) {
					criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domain, QueryConstants.EQUAL, false);
				}else {
					criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domain, QueryConstants.EQUAL, false));
				}
				selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID", "Resource.RESOURCE_ID"));
				selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME", "Resource.NAME"));
				selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "Resource.DOMAIN_NETBIOS_NAME"));
			}
			// DeviceAuditSummaryView always adds the computer filter, even when no computer
			// parameter was sent.
			if(((computerID != null) && (!computerID.equalsIgnoreCase("all"))) || (viewName.equalsIgnoreCase("DeviceAuditSummaryView"))) {
				if(criteria == null) {
					criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),computerID, QueryConstants.EQUAL);
				}else {
					criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),computerID, QueryConstants.EQUAL));
				}
			}
			if((userID != null) && (!userID.equalsIgnoreCase("all"))) {
				// User filtering uses inner joins, so only events linked to a user remain. The
				// outer meta query joins the same tables with left joins.
				selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceAuditToUserResourceRel",new String[] { "DEVICEAUDIT_ID" }, new String[] { "DEVICEAUDIT_ID" },Join.INNER_JOIN));
        		selectQuery.addJoin(new Join("DeviceAuditToUserResourceRel", "Resource",new String[] {"USER_RESOURCE_ID"}, new String[] {"RESOURCE_ID"},"DeviceAuditToUserResourceRel", "UserResource", Join.INNER_JOIN));
        		if(criteria == null) {
					criteria = new Criteria(Column.getColumn("UserResource", "RESOURCE_ID","UserResource.RESOURCE_ID"),userID, QueryConstants.EQUAL);
				}else {
					criteria = criteria.and(new Criteria(Column.getColumn("UserResource", "RESOURCE_ID","UserResource.RESOURCE_ID"),userID, QueryConstants.EQUAL));
				}
			}
			
			// Replaces any criteria already on the query with the combined filter built above.
			selectQuery.setCriteria(criteria);  
			
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID", "DeviceAuditEvents.DEVICEAUDIT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID", "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "RESOURCE_ID", "DeviceAuditEvents.RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE", "DeviceAuditEvents.EVENT_TYPE"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME", "DeviceAuditEvents.DEVICE_INSERTED_TIME"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME", "DeviceAuditEvents.DEVICE_REMOVED_TIME"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "TIME_DURATION", "DeviceAuditEvents.TIME_DURATION"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DB_UPDATED_TIME", "DeviceAuditEvents.DB_UPDATED_TIME"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "TARGET_DEVICE_NAME", "DeviceAuditEvents.TARGET_DEVICE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "TARGET_MANUFACTURER_NAME", "DeviceAuditEvents.TARGET_MANUFACTURER_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME", "ManagedComputer.FRIENDLY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
	    }
		return selectQuery;
	}
	
	

	/**
	 * The name "baseQuery" is what getMetaQuery uses to address the columns of this derived table.
	 */
	public DerivedTable getBaseDerivedTable(SelectQuery selectQuery)
			throws Exception {
		return new DerivedTable("baseQuery", selectQuery);
	}

	/**
	 * Builds one flat query that holds the same joins and select columns as the nested meta query,
	 * without request filters. The platform restriction sits in the Computer join condition, and
	 * there is no managed-status filter. Inner joins drop events whose device details, type,
	 * vendor or product rows are missing.
	 */
	protected SelectQuery getReferenceQuery() {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
		selectQuery.addJoin(new Join("DeviceAuditEvents", "SecurityManagedResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
		Criteria joinCrit2 = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
		joinCrit2 = joinCrit2.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN));
		selectQuery.addJoin(new Join("ManagedComputer", "Computer", joinCrit2, Join.INNER_JOIN));
		
       	// The machine's Resource is joined directly from DeviceAuditEvents, while the user's
       	// Resource is joined under the alias UserResource. This matches the two roles in
       	// getMetaQuery.
       	selectQuery.addJoin(new Join("DeviceAuditEvents", "Resource",new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
       	selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails",new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, Join.INNER_JOIN));
       	selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceInstance",new String[] { "DEVICE_INSTANCE_ID" }, new String[] { "DEVICE_INSTANCE_ID" }, Join.INNER_JOIN));
       	selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceTypes",new String[] { "DEVICE_TYPE_ID" }, new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));
       	selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceVendorDetails",new String[] { "VENDOR_ID" }, new String[] { "VENDOR_ID" }, Join.INNER_JOIN));
       	selectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceAuditToUserResourceRel",new String[] { "DEVICEAUDIT_ID" }, new String[] { "DEVICEAUDIT_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("DeviceAuditToUserResourceRel", "Resource",new String[] {"USER_RESOURCE_ID"}, new String[] {"RESOURCE_ID"},"DeviceAuditToUserResourceRel", 
                "UserResource", Join.LEFT_JOIN));
	
		//Join for Device product Details Table
		Criteria joinCrit = new Criteria(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID"),Column.getColumn("DeviceProductDetails", "VENDOR_ID"), QueryConstants.EQUAL);
		joinCrit = joinCrit.and(new Criteria(Column.getColumn("DeviceProductDetails", "PRODUCT_ID"),Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"), QueryConstants.EQUAL));
		SelectQuery productQuery = new SelectQueryImpl(Table.getTable("DeviceProductDetails"));
		productQuery.addSelectColumn(Column.getColumn("DeviceProductDetails","*"));
		DerivedTable productTable = new DerivedTable("DeviceProductDetails",productQuery);
		selectQuery.addJoin(new Join(Table.getTable("DeviceInstanceDetails"), productTable, joinCrit, Join.INNER_JOIN));
		
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID", "DeviceAuditEvents.DEVICEAUDIT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID", "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "RESOURCE_ID", "DeviceAuditEvents.RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE", "DeviceAuditEvents.EVENT_TYPE"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME", "DeviceAuditEvents.DEVICE_INSERTED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME", "DeviceAuditEvents.DEVICE_REMOVED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "TIME_DURATION", "DeviceAuditEvents.TIME_DURATION"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DB_UPDATED_TIME", "DeviceAuditEvents.DB_UPDATED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "TARGET_DEVICE_NAME", "DeviceAuditEvents.TARGET_DEVICE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "TARGET_MANUFACTURER_NAME", "DeviceAuditEvents.TARGET_MANUFACTURER_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME", "ManagedComputer.FRIENDLY_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
		selectQuery.addSelectColumn(Column.getColumn("UserResource","NAME","UserResource.NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceAuditToUserResourceRel", "USER_RESOURCE_ID", "DeviceAuditToUserResourceRel.USER_RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID", "Resource.RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME", "Resource.NAME"));
		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "Resource.DOMAIN_NETBIOS_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID", "DeviceInstanceDetails.DEVICE_INSTANCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "CUSTOMER_ID", "DeviceInstanceDetails.CUSTOMER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID", "DeviceInstanceDetails.DEVICE_TYPE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID", "DeviceInstanceDetails.VENDOR_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID", "DeviceInstanceDetails.PRODUCT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID", "DeviceInstance.DEVICE_INSTANCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID", "DeviceTypes.DEVICE_TYPE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_I18N", "DeviceTypes.CLASS_I18N"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_GUID", "DeviceTypes.CLASS_GUID"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "PRODUCT_NAME", "DeviceProductDetails.PRODUCT_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_NAME","DeviceVendorDetails.VENDOR_NAME"));
	    selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "CUSTOM_DEVICE_NAME", "DeviceInstance.CUSTOM_DEVICE_NAME"));
	    selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID", "DeviceInstance.PRODUCT_HEX_ID"));
	    selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "SERIAL_NUMBER", "DeviceInstance.SERIAL_NUMBER"));
	    selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID", "DeviceInstance.VENDOR_HEX_ID"));
	    return selectQuery;
	}
	 
	

}
