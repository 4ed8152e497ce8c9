/*
 * Builds the list query for a view of device policies tied to one custom group, named by the
 * request's customGroupId parameter. setCriteria keeps active, undeleted Device policies linked to
 * that group. It then left-joins two subqueries, each grouped by POLICY_ID: one counts resources
 * reached through the policy's config data, collections and the group's filters; the other counts
 * ResourcePolicy rows with STATUS_ID 1 for that group. Both subqueries are narrowed to
 * security-managed computers, and the outer query is made distinct and scoped to the logged-in
 * user's groups before the parent's setCriteria runs.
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
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DCMCGPolicySummaryAction extends DCViewRetrieverAction{
    
    /**
     * Fully qualified class name, used as the first argument of every log message here.
     */
    private static String sourceClass = DCMCGPolicySummaryAction.class.getName();
    private static Logger logger = Logger.getLogger("WebClientLogger");
    
    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception
	{
        // Only delegates to the parent; all query shaping for this view happens in setCriteria.
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }
    
    /**
     * This method is used get and set the additional relation parameters to
     * fetch columns in {@link DCMCGPolicySummaryAction} view.
     *
     * @param selectQuery : SelectQuery object of the view.
     * @param viewCtx : View Context
     */
    @Override
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass,sourceMethod});
        String viewName = "";
        Criteria policyCriteria = null;
        try {
            viewName = viewCtx.getUniqueId();
            logger.info(sourceClass+" : "+sourceMethod+":: "+"Entered for the viewName: "+viewName);         
            // The same group id filters the outer query and both subqueries, so all counts refer
            // to one group.
            String cgId = viewCtx.getRequest().getParameter("customGroupId");
            // policyCriteria is reused twice: as the outer query's criteria and inside the
            // device-count subquery. Its FilterToCustomGroupRel term is satisfied there by that
            // subquery's own joins.
            policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL);
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));

            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
            Column policyCol = new Column("Policy", "POLICY_ID");
            String deviceCountQuery = "DeviceCountSubQuery";
            String columnAlias = "DEVICE_COUNT";
            // Counts rows joined along Policy, CFGDataToPolicy, CfgDataToCollection,
            // FilterToCollection and CollnToResources per policy. COUNT is over joined rows, so a
            // resource reached through two collections adds two.
            SelectQuery deviceCountSubQuery = new SelectQueryImpl(Table.getTable("Policy"));
            Column countColumn = new Column("CollnToResources", "RESOURCE_ID").count();
            countColumn.setColumnAlias(columnAlias);
            deviceCountSubQuery.addSelectColumn(countColumn);
            deviceCountSubQuery.addSelectColumn(policyCol);
            deviceCountSubQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("FilterToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The provider returns a query that is reassigned here, so its extra restrictions are
            // the ones that get grouped and joined below.
            deviceCountSubQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(deviceCountSubQuery, SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM);
            Criteria criteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL);
            criteria = criteria.and(policyCriteria);
            deviceCountSubQuery.setCriteria(criteria);
            List<Column> subQueryCols = new ArrayList<Column>();
            subQueryCols.add(policyCol);
            // Grouping on POLICY_ID alone yields one row per policy, which keeps the outer join
            // from multiplying policy rows.
            GroupByClause groupClause = new GroupByClause(subQueryCols);
            deviceCountSubQuery.setGroupByClause(groupClause);
            DerivedTable grpDerivedTable = new DerivedTable(deviceCountQuery, deviceCountSubQuery);
            // A left join keeps policies that match no devices; for them DEVICE_COUNT comes back
            // null rather than dropping the row.
            selectQuery.addJoin(new Join(Table.getTable("Policy"), grpDerivedTable, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
            // The count is read from the derived table by its alias, so the alias here must match
            // the one set on countColumn.
            selectQuery.addSelectColumn(Column.getColumn(deviceCountQuery, columnAlias, columnAlias));

            //applied device subquery
            String columnName = "APPLIED_COUNT";
            String deviceAppliedCountQuery = "DeviceAppliedCountQuery";
            SelectQuery appliedDeviceQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
            Column appliedCountColumn = new Column("ResourcePolicy", "RESOURCE_ID").count();
            appliedCountColumn.setColumnAlias(columnName);
            appliedDeviceQuery.addSelectColumn(appliedCountColumn);
            Column resPolicyCol = new Column("ResourcePolicy", "POLICY_ID");
            appliedDeviceQuery.addSelectColumn(resPolicyCol);
            // Ties FilterToCollection to both the config data's collection and the resource's
            // collection. A resource is therefore counted only when it belongs to the same
            // collection the policy's config data targets, not merely to any collection of the
            // group.
            Criteria joinCriteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), Column.getColumn("FilterToCollection", "COLLECTION_ID"), QueryConstants.EQUAL);
            joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), Column.getColumn("CollnToResources", "COLLECTION_ID"), QueryConstants.EQUAL));
            // ResourcePolicy is joined on RESOURCE_ID to collection members, so only resources
            // that are still members are counted.
            appliedDeviceQuery.addJoin(new Join("ResourcePolicy", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("ResourcePolicy","Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("CfgDataToCollection", "FilterToCollection", joinCriteria, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            // CustomGroup is joined so the group filter below can be applied through
            // CustomGroup.RESOURCE_ID.
            appliedDeviceQuery.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            appliedDeviceQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(appliedDeviceQuery, SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM);
            // Only ResourcePolicy rows whose STATUS_ID equals 1 count toward APPLIED_COUNT.
            Criteria statusCriteria = new Criteria(Column.getColumn("ResourcePolicy", "STATUS_ID"), 1, QueryConstants.EQUAL);
            statusCriteria = statusCriteria.and(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), cgId, QueryConstants.EQUAL));
            appliedDeviceQuery.setCriteria(statusCriteria);
            List<Column> groupByCols = new ArrayList<Column>();
            groupByCols.add(resPolicyCol);
            GroupByClause groupByClause = new GroupByClause(groupByCols);
            // Grouped by ResourcePolicy.POLICY_ID so each policy gets a single APPLIED_COUNT row
            // to join against.
            appliedDeviceQuery.setGroupByClause(groupByClause);
            DerivedTable derivedTable = new DerivedTable(deviceAppliedCountQuery, appliedDeviceQuery);
            // policyCol.getColumnName() gives POLICY_ID, the name of the column selected from
            // ResourcePolicy. The left join keeps policies with no applied rows, whose
            // APPLIED_COUNT is null.
            selectQuery.addJoin(new Join(Table.getTable("Policy"), derivedTable, new String[]{"POLICY_ID"}, new String[]{policyCol.getColumnName()}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(deviceAppliedCountQuery, columnName, columnName));
            // The outer query's criteria are set only after both derived tables are joined, using
            // the same policy filter as the count subquery.
            selectQuery.setCriteria(policyCriteria);
            // Distinct collapses duplicate policy rows that the group and filter joins can
            // produce.
            selectQuery.setDistinct(true);
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // The returned query is reassigned, so the parent call below receives the user-scoped
            // version.
            selectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, loginId);
            logger.log(Level.INFO, "Finished {0} : {1} :: for the viewName: {2}", new Object[]{sourceClass,sourceMethod,viewName});
        } catch (Exception e) {
            // Any failure is logged and not rethrown. The query keeps whatever joins and columns
            // were added before the failure.
            logger.log(Level.SEVERE, "{0} : {1}::  " + "viewName {2} Exception {3}", new Object[]{sourceClass,sourceMethod,viewName,e});
        }
        // Runs on both the success and the failure path, with the query as it stands at that
        // point.
        super.setCriteria(selectQuery, viewCtx);
    }
}
