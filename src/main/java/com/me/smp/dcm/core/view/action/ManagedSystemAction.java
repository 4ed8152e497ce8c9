/*
 * Extends a framework view action so a managed-systems list also shows per-system policy counts,
 * group counts, Device Control agent status and last contact time. The work happens in
 * setCriteria, and only when the view's unique id is ManagedSystemsView: it builds several grouped
 * subqueries, joins each to the outer query as a derived table, then ANDs request-driven filters
 * (cid, gid, platform) onto a managed-status condition. The manage and inclPolicy parameters
 * decide a HAVING filter on the associated-policy count. setSortColumn adds a last-contact-time
 * sort when the base class set no sort and the request names that column.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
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
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View action whose overrides each call the matching base-class method, and only add query parts
 * before or after that call.
 */
public class ManagedSystemAction extends DCViewRetrieverAction {

    /**
     * Shared by all instances. sourceClass is logged together with the method name so each entry
     * shows where it came from.
     */
    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = ManagedSystemAction.class.getName();

    /**
     * Passes every argument straight to the base class and returns its result unchanged.
     */
    @Override
    public String processPreRendering(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response, final String viewUrl)
            throws Exception {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * Changes the query only for the ManagedSystemsView id; for any other view it only logs and
     * returns, without calling super.setCriteria. Any exception is logged and rethrown wrapped in
     * a RuntimeException.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
        String viewName = "";

        try {
            HttpServletRequest request = viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();

            // Each of these parameters may be null or "all", and either value means no filter from
            // that parameter.
            String status = request.getParameter("manage");
            String resourceId = request.getParameter("cid");
            String policyIncl = request.getParameter("inclPolicy");
            String cgId = request.getParameter("gid");
            String platformID = request.getParameter("platform");

            // A null or non-positive login id skips all three role-based restrictions further
            // down.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

            // Base condition that every request filter below is ANDed onto. It is applied only in
            // the ManagedSystemsView branch.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);

            // An inclPolicy value other than "all" overrides whatever manage sent: "true" gives
            // status "1", and any other text, "false" included, gives status "2".
            if (policyIncl != null && !policyIncl.equalsIgnoreCase("all")) {
                // If policyIncl is true, request status 1 (with policies). If policyIncl is false, request status 2 (without policies).
                if (Boolean.parseBoolean(policyIncl)) {
                    status = "1";
                } else {
                    status = "2";
                }
            }
            // Policy count for each system
            if (viewName.equalsIgnoreCase("ManagedSystemsView")) {
                final String policyCountColAlias = "POLICY_COUNT";
                final String derivedQueryName = "PolicyCountSubQuery";
                // Counts active device policies per resource: rows where ResourcePolicy.STATUS_ID
                // is 1 and the Policy is not deleted, has STATUS 2 and has type Device.
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
                subSelectQuery.addJoin(new Join("ResourcePolicy", "ManagedComputer", new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

                subSelectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"},
                        new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                subSelectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(subSelectQuery);
                
                // Replaces any criteria on the subquery, so this runs after the security-provider
                // call on the line above.
                Criteria resourcePolicyCriteria = new Criteria(Column.getColumn("ResourcePolicy", "STATUS_ID"),  new Integer(1), QueryConstants.EQUAL);
                Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false , QueryConstants.EQUAL);
                policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), new Integer(2), QueryConstants.EQUAL));
                policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
                resourcePolicyCriteria = resourcePolicyCriteria.and(policyCriteria);
                subSelectQuery.setCriteria(resourcePolicyCriteria);
                if (loginId != null && loginId > 0) {
                    subSelectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(subSelectQuery, loginId);
                }
                final Column resIdCol = Column.getColumn("ResourcePolicy", "RESOURCE_ID");
                final Column policyIDCol = Column.getColumn("ResourcePolicy", "POLICY_ID");
                // COUNT of POLICY_ID grouped by RESOURCE_ID gives one row per resource. The outer
                // query later reads the count under the POLICY_COUNT alias.
                final Column policyCountCol = policyIDCol.count();
                subSelectQuery.addSelectColumn(resIdCol);
                subSelectQuery.addSelectColumn(policyCountCol);
                // Alias and name are both set to the alias string because the outer select
                // addresses the derived column by that name. They must stay equal to
                // policyCountColAlias.
                policyCountCol.setColumnAlias(policyCountColAlias);
                policyCountCol.setColumnName(policyCountColAlias);

                List grpList = new ArrayList();
                grpList.add(resIdCol);

                final GroupByClause groupBy = new GroupByClause(grpList);
                subSelectQuery.setGroupByClause(groupBy);
                final DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                // LEFT join, so a system with no matching policy rows still appears, with a null
                // POLICY_COUNT.
                selectQuery.addJoin(new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, policyCountColAlias, policyCountColAlias));

