/*
 * Builds the queries behind the device-audit list views, giving for each device instance details
 * row its latest audit event and the number of audit events it had. getSubQuery groups audit
 * events by DEVICE_INSTANCE_DETAILS_ID into a count and a latest insertion time. getBaseQuery and
 * getReferenceQuery join that grouped result back to DeviceAuditEvents, so only the event whose
 * insertion time equals the latest survives. For interactive views, getSelectQuery applies the
 * request filters in getBaseQuery, wraps that query as the derived table "baseQuery", surrounds it
 * with device, vendor, product and user tables in getMetaQuery, and passes it with the reference
 * query to the inherited rearrangeJoins; scheduled reports use the reference query directly.
 * setCriteria adds the inherited filters, search and sort to the inner base query or the outer
 * query, logs exports and falls back to a sort on removal time.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.webclient.common.metaqueryfw.DCMetaQueryVRAction;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;

public class DeviceAction extends DCMetaQueryVRAction {

	/**
	 * Shared by every instance and every method here; failures are logged at SEVERE and then
	 * swallowed rather than rethrown.
	 */
	private static Logger logger = Logger.getLogger("WebClientLogger");
	
	/**
	 * Prefixes the log lines written by setCriteria.
	 */
	private static String sourceClass = DeviceAction.class.getName();

	/**
	 * Chooses between two query shapes using the isScheduledReport request parameter. Only the
	 * value "true" (any case) selects the scheduled path; an absent parameter or any other value
	 * takes the interactive path. If any step throws, the exception is logged and the method
	 * returns whatever metaQuery held at that moment. For example, a non-numeric blockStatus makes
	 * getBaseQuery throw before metaQuery is assigned, so the result is null.
	 */
	@Override
	public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) {
		// Stays null if building fails before the first assignment, and callers receive that null.
		SelectQuery metaQuery = null;
	    try {
	   
	    	HttpServletRequest request = viewCtx.getRequest();
	        
	        String viewName = viewCtx.getUniqueId();
	        if((request.getParameter("isScheduledReport")!= null) && (request.getParameter("isScheduledReport").equalsIgnoreCase("true")))
	        {
	        	metaQuery = getReferenceQuery();
	        	  // get(1) depends on the order in which getReferenceQuery adds its derived tables
	        	  // (product table first, then subQuery). Reordering those joins changes which
	        	  // subquery receives the RBCA restriction here.
	        	  DerivedTable derivedTable = (DerivedTable) metaQuery.getDerivedTables().get(1);
		          // The subquery is taken from the query just built, so the RBCA restriction
		          // narrows the grouped counts and latest times that the outer join matches
		          // against.
		          SelectQuery subQuery = (SelectQuery) derivedTable.getSubQuery();
		          super.getRBCAQuery(subQuery, viewCtx);
		          // The scheduled path gets the inherited criteria directly on the reference
		          // query. The interactive work in this class's setCriteria (base-query criteria,
		          // search, column sort) is not applied on this path.
		          super.setCriteria(metaQuery, viewCtx);
	        }
	        else
	        {
	        	// getBaseQuery filters the request-specific rows first. Wrapping the result as a
	        	// derived table lets the outer query join descriptive tables without repeating
	        	// those filters.
	        	DerivedTable baseQueryDtab = getBaseDerivedTable(getBaseQuery(viewCtx));
		        metaQuery = getMetaQuery(baseQueryDtab);
		        SelectQuery referenceQuery = getReferenceQuery();
		        // A null result keeps the meta query built above, so the view still has a query
		        // when no rearranged form is produced.
		        SelectQuery interChangedQuery = rearrangeJoins(metaQuery, referenceQuery, viewCtx);
		        if (interChangedQuery != null) {
		            metaQuery = interChangedQuery;
		        }
	        }	        
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error While forming meta query: ", e);
		}
	    return  metaQuery;
	}


	/**
	 * The name "baseQuery" becomes the table name that getMetaQuery uses to qualify every column
	 * read from the inner query.
	 */
	public DerivedTable getBaseDerivedTable(SelectQuery selectQuery) throws Exception {
		return new DerivedTable("baseQuery", selectQuery);
	}

	/**
	 * Expects the two-level query produced by getSelectQuery. Criteria from the view go onto the
	 * inner base query, so they filter rows before grouping and joining. Search and sort go onto
	 * the outer query, whose columns are the ones displayed. Exceptions are logged together with
	 * the view name and then suppressed, which leaves the query partly adjusted.
	 */
	@Override
	public void setCriteria(SelectQuery metaQuery, ViewContext viewCtx) { 
	    String sourceMethod = "setCriteria";
	    logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
	    String viewName = "";
	    SelectQuery selectQuery = null;
	    
	    try {
	        
	        HttpServletRequest request = viewCtx.getRequest();
	        viewName = viewCtx.getUniqueId();
	        
	        // Exports are recorded both in the event log and in the one-line security log before
	        // any query changes. The login name falls back to "Unknown" when none is available.
	        if ((request.getParameter("isExport") != null) && request.getParameter("isExport").equalsIgnoreCase("true")) {
	            String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
	            DCEventLogUtil.getInstance().addEvent(15410, (loginUser != null) ? loginUser : "Unknown", null, "smp.dcm.event.DEVICE_REPORT_EXPORT", null, true);
	            SecurityOneLineLogger.log("Device Control", "DEVICE_REPORT_EXPORT", new JSONObject(), Level.INFO);
	        }
	       
	        // Runs only when isScheduledReport is absent or equals "false" in any case. In every
	        // other case selectQuery stays null, and the later block that sorts the base query is
	        // skipped.
	        if((request.getParameter("isScheduledReport")== null) || (request.getParameter("isScheduledReport").equalsIgnoreCase("false")))
	        {
	        	 // Pulls the inner query back out of the outer one so the inherited criteria
	        	 // filter the audit rows themselves rather than the joined result.
	        	 selectQuery = getBaseQueryFromMetaQuery(metaQuery);
	        	 super.setCriteria(selectQuery, viewCtx);
	        	 // Search is applied only when both SEARCH_COLUMN and SEARCH_VALUE are non-empty;
	        	 // an empty string counts the same as a missing parameter.
	        	 if(request.getParameter("SEARCH_COLUMN") !=null && request.getParameter("SEARCH_COLUMN").length() >0 
	        			 && request.getParameter("SEARCH_VALUE") != null && request.getParameter("SEARCH_VALUE").length() > 0) {
	        		super.setSearchCriteria(metaQuery, viewCtx);
	        	 }        	 
	        	 super.setColumnSort(metaQuery, viewCtx);
	        }
	        // Ensures a deterministic default order. When nothing set a sort, DEVICE_REMOVED_TIME
	        // is added with the ascending flag false, so the latest removal times come first.
	        if (metaQuery != null && (metaQuery.getSortColumns() == null || metaQuery.getSortColumns().size() == 0)) {
	            SortColumn sortColumn = new SortColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME"), false);
	            metaQuery.addSortColumn(sortColumn);
	        }
	        // The inner query gets the same default sort, except during export. This block needs
	        // selectQuery, which is only non-null on the interactive path.
	        if (((request.getParameter("isExport") == null) || !request.getParameter("isExport").equalsIgnoreCase("true") ) && selectQuery != null && (selectQuery.getSortColumns() == null || selectQuery.getSortColumns().size() == 0)) {
	            SortColumn sortColumn = new SortColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_REMOVED_TIME"), false);
	            selectQuery.addSortColumn(sortColumn);
	        }
	       
		} catch (Exception ex) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + " viewName " + viewName + "Exception ", ex);
		}
	}
	
	/**
	 * Reads the value at index 2 of the first ACTableViewConfig row and builds the query through
	 * getSelectQuery. A new query is built on each call.
	 */
	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
        Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig",2);
        return getSelectQuery(customViewId, viewCtx);
	}
	
	/**
	 * Builds one flat query over DeviceAuditEvents with all descriptive joins inline. It selects
	 * the same column aliases that getMetaQuery exposes. It also limits rows to supported
	 * platforms and managed status 61. An exception midway is logged, and the partly joined query
	 * is still returned.
	 */
	public SelectQuery getReferenceQuery() {
        SelectQuery subQuery = getSubQuery();
        DerivedTable subQueryDtab = new DerivedTable("subQuery", subQuery);
        SelectQuery refQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
        try {
            // Inner joins drop any audit event whose resource, security-managed record, computer,
            // device instance, type, product or vendor row is missing.
            refQuery.addJoin(new Join("DeviceAuditEvents", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            refQuery.addJoin(new Join("DeviceAuditEvents", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            refQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            refQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails", new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, Join.INNER_JOIN));
            refQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceInstance", new String[] { "DEVICE_INSTANCE_ID" }, new String[] { "DEVICE_INSTANCE_ID" }, Join.INNER_JOIN));
            refQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceTypes", new String[] { "DEVICE_TYPE_ID" }, new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));
            // The product table is matched on both PRODUCT_ID and VENDOR_ID. This is because a
            // product id alone is paired with its vendor in DeviceInstanceDetails.
            Criteria joinCrit = new Criteria(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"), Column.getColumn("DeviceProductDetails", "PRODUCT_ID"), QueryConstants.EQUAL);
            joinCrit = joinCrit.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID"), Column.getColumn("DeviceProductDetails", "VENDOR_ID"), QueryConstants.EQUAL));
            SelectQuery productQuery = new SelectQueryImpl(Table.getTable("DeviceProductDetails"));
            // The derived table takes the name DeviceProductDetails, so the later select of
            // DeviceProductDetails.PRODUCT_NAME resolves against it.
            productQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "*"));
            DerivedTable productTable = new DerivedTable("DeviceProductDetails", productQuery);
            refQuery.addJoin(new Join(Table.getTable("DeviceInstanceDetails"), productTable, joinCrit, Join.INNER_JOIN));
            refQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceVendorDetails", new String[] { "VENDOR_ID" }, new String[] { "VENDOR_ID" }, Join.INNER_JOIN));
            // Left joins keep audit events that have no user link; their UserResource.NAME is then
            // null.
            refQuery.addJoin(new Join("DeviceAuditEvents", "DeviceAuditToUserResourceRel", new String[] { "DEVICEAUDIT_ID" }, 
                    new String[] { "DEVICEAUDIT_ID" }, Join.LEFT_JOIN));
            // Resource is already joined for the computer, so the user's resource row needs the
            // alias UserResource to stay distinct.
            Table table = new Table("Resource", "UserResource");
            refQuery.addJoin(new Join("DeviceAuditToUserResourceRel", table.getTableName(), new String[] { "USER_RESOURCE_ID" }, 
                    new String[] { "RESOURCE_ID" }, "DeviceAuditToUserResourceRel", "UserResource", Join.LEFT_JOIN));
            // Matching both the instance details id and the insertion time keeps only the latest
            // event per instance. For example, with events inserted at 100, 200 and 300, the
            // subquery gives LAST_OCCURRENCE 300 and CONNECTED_COUNT 3, so only the event at 300
            // remains. Two events sharing the latest time would both remain.
            Criteria joinCrit1 = new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID"), Column.getColumn(subQueryDtab.getTableName(), "DEVICE_INSTANCE_DETAILS_ID"), QueryConstants.EQUAL);
            joinCrit1 = joinCrit1.and(new Criteria(Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), Column.getColumn(subQueryDtab.getTableName(), "subQuery.LAST_OCCURRENCE"), QueryConstants.EQUAL));
            refQuery.addJoin(new Join(Table.getTable("DeviceAuditEvents"), subQueryDtab, joinCrit1, Join.INNER_JOIN));
            // The platform restriction sits in the join condition, so computers on unsupported
            // platforms drop out through the inner join.
            Criteria joinCrit2 = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
            joinCrit2 = joinCrit2.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN));
            refQuery.addJoin(new Join("ManagedComputer", "Computer", joinCrit2, Join.INNER_JOIN));
            refQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            // Column aliases use the Table.COLUMN form so the results line up with the names in
            // the meta query.
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICEAUDIT_ID", "DeviceAuditEvents.DEVICEAUDIT_ID"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID", "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "RESOURCE_ID", "DeviceAuditEvents.RESOURCE_ID"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "EVENT_TYPE", "DeviceAuditEvents.EVENT_TYPE"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICE_INSERTED_TIME", "DeviceAuditEvents.DEVICE_INSERTED_TIME"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICE_REMOVED_TIME", "DeviceAuditEvents.DEVICE_REMOVED_TIME"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "TIME_DURATION", "DeviceAuditEvents.TIME_DURATION"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "DB_UPDATED_TIME", "DeviceAuditEvents.DB_UPDATED_TIME"));
            refQuery.addSelectColumn(new Column(table.getTableAlias(), "NAME", "UserResource.NAME"));
            refQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID", "Resource.RESOURCE_ID"));
            refQuery.addSelectColumn(new Column("Resource", "NAME", "Resource.NAME"));
            refQuery.addSelectColumn(new Column("DeviceInstanceDetails", "DEVICE_TYPE_ID", "DeviceInstanceDetails.DEVICE_TYPE_ID"));
            refQuery.addSelectColumn(new Column("DeviceInstance", "DEVICE_INSTANCE_ID", "DeviceInstance.DEVICE_INSTANCE_ID"));
            refQuery.addSelectColumn(new Column("DeviceTypes", "CLASS_I18N", "DeviceTypes.CLASS_I18N"));
            refQuery.addSelectColumn(new Column("DeviceProductDetails", "PRODUCT_NAME", "DeviceProductDetails.PRODUCT_NAME"));
            refQuery.addSelectColumn(new Column("DeviceVendorDetails", "VENDOR_NAME", "DeviceVendorDetails.VENDOR_NAME"));
            refQuery.addSelectColumn(new Column("ManagedComputer", "FRIENDLY_NAME", "ManagedComputer.FRIENDLY_NAME"));
            refQuery.addSelectColumn(new Column("DeviceInstance", "VENDOR_HEX_ID", "DeviceInstance.VENDOR_HEX_ID"));
            refQuery.addSelectColumn(new Column("DeviceInstance", "PRODUCT_HEX_ID", "DeviceInstance.PRODUCT_HEX_ID"));
            refQuery.addSelectColumn(new Column("DeviceInstance", "SERIAL_NUMBER", "DeviceInstance.SERIAL_NUMBER"));
            refQuery.addSelectColumn(new Column("DeviceInstance", "CUSTOM_DEVICE_NAME", "DeviceInstance.CUSTOM_DEVICE_NAME"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "TARGET_DEVICE_NAME", "DeviceAuditEvents.TARGET_DEVICE_NAME"));
            refQuery.addSelectColumn(new Column("DeviceAuditEvents", "TARGET_MANUFACTURER_NAME", "DeviceAuditEvents.TARGET_MANUFACTURER_NAME"));
            // Re-aliases the subquery's prefixed aggregate names to plain CONNECTED_COUNT and
            // LAST_OCCURRENCE.
            refQuery.addSelectColumn(new Column(subQueryDtab.getTableName(), "subQuery.CONNECTED_COUNT", "CONNECTED_COUNT"));
            refQuery.addSelectColumn(new Column(subQueryDtab.getTableName(), "subQuery.LAST_OCCURRENCE", "LAST_OCCURRENCE"));
            refQuery.addSelectColumn(new Column("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));

        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error While forming base query: ", e);
        }
        return  refQuery;
		
	}
	
	
	/**
	 * Joins the grouped subquery to its latest audit event, then adds filters taken from the
	 * request. The device type and blocked filters, and the RBCA restriction on the subquery,
	 * apply only to DCMDeviceView and DCMDeviceByTypeView. The platform filter applies to every
	 * view.
	 */
	protected SelectQuery getBaseQuery(final ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();
        SelectQuery subQuery = getSubQuery();
        DerivedTable subQueryDtab = new DerivedTable("subQuery",subQuery);
        // The derived subquery is the FROM table, so every row starts from one grouped device
        // instance details entry.
        SelectQuery baseQuery = new SelectQueryImpl(subQueryDtab);
        Criteria joinCrit = new Criteria(Column.getColumn(subQueryDtab.getTableName(), "DEVICE_INSTANCE_DETAILS_ID"), Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID"), QueryConstants.EQUAL);
        joinCrit = joinCrit.and(new Criteria(Column.getColumn(subQueryDtab.getTableName(), "subQuery.LAST_OCCURRENCE"), Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME"), QueryConstants.EQUAL));
        baseQuery.addJoin(new Join(subQueryDtab, Table.getTable("DeviceAuditEvents"), joinCrit, Join.INNER_JOIN));
        // Resolves the blocked filter from three parameters. A blockStatus that is present and not
        // "all" wins; otherwise blockCountStatus applies; otherwise the raw isblocked value
        // stands. For example, blockStatus=0 gives "false" and blockStatus=2 gives "true". A
        // non-numeric value makes Integer.parseInt throw, which getSelectQuery catches.
        String isBlocked = request.getParameter("isblocked");
        if (request.getParameter("blockStatus") != null && ! request.getParameter("blockStatus").equalsIgnoreCase("all")) {
            isBlocked = (Integer.parseInt(request.getParameter("blockStatus")) == 0) ? "false" : "true";
        } else if (request.getParameter("blockCountStatus") != null && ! request.getParameter("blockCountStatus").equalsIgnoreCase("all")) {
            isBlocked = (Integer.parseInt(request.getParameter("blockCountStatus")) == 0) ? "false" : "true";
        }
        String deviceType = request.getParameter("deviceType");
        Criteria criteria = null;
        String platformID = request.getParameter("platform");
      
        // This view takes its device type from the dt parameter instead of deviceType.
        if (viewName.equalsIgnoreCase("DCMDeviceByTypeView")) {
            deviceType = request.getParameter("dt");
        }
     
        if (viewName.equalsIgnoreCase("DCMDeviceView") || viewName.equalsIgnoreCase("DCMDeviceByTypeView")) {
            if (deviceType != null && ! deviceType.equalsIgnoreCase("all")) {
                // DeviceInstanceDetails is joined here only when the type filter needs
                // DEVICE_TYPE_ID.
                baseQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails", new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, Join.INNER_JOIN));
                criteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL);
            }
            // Boolean.parseBoolean maps "true" in any case to EVENT_TYPE 1 and every other value
            // to 0. For example, an isblocked value of "yes" filters on EVENT_TYPE 0.
            if (isBlocked != null && !isBlocked.equalsIgnoreCase("all")) {
                if (criteria == null) {
                    criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), Integer.valueOf(Boolean.parseBoolean(isBlocked) ? 1 : 0), QueryConstants.EQUAL);
                }
                else {
                    criteria = criteria.and(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), Integer.valueOf(Boolean.parseBoolean(isBlocked) ? 1 : 0), QueryConstants.EQUAL));
                }
            }
            // Restricts the subquery in place before it runs, so counts and latest times cover
            // only the rows the RBCA restriction allows.
            getRBCAQuery(subQuery, viewCtx);
        }
        baseQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        // The query returned by the provider replaces baseQuery, so every later change applies to
        // that returned query.
        baseQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(baseQuery);
        // The criteria are set after the provider call and replace any existing criteria on the
        // query.
        if (criteria != null) {
            baseQuery.setCriteria(criteria);
        }
        // ANDs the platform filter with any existing criteria instead of replacing them, and
        // compares platformID as given.
        if(platformID != null && !platformID.equalsIgnoreCase("all")) {
            Criteria metaQueryCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, QueryConstants.EQUAL);
            baseQuery.setCriteria((baseQuery.getCriteria() != null) ? baseQuery.getCriteria().and(metaQueryCriteria) : metaQueryCriteria);
        }
        // getMetaQuery reads these columns through baseQuery by exactly these aliases, such as
        // "DeviceAuditEvents.RESOURCE_ID". Renaming an alias here breaks the outer joins and
        // selects unless it is renamed there too.
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICEAUDIT_ID", "DeviceAuditEvents.DEVICEAUDIT_ID"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID", "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "RESOURCE_ID", "DeviceAuditEvents.RESOURCE_ID"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "EVENT_TYPE", "DeviceAuditEvents.EVENT_TYPE"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICE_INSERTED_TIME", "DeviceAuditEvents.DEVICE_INSERTED_TIME"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "DEVICE_REMOVED_TIME", "DeviceAuditEvents.DEVICE_REMOVED_TIME"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "TIME_DURATION", "DeviceAuditEvents.TIME_DURATION"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "DB_UPDATED_TIME", "DeviceAuditEvents.DB_UPDATED_TIME"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "TARGET_DEVICE_NAME", "DeviceAuditEvents.TARGET_DEVICE_NAME"));
        baseQuery.addSelectColumn(new Column("DeviceAuditEvents", "TARGET_MANUFACTURER_NAME", "DeviceAuditEvents.TARGET_MANUFACTURER_NAME"));
        // The subquery's prefixed aliases are re-exposed as CONNECTED_COUNT and LAST_OCCURRENCE,
        // the names getMetaQuery selects.
        baseQuery.addSelectColumn(new Column(subQueryDtab.getTableName(), "subQuery.CONNECTED_COUNT", "CONNECTED_COUNT"));
        baseQuery.addSelectColumn(new Column(subQueryDtab.getTableName(), "subQuery.LAST_OCCURRENCE", "LAST_OCCURRENCE"));
        baseQuery.addSelectColumn(new Column("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
        baseQuery.addSelectColumn(new Column("ManagedComputer", "FRIENDLY_NAME", "ManagedComputer.FRIENDLY_NAME"));
        return baseQuery;
    }
	
	/**
	 * Builds a new grouped query on each call, so RBCA changes to one subquery never reach
	 * another. Rows are limited to computers with managed status 61 on supported platforms before
	 * grouping. The count therefore covers events on every such computer for the same instance
	 * details id.
	 */
	public SelectQuery getSubQuery() {
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
        subQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        subQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        Criteria joinCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
        joinCrit = joinCrit.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN));
        subQuery.addJoin(new Join("ManagedComputer", "Computer", joinCrit, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
        subQuery.setCriteria(criteria);
        Column column = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID");
        // COUNT of DEVICEAUDIT_ID gives the number of events per group. Its alias carries the
        // "subQuery." prefix that the callers' join conditions and selects use to reference it.
        Column countColumn = Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID").count();
        countColumn.setColumnAlias("subQuery.CONNECTED_COUNT");
        // MAX of DEVICE_INSERTED_TIME is the value the callers equate with an event's insertion
        // time to find the latest event.
        Column maxColumn = Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME").maximum();
        maxColumn.setColumnAlias("subQuery.LAST_OCCURRENCE");
        subQuery.addSelectColumn(column);
        subQuery.addSelectColumn(countColumn);
        subQuery.addSelectColumn(maxColumn);
        // Grouping only on the instance details id yields one row per device instance details
        // entry.
        List grpList = new ArrayList();
        grpList.add(column);
        GroupByClause groupBy = new GroupByClause(grpList);
        subQuery.setGroupByClause(groupBy);
        return subQuery;
    }
	
	protected SelectQuery getMetaQuery(DerivedTable baseTable){
     // uses base query as derived table to select columns
		SelectQuery metaQuery = new SelectQueryImpl(baseTable);
		// Joins use base-table columns named by their aliases, such as
		// "DeviceAuditEvents.RESOURCE_ID", because inside the derived table those aliases are the
		// column names.
		metaQuery.addJoin(new Join(baseTable, Table.getTable("Resource"), new String[] { "DeviceAuditEvents.RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		metaQuery.addJoin(new Join(baseTable, Table.getTable("DeviceInstanceDetails"), new String[] { "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID" }, new String[] { "DEVICE_INSTANCE_DETAILS_ID" }, Join.INNER_JOIN));
		metaQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceInstance", new String[] { "DEVICE_INSTANCE_ID" }, new String[] { "DEVICE_INSTANCE_ID" }, Join.INNER_JOIN));
		metaQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceTypes", new String[] { "DEVICE_TYPE_ID" }, new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));
		// These left joins keep rows that have no user link, leaving UserResource.NAME null.
		metaQuery.addJoin(new Join(baseTable, Table.getTable("DeviceAuditToUserResourceRel"), new String[] { "DeviceAuditEvents.DEVICEAUDIT_ID" }, new String[] { "DEVICEAUDIT_ID" }, Join.LEFT_JOIN));
		Table table = new Table("Resource", "UserResource");
		metaQuery.addJoin(new Join("DeviceAuditToUserResourceRel", table.getTableName(), new String[] { "USER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "DeviceAuditToUserResourceRel", "UserResource", Join.LEFT_JOIN));
		Criteria joinCrit = new Criteria(Column.getColumn("DeviceInstanceDetails", "VENDOR_ID"), Column.getColumn("DeviceProductDetails", "VENDOR_ID"), QueryConstants.EQUAL);
        joinCrit = joinCrit.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"), Column.getColumn("DeviceProductDetails", "PRODUCT_ID"), QueryConstants.EQUAL));
        SelectQuery productQuery = new SelectQueryImpl(Table.getTable("DeviceProductDetails"));
        productQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "*"));
        DerivedTable productTable = new DerivedTable("DeviceProductDetails", productQuery);
        // The product table joins on VENDOR_ID and PRODUCT_ID, the same pair used by the reference
        // query.
        metaQuery.addJoin(new Join(Table.getTable("DeviceInstanceDetails"), productTable, joinCrit, Join.INNER_JOIN));
        metaQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceVendorDetails", new String[] { "VENDOR_ID" }, new String[] { "VENDOR_ID" }, Join.INNER_JOIN));
        // Columns without an explicit alias keep the base query's alias as their name, so these
        // keep the Table.COLUMN form that the reference query also selects.
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.DEVICEAUDIT_ID"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.DEVICE_INSTANCE_DETAILS_ID"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.RESOURCE_ID"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.EVENT_TYPE"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.DEVICE_INSERTED_TIME"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.DEVICE_REMOVED_TIME"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.TIME_DURATION"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.DB_UPDATED_TIME"));
        metaQuery.addSelectColumn(new Column(table.getTableAlias(), "NAME", "UserResource.NAME"));
        metaQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID", "Resource.RESOURCE_ID"));
        metaQuery.addSelectColumn(new Column("Resource", "NAME", "Resource.NAME"));
        metaQuery.addSelectColumn(new Column("DeviceInstanceDetails", "DEVICE_TYPE_ID", "DeviceInstanceDetails.DEVICE_TYPE_ID"));
        metaQuery.addSelectColumn(new Column("DeviceInstance", "DEVICE_INSTANCE_ID", "DeviceInstance.DEVICE_INSTANCE_ID"));
        metaQuery.addSelectColumn(new Column("DeviceTypes", "CLASS_I18N", "DeviceTypes.CLASS_I18N"));
        metaQuery.addSelectColumn(new Column("DeviceProductDetails", "PRODUCT_NAME", "DeviceProductDetails.PRODUCT_NAME"));
        metaQuery.addSelectColumn(new Column("DeviceVendorDetails", "VENDOR_NAME", "DeviceVendorDetails.VENDOR_NAME"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "ManagedComputer.FRIENDLY_NAME", "ManagedComputer.FRIENDLY_NAME"));
        metaQuery.addSelectColumn(new Column("DeviceInstance", "VENDOR_HEX_ID", "DeviceInstance.VENDOR_HEX_ID"));
        metaQuery.addSelectColumn(new Column("DeviceInstance", "PRODUCT_HEX_ID", "DeviceInstance.PRODUCT_HEX_ID"));
        metaQuery.addSelectColumn(new Column("DeviceInstance", "SERIAL_NUMBER", "DeviceInstance.SERIAL_NUMBER"));
        metaQuery.addSelectColumn(new Column("DeviceInstance", "CUSTOM_DEVICE_NAME", "DeviceInstance.CUSTOM_DEVICE_NAME"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.TARGET_DEVICE_NAME"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "DeviceAuditEvents.TARGET_MANUFACTURER_NAME"));
        // Reads the aggregates under the plain names that getBaseQuery assigned.
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "CONNECTED_COUNT", "CONNECTED_COUNT"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "LAST_OCCURRENCE", "LAST_OCCURRENCE"));
        metaQuery.addSelectColumn(new Column(baseTable.getTableName(), "Computer.OS_PLATFORM", "Computer.OS_PLATFORM"));
        return metaQuery;
    }
	
	   

}
