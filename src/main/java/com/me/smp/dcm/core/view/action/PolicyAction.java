/*
 * Narrows the policy and temporary-access list views by request parameters before the framework
 * runs their query. setCriteria builds the filter criteria and picks the status rule by view name.
 * For TemporaryAccessPolicyListView it also left-joins a per-policy device-count subquery. Every
 * list view gets a newest-modified-first sort when none is set, and export requests are written to
 * the event and security logs. setSortColumn turns a DEVICE_COUNT sort request into the column of
 * that subquery, so that sort only resolves on a query that carries the join.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

/**
 * Holds no per-request state; the request, view name and query all come from the arguments of each
 * call.
 */
public class PolicyAction extends DCViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");
    /**
     * Passed as the first argument of every log message so entries can be traced to this class.
     */
    private static String sourceClass = PolicyAction.class.getName();

    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        // Delegates unchanged to the inherited pre-rendering.
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * All request filters are AND-ed into one criteria, and a parameter that is absent or "all"
     * adds no condition. Views other than the four named ones pass through unchanged. Any
     * exception, including a non-numeric status, is logged and rethrown, so the view does not run
     * without these filters.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});

        // Starts empty so the catch block can still log a view name if reading the context fails
        // first.
        String viewName = "";

        try {

            HttpServletRequest request = viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();

            // Exports are written to both the event log and the security log. PolicyListView and
            // PolicyListTrashView pick the device-policy event; every other view picks the temporary-access one.
            if ((request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true"))) {

                // When no login name is available, a fixed placeholder name is passed to the event
                // log instead.
                String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                DCEventLogUtil.getInstance().addEvent((viewName.equalsIgnoreCase("PolicyListView") || viewName.equalsIgnoreCase("PolicyListTrashView")) ? 15402 : 15403, loginUser != null ? loginUser : "\u00c3\u009cnknown", null, (viewName.equalsIgnoreCase("PolicyListView") || viewName.equalsIgnoreCase("PolicyListTrashView")) ? "smp.dcm.event.DEVICE_POLICY_EXPORT" : "smp.dcm.event.TEMPORARY_ACCESS_EXPORT", null, true);
                SecurityOneLineLogger.log("Device Control", (viewName.equalsIgnoreCase("PolicyListView") || viewName.equalsIgnoreCase("PolicyListTrashView")) ? "DEVICE_POLICY_EXPORT" : "TEMPORARY_ACCESS_EXPORT", new JSONObject(), Level.INFO);
            }

            ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

            String computer = request.getParameter("computer");
            String user = request.getParameter("user");
            String muser = request.getParameter("muser");
            // The two temporary-access views read status from taStatus and the other views read it
            // from dcmPolicyStatus; either holds a number or "all".
            String status = (viewName.equalsIgnoreCase("TemporaryAccessPolicyListView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyTrashListView")) ? request.getParameter("taStatus") : request.getParameter("dcmPolicyStatus");
            String policyType = request.getParameter("ptype");

            String isDeleted = request.getParameter("delFlag");

            String platformID = request.getParameter("platform");

            Criteria criteria = null;

            if (viewName.equalsIgnoreCase("PolicyListView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyListView") || viewName.equalsIgnoreCase("PolicyListTrashView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyTrashListView")) {

                if (status != null && !status.equalsIgnoreCase("all")) {

                    // Worked cases: status 0 on TemporaryAccessPolicyListView adds TA_TYPE != 4
                    // and then STATUS = 0. Status 4 on any of the views adds TA_TYPE = 4 and
                    // rewrites status to "0", so the shared condition becomes STATUS = 0. Any
                    // other number n, including 0 on the other views, adds only STATUS = n.
                    if (Integer.parseInt(status) == 0 && viewName.equalsIgnoreCase("TemporaryAccessPolicyListView")) {
                        if (criteria == null) {
                            criteria = new Criteria(Column.getColumn("TemporaryAccess", "TA_TYPE"), 4, SelectQuery.NOT_EQUAL);
                        } else {
                            criteria = criteria.and(new Criteria(Column.getColumn("TemporaryAccess", "TA_TYPE"), 4, SelectQuery.NOT_EQUAL));
                        }
                    } else if (Integer.parseInt(status) == 4) {

                        if (criteria == null) {
                            criteria = new Criteria(Column.getColumn("TemporaryAccess", "TA_TYPE"), status, SelectQuery.EQUAL);
                        } else {
                            criteria = criteria.and(new Criteria(Column.getColumn("TemporaryAccess", "TA_TYPE"), status, SelectQuery.EQUAL));
                        }
                        // Rewriting status here makes the shared STATUS condition below filter on
                        // 0 rather than 4.
                        status = "0";
                    }

                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("Policy", "STATUS"), status, SelectQuery.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), status, SelectQuery.EQUAL));
                    }
                }

                if (policyType != null && !policyType.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, SelectQuery.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, SelectQuery.EQUAL));
                    }
                }

                if (isDeleted != null && !isDeleted.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        // Boolean.parseBoolean yields true only for "true" in any case, so a value
                        // such as "yes" filters on IS_DELETED = false.
                        criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.parseBoolean(isDeleted), SelectQuery.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.parseBoolean(isDeleted), SelectQuery.EQUAL));
                    }
                }

                //Users filter
                if (user != null && !user.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        // The user parameter is compared as given against CREATED_BY, with no
                        // lookup or normalisation.
                        criteria = new Criteria(Column.getColumn("Policy", "CREATED_BY"), user, SelectQuery.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "CREATED_BY"), user, SelectQuery.EQUAL));
                    }
                }

                //Last modified users filter
                if (muser != null && !muser.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        // muser is compared as given against MODIFIED_BY.
                        criteria = new Criteria(Column.getColumn("Policy", "MODIFIED_BY"), muser, SelectQuery.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "MODIFIED_BY"), muser, SelectQuery.EQUAL));
                    }
                }     
                if (platformID != null && !platformID.equalsIgnoreCase("all")) {
                    if(criteria == null) {
                        criteria = new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), platformID, SelectQuery.EQUAL);
                    }
                    else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), platformID, SelectQuery.EQUAL));
                    }
                }

                // The computer filter and the device-count join apply only to the active
                // temporary-access list, not to its trash view.
                if (viewName.equalsIgnoreCase("TemporaryAccessPolicyListView")) {

                    if (computer != null && !computer.equalsIgnoreCase("all")) {
                        if (criteria == null) {
                            // RESOURCE_ID of TempAccessToResource is available because that table
                            // is joined to ManagedComputer further down for both temporary-access
                            // views.
                            criteria = new Criteria(Column.getColumn("TempAccessToResource", "RESOURCE_ID"), computer, SelectQuery.EQUAL);
                        } else {
                            criteria = criteria.and(new Criteria(Column.getColumn("TempAccessToResource", "RESOURCE_ID"), computer, SelectQuery.EQUAL));
                        }
                    }
                    
                    // Add the join to sort on DeviceCount Column.

                    String deviceCountColAlias = "DEVICE_COUNT";
                    String derivedQueryName = "DeviceCountSubQuery";

                    // Counts WhitelistToDevice rows per policy through PolicyToWhitelistRel. For
                    // example, a policy whose whitelists map three device instance rows gets
                    // DEVICE_COUNT 3.
                    SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("WhitelistToDevice"));
                    subSelectQuery.addJoin(new Join("WhitelistToDevice", "PolicyToWhitelistRel", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));

                    Column wlIdCol = Column.getColumn("PolicyToWhitelistRel", "POLICY_ID");
                    Column deviceIDCol = Column.getColumn("WhitelistToDevice", "DEVICE_INSTANCE_ID");
                    Column deviceCountCol = deviceIDCol.count();

                    subSelectQuery.addSelectColumn(wlIdCol);
                    subSelectQuery.addSelectColumn(deviceCountCol);
                    // Alias and name are both set to DEVICE_COUNT, so the outer select and
                    // setSortColumn can address the column as DeviceCountSubQuery.DEVICE_COUNT.
                    deviceCountCol.setColumnAlias(deviceCountColAlias);
                    deviceCountCol.setColumnName(deviceCountColAlias);

                    // group by functionality
                    List grpList = new ArrayList();
                    grpList.add(wlIdCol);
                    GroupByClause groupBy = new GroupByClause(grpList);
                    subSelectQuery.setGroupByClause(groupBy);

                    // creating the Derived Table
                    DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                    // A left join keeps policies that have no device rows; for them DEVICE_COUNT
                    // is null instead of the policy being dropped.
                    selectQuery.addJoin(new Join(Table.getTable("Policy"), deviceDerivedTable, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));

                    selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, deviceCountColAlias, deviceCountColAlias));

                }
                // The default sort is added only when nothing has set a sort yet. false means
                // descending, matching the ascending flag used in setSortColumn.
                List sortColumns = selectQuery.getSortColumns();
                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("Policy", "MODIFIED_TIME", false));
                    logger.log(Level.INFO, "{0} : {1}::SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
                }

                if (viewName.equalsIgnoreCase("TemporaryAccessPolicyListView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyTrashListView")) {
                    // The inner join keeps only rows whose resource is in ManagedComputer.
                    // selectQuery is then replaced by the query the provider returns, so the
                    // criteria and super.setCriteria below act on that returned object.
                    selectQuery.addJoin(new Join("TempAccessToResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
                }

                // criteria is still null here when no filter parameter applied, and it is passed
                // on as null.
                selectQuery.setCriteria(criteria);
                RelationalAPI.getInstance().getSelectSQL(selectQuery);
                logger.log(Level.INFO, "Finished {0} : {1}:: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1}::  viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
            throw new RuntimeException(ex);
        }

        // Runs for every view, including those outside the four named ones, after this method's
        // own filtering.
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * The inherited logic sets the sort first; only when it leaves no sort column does a request
     * with _SB=DEVICE_COUNT add one. _SO equal to "A" gives ascending, while any other value or no
     * value gives descending. Other column names add nothing here.
     */
    @Override
    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {

        super.setSortColumn(query, viewCtx);

        List<SortColumn> sortCols = query.getSortColumns();

        HttpServletRequest request = viewCtx.getRequest();

        SortColumn sortColumn = null;

        if (sortCols.isEmpty()) {
            String sortOrder = request.getParameter("_SO");
            String columnName = request.getParameter("_SB");

            Boolean isAsc = false;
            if (sortOrder!=null && sortOrder.equals("A")) {
                isAsc = true;
            }

            if (columnName != null) {

                if (columnName.equalsIgnoreCase("DEVICE_COUNT")) {
                    // This refers to the derived table that setCriteria joins only for
                    // TemporaryAccessPolicyListView.
                    sortColumn = new SortColumn(Column.getColumn("DeviceCountSubQuery", "DEVICE_COUNT"), isAsc);
                }
                if (sortColumn != null) {
                    query.addSortColumn(sortColumn);
                }
            }
        }
    }

}
