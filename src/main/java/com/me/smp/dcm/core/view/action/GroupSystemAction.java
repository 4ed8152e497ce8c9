/*
 * Builds the query for the "GroupSystemSummaryView" list, where each custom group carries a count
 * of device policies and a count of managed systems. setCriteria adds the join chain, the access
 * filters, two grouped sub-queries joined in as derived tables, and a config-id criterion, then
 * hands the query to the parent. Any other view reaches the parent unchanged. setSortColumn maps
 * the "_SB"/"_SO" request parameters onto the derived tables' count columns when the parent left
 * no sort column. Because of that mapping, the derived-table names and count aliases must stay the
 * same in both methods.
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
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;
import com.me.smp.dcm.core.constant.DCMConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GroupSystemAction extends DCViewRetrieverAction {

    private static String sourceClass = GroupSystemAction.class.getName();
    private static Logger logger = Logger.getLogger("WebClientLogger");

    /**
     * Delegates unchanged to the parent, because this view needs no pre-rendering work of its own.
     */
    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * Builds the summary query: each custom group with its count of device policies and its count
     * of systems. Any exception is logged and rethrown, so the view does not run on a partly
     * built query.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
        String viewName = "";
        try {
            viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();
            // "cid" is optional and may be null, which skips the per-computer restriction further
            // down.
            String computerID = viewCtx.getRequest().getParameter("cid");
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Criteria policyCriteria = null;
            // filtering only active policies which are not deleted
            policyCriteria = new Criteria(Column.getColumn("Policy", "STATUS"), new Integer(2), QueryConstants.EQUAL);
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));
            // filter for device policies
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
            // Only the summary view is rewritten here, and the match ignores case; every other
            // view id goes straight to super.setCriteria with the query untouched.
            if (viewName.equalsIgnoreCase("GroupSystemSummaryView")) {
                //Grouping column aliases
                String policyCountColAlias = "policy_count";
                String systemCountColAlias = "system_count";
                // The chain runs custom group, filter, collection, config data and the resources
                // of each collection. Every join is inner, so a group shows up only if at least
                // one filter leads to a collection that has both config data and resources.
                selectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("CfgDataToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                if (loginId != null && loginId > 0) {
                    //Setting rbcg filter
                    selectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, loginId);
                }
                // A non-numeric "cid" makes parseLong throw; the catch below logs that and
                // rethrows it. A value of 0 or below skips the restriction, as a missing one does.
                if (computerID != null && Long.parseLong(computerID) > 0) {
                    //Restrict to the requested computer
                    Criteria joinCrit = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), Column.getColumn("ManagedComputer", "RESOURCE_ID"), QueryConstants.EQUAL);
                    joinCrit = joinCrit.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), computerID, QueryConstants.EQUAL));
                    selectQuery.addJoin(new Join("CollnToResources", "ManagedComputer", joinCrit, Join.INNER_JOIN));
                    selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
                }
                //Grouping BY PolicyCount
                String policyDerivedQueryName = "PolicyCountSubQuery";
                // This sub-query follows the same filter and collection path down to Policy and
                // keeps only the rows that pass policyCriteria. Its result is one row per group id
                // holding the number of matching policy rows.
                SelectQuery policySelectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
                policySelectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                policySelectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                policySelectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                policySelectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                policySelectQuery.setCriteria(policyCriteria);
                //Column
                Column cgIDCol = Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID");
                policySelectQuery.addSelectColumn(cgIDCol);
                Column policyIDCol = Column.getColumn("Policy", "POLICY_ID");
                Column policyCountCol = policyIDCol.count();
                policyCountCol.setColumnAlias(policyCountColAlias);
                // The name is set to the alias as well, so the outer query can refer to the count
                // as PolicyCountSubQuery.policy_count, the same column that setSortColumn sorts
                // on.
                policyCountCol.setColumnName(policyCountColAlias);
                policySelectQuery.addSelectColumn(policyCountCol);
                //Group
                List policyGrpList = new ArrayList();
                policyGrpList.add(cgIDCol);
                // Grouping only by the group id yields one row per group, which the outer query
                // joins on CustomGroup.RESOURCE_ID. The join is a left join, so a group with no
                // matching policy keeps its row and gets a null policy count.
                GroupByClause groupBy = new GroupByClause(policyGrpList);
                policySelectQuery.setGroupByClause(groupBy);
                //DerivedQuery
                DerivedTable policyDerivedTable = new DerivedTable(policyDerivedQueryName, policySelectQuery);
                //Join
                selectQuery.addJoin(new Join(Table.getTable("CustomGroup"), policyDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));
                //Select column
                selectQuery.addSelectColumn(Column.getColumn(policyDerivedQueryName, policyCountColAlias, policyCountColAlias));
                //Grouping By DeviceCount
                String derivedQueryName = "SystemCountSubQuery";
                // This sub-query counts, per group, the joined rows that reach a ManagedComputer
                // with MANAGED_STATUS 61 under config CONFIG_DCM. Unlike the policy table, it is
                // inner-joined below, so a group with no such computer drops out of the list.
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
                subSelectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("CfgDataToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("CollnToResources", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                subSelectQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object) 61, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), (Object) DCMConstants.CONFIG_DCM, QueryConstants.EQUAL)));
                //Rbcg check
                subSelectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(subSelectQuery, loginId);
                // The sub-query is a separate query, so it gets the access and managed-computer
                // filters itself; the filters on the outer query do not reach it.
                subSelectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(subSelectQuery);
                //Resource Id Column
                Column resIdCol = Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID");
                // A fresh column object is used for the aggregate, which keeps resIdCol free to
                // serve as the plain select and group-by column.
                Column sysCountCol = Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID").count();
                sysCountCol.setColumnAlias(systemCountColAlias);
                sysCountCol.setColumnName(systemCountColAlias);
                subSelectQuery.addSelectColumn(resIdCol);
                subSelectQuery.addSelectColumn(sysCountCol);
                //Group
                List grpList = new ArrayList();
                grpList.add(resIdCol);
                GroupByClause subGroupBy = new GroupByClause(grpList);
                subSelectQuery.setGroupByClause(subGroupBy);
                //DerivedQuery
                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                //Join
                selectQuery.addJoin(new Join(Table.getTable("CustomGroup"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
                //Select column
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, systemCountColAlias, systemCountColAlias));
                // Without a sort column the parent gets a stable default order,
                // Resource.RESOURCE_ID with the ascending flag false. The same flag is false when
                // setSortColumn sees any "_SO" other than "A".
                List sortColumns = selectQuery.getSortColumns();
                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("Resource", "RESOURCE_ID", false));
                    logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
                }
                // The outer joins produce one row per group for each pairing of collection and
                // resource, and distinct folds these repeats back into one row per group.
                selectQuery.setDistinct(true);
                //Rbcg filter
                selectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, loginId);
                //Config id check
                Criteria criteria = selectQuery.getCriteria();
                // The config-id filter is ANDed onto whatever criterion the access filtering left
                // in place. Only when there is none does it become the sole criterion.
                if (criteria != null) {
                    selectQuery.setCriteria(criteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), (Object) DCMConstants.CONFIG_DCM, QueryConstants.EQUAL)));
                } else {
                    selectQuery.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), (Object) DCMConstants.CONFIG_DCM, QueryConstants.EQUAL));
                }
                RelationalAPI.getInstance().getSelectSQL(selectQuery);
                logger.log(Level.INFO, "Finished {0} : {1} :: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: viewName {2} :: Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
            // Wrapping the exception also stops super.setCriteria from running on a half-built
            // query.
            throw new RuntimeException(ex);
        }
        // Runs for every view, and for the summary view only after all of the changes above.
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * The parent runs first. The request parameters are read only if it left the sort list empty.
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
            // Only the exact value "A" gives ascending order; a missing or other "_SO" sorts
            // descending.
            if (sortOrder != null && sortOrder.equals("A")) {
                isAsc = true;
            }
            // "_SB" is matched to the two count aliases, ignoring case. For example,
            // _SB=system_count&_SO=A sorts ascending on SystemCountSubQuery.system_count. Any
            // other column name adds nothing here.
            if (columnName != null) {
                if (columnName.equalsIgnoreCase("policy_count")) {
                    sortColumn = new SortColumn(Column.getColumn("PolicyCountSubQuery", "policy_count"), isAsc);
                } else if (columnName.equalsIgnoreCase("system_count")) {
                    sortColumn = new SortColumn(Column.getColumn("SystemCountSubQuery", "system_count"), isAsc);
                }

                if (sortColumn != null) {
                    query.addSortColumn(sortColumn);
                }
            }
        }
    }
}