                // Associated policy count for each system
                final String associatedPolicyCountColAlias = "ASSOCIATED_POLICY_COUNT";
                // Unlike POLICY_COUNT, this count follows collection membership: resource, then
                // collection, then config data, then policy.
                final String associatedPolicyderivedQueryName = "AssociatedPolicyCountSubQuery";

                // Used as the join condition for Policy, not as a WHERE. A policy that fails it
                // only leaves the Policy columns null on that row and removes nothing. The
                // condition also requires the policy's PLATFORM_ID to match the computer's
                // OS_PLATFORM.
                Criteria assPolcriteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
                assPolcriteria = assPolcriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), new Integer(2), QueryConstants.EQUAL));
                assPolcriteria = assPolcriteria.and(new Criteria(Column.getColumn("CFGDataToPolicy", "POLICY_ID"), Column.getColumn("Policy", "POLICY_ID"), QueryConstants.EQUAL));
                assPolcriteria = assPolcriteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
                assPolcriteria = assPolcriteria.and(new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), Column.getColumn("Computer", "OS_PLATFORM"), QueryConstants.EQUAL));

                // Starts from Resource with an INNER join to ManagedComputer, so only managed
                // resources are counted. The collection-side joins are LEFT, so resources without
                // collections survive.
                SelectQuery associatedPolicyQuery = new SelectQueryImpl(Table.getTable("Resource"));
                associatedPolicyQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

                associatedPolicyQuery.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

                associatedPolicyQuery.addJoin(new Join("CollnToResources", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                        new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));

                associatedPolicyQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"},
                        new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));

                // This join condition keeps only computers whose OS_PLATFORM is in
                // DCP_SUPPORTED_PLATFORM. Because the join is INNER, resources on other platforms
                // drop out of this subquery entirely.
                Criteria platformCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
                platformCriteria = platformCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN));
                
                associatedPolicyQuery.addJoin(new Join("ManagedComputer", "Computer", platformCriteria, Join.INNER_JOIN));
                associatedPolicyQuery.addJoin(new Join("CFGDataToPolicy", "Policy", assPolcriteria, Join.LEFT_JOIN));
                associatedPolicyQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"},
                        new String[]{"POLICY_ID"}, Join.LEFT_JOIN));

                if (loginId != null && loginId > 0) {
                    associatedPolicyQuery = RBCAQueryProvider.getRBCAQueryUsingCG(associatedPolicyQuery, loginId);
                }
                associatedPolicyQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(associatedPolicyQuery);
                
                Column resourceCol = Column.getColumn("Resource", "RESOURCE_ID");
                Column policyCol = Column.getColumn("Policy", "POLICY_ID");
                // Distinct count of POLICY_ID, so a policy reached through several collections
                // counts once. Rows with a null policy from the LEFT joins add nothing, which
                // gives 0 for a system with no policy.
                Column policyCntCol = policyCol.distinct().count();

                associatedPolicyQuery.addSelectColumn(resourceCol);
                associatedPolicyQuery.addSelectColumn(policyCntCol);

                policyCntCol.setColumnAlias(associatedPolicyCountColAlias);
                policyCntCol.setColumnName((associatedPolicyCountColAlias));

                // Becomes the HAVING condition of the group-by. It stays null, meaning no HAVING,
                // when status is null or "all", or is neither 1 nor 2.
                Criteria associatedPolicyCountCriteria = null;
                if ((status != null) && !status.equalsIgnoreCase("all")) {
                    // Example: inclPolicy=true sets status "1", giving HAVING count > 0, so only
                    // systems with at least one associated policy remain. A non-numeric status
                    // makes parseInt throw, which reaches the catch below.
                    if (Integer.parseInt(status) == 1) {
                        associatedPolicyCountCriteria = new Criteria(policyCntCol, 0, QueryConstants.GREATER_THAN);
                    } else if (Integer.parseInt(status) == 2) {
                        associatedPolicyCountCriteria = new Criteria(policyCntCol, 0, QueryConstants.LESS_EQUAL);
                    }
                }
                List assPolicyList = new ArrayList();
                assPolicyList.add(resourceCol);

                final GroupByClause groupByRes = new GroupByClause(assPolicyList, associatedPolicyCountCriteria);
                associatedPolicyQuery.setGroupByClause(groupByRes);
                final DerivedTable devicePolicyDerivedTable = new DerivedTable(associatedPolicyderivedQueryName, associatedPolicyQuery);
                // INNER join, unlike the other derived tables. Any resource the HAVING filter or
                // the platform restriction removes from the subquery is removed from the whole
                // view.
                selectQuery.addJoin(new Join(Table.getTable("Resource"), devicePolicyDerivedTable, new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(associatedPolicyderivedQueryName, associatedPolicyCountColAlias, associatedPolicyCountColAlias));

                // Group count for each system
                final String groupCountColAlias = "GROUP_COUNT";
                // Counts, for each member resource of a collection, the custom groups linked to it
                // through filters and collections whose config data has CONFIG_ID equal to
                // DCMConstants.CONFIG_DCM.
                final String derivedGroupQueryName = "GroupCountSubQuery";
                SelectQuery subGrpSelectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
                subGrpSelectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"},
                        new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));

                subGrpSelectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"},
                        new String[]{"FILTER_ID"}, Join.INNER_JOIN));

                subGrpSelectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                        new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));

                subGrpSelectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},
                        new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

                subGrpSelectQuery.addJoin(new Join("CfgDataToCollection", "CollnToResources", new String[]{"COLLECTION_ID"},
                        new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));

                // Uses getRBCGQueryUsingCG, not the getRBCAQueryUsingCG used by the two policy
                // subqueries.
                if (loginId != null && loginId > 0) {
                    subGrpSelectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(subGrpSelectQuery, loginId);
                }
                // setCriteria replaces the subquery's criteria, so the config-id filter is the
                // WHERE this subquery ends up with.
                Criteria criteria1 = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), DCMConstants.CONFIG_DCM, QueryConstants.EQUAL);

                subGrpSelectQuery.setCriteria(criteria1);
                final Column memberResIdCol = Column.getColumn("CollnToResources", "RESOURCE_ID");
                final Column grpResIdCol = Column.getColumn("CustomGroup", "RESOURCE_ID");
                // Groups by the member's RESOURCE_ID, so GROUP_COUNT is the number of group rows
                // reached per system. The LEFT join below leaves it null for systems in no such
                // group.
                final Column grpResCountCol = grpResIdCol.count();
                subGrpSelectQuery.addSelectColumn(memberResIdCol);
                subGrpSelectQuery.addSelectColumn(grpResCountCol);
                grpResCountCol.setColumnAlias(groupCountColAlias);
                grpResCountCol.setColumnName(groupCountColAlias);

                List groupList = new ArrayList();
                groupList.add(memberResIdCol);

                final GroupByClause groupByClause = new GroupByClause(groupList);
                subGrpSelectQuery.setGroupByClause(groupByClause);
                final DerivedTable grpDerivedTable = new DerivedTable(derivedGroupQueryName, subGrpSelectQuery);
                selectQuery.addJoin(new Join(Table.getTable("Resource"), grpDerivedTable, new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedGroupQueryName, groupCountColAlias, groupCountColAlias));

                // Status, remarks and agent version of the agent add-on named DeviceControl, read
                // per resource without grouping.
                final String uesStatusAlias = "UES_STATUS";
                final String uesRemarksAlias = "UES_REMARKS";
                final String uesVersionAlias = "UES_VERSION";
                final String uesDerivedQueryName = "uesComponentSubQuery";
                SelectQuery uesSelectQuery = new SelectQueryImpl(Table.getTable("UESAgentStatusToResource"));
                uesSelectQuery.addJoin(new Join("UESAgentStatusToResource", "AddOns", new String[]{"ADD_ON_ID"},
                        new String[]{"ADD_ON_ID"}, Join.INNER_JOIN));
                Criteria addonCriteria = new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "DeviceControl", QueryConstants.EQUAL);
                uesSelectQuery.setCriteria(addonCriteria);
                final Column uesResIdCol = Column.getColumn("UESAgentStatusToResource", "RESOURCE_ID");
                uesSelectQuery.addSelectColumn(uesResIdCol);
                final Column uesStatusCol = new Column("UESAgentStatusToResource", "STATUS");
                uesSelectQuery.addSelectColumn(uesStatusCol);
                uesStatusCol.setColumnAlias(uesStatusAlias);
                final Column uesRemarksCol = new Column("UESAgentStatusToResource", "REMARKS");
                uesSelectQuery.addSelectColumn(uesRemarksCol);
                uesRemarksCol.setColumnAlias(uesRemarksAlias);

                final Column uesVersionCol = new Column("UESAgentStatusToResource", "AGENT_VERSION");
                uesSelectQuery.addSelectColumn(uesVersionCol);
                uesVersionCol.setColumnAlias(uesVersionAlias);
                final DerivedTable uesDerivedTable = new DerivedTable(uesDerivedQueryName, uesSelectQuery);
                // Joined from ManagedComputer, not Resource, and LEFT, so systems without a
                // DeviceControl add-on row show null UES columns.
                selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), uesDerivedTable, new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(uesDerivedQueryName, uesStatusAlias, uesStatusAlias));
                selectQuery.addSelectColumn(Column.getColumn(uesDerivedQueryName, uesRemarksAlias, uesRemarksAlias));
                selectQuery.addSelectColumn(Column.getColumn(uesDerivedQueryName, uesVersionAlias, uesVersionAlias));

                // Adds the last contact time. setSortColumn sorts by this same AgentContact
                // column.
                selectQuery.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

                selectQuery.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME", "LAST_CONTACT_TIME"));

                // A gid other than "all" is parsed as a long, which throws on non-numeric input,
                // and becomes an IN list of that group's resource ids from DCMDataProvider.
                if (cgId != null && !cgId.equalsIgnoreCase("all")) {
                    DCMDataProvider dataProvider = new DCMDataProvider();
                    List<Long> resourceIds = dataProvider.getResourcesInCG(Long.parseLong(cgId));
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds.toArray(),
                                QueryConstants.IN));
                    }
                }
                // Compares RESOURCE_ID with the cid string exactly as sent, ANDed with the group
                // filter when both are present.
                if (resourceId != null && !resourceId.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
                    }

                }
                // The returned query replaces selectQuery, so the criteria, sort and columns after
                // this line go onto the returned object.
                selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);

                // Filters on Computer.OS_PLATFORM with the platform value as sent. The same column
                // is added to the select under the alias Computer.OS_PLATFORM further down.
                if ((platformID != null) && (!platformID.equalsIgnoreCase("all"))) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
                                platformID, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
                                platformID, QueryConstants.EQUAL));
                    }
                }
                
                // When the query has no sort yet, a sort on Resource.NAME with the ascending flag
                // false is added.
                List sortColumns = selectQuery.getSortColumns();

                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("Resource","NAME",false));
                    logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
                }

                // Sets the finished AND chain as the outer WHERE. It is set on the query before
                // super.setCriteria runs on it.
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
                // The base class gets the query only after all joins, columns and criteria above
                // are in place.
                super.setCriteria(selectQuery, viewCtx);
                RelationalAPI.getInstance().getSelectSQL(selectQuery);
                logger.log(Level.INFO, "Finished {0} : {1} :: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }
        } catch (Exception ex) {
            // Exceptions are logged and rethrown, so the view does not run with the joins and
            // columns added before the failure but without its criteria.
            logger.log(Level.SEVERE, "{0} : {1}::  viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
            throw new RuntimeException(ex);
        }

    }

    /**
     * Lets the base class set its sort first, and adds a sort only when that leaves the query with
     * none.
     */
    @Override
    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
        super.setSortColumn(query, viewCtx);

        List<SortColumn> sortCols = query.getSortColumns();
        HttpServletRequest request = viewCtx.getRequest();
        SortColumn sortColumn = null;
        // With no sort from the base class, the request's _SB names the column and _SO gives the
        // direction.
        if (sortCols.isEmpty()) {

            String sortOrder = request.getParameter("_SO");
            String columnName = request.getParameter("_SB");
            // Only an exact "A" in _SO gives ascending. A missing or any other value gives
            // descending.
            Boolean isAsc = false;
            if ((sortOrder != null) && sortOrder.equals("A")) {
                isAsc = true;
            }

            // LAST_CONTACT_TIME, matched ignoring case, is the only column name handled here. Any
            // other _SB value, or none, adds no sort.
            if (columnName != null) {
                if (columnName.equalsIgnoreCase("LAST_CONTACT_TIME")) {
                    sortColumn = new SortColumn(
                            Column.getColumn("AgentContact", "LAST_CONTACT_TIME"),
                            isAsc);
                }
                if (sortColumn != null) {
                    query.addSortColumn(sortColumn);
                }
            }
        }
    }
}
