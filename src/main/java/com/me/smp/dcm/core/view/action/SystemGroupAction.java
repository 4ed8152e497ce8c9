/*
 * Builds the query behind a view that lists computers in custom groups. For each computer it shows
 * three numbers: how many live device policies its group holds, how many of those fit its
 * platform, and how many are applied to it. setCriteria adds three grouped sub queries as derived
 * tables joined to the view's query. It then filters rows by the gid, policyAppliedStatus and
 * platform request parameters, passes the query through a security provider, and sets distinct,
 * sort and criteria before calling the parent. setSortColumn runs the parent's sort logic and,
 * when that leaves no sort, maps the _SB and _SO request parameters onto columns by the same
 * aliases setCriteria gives them, so those names must stay equal in both methods.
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
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Overrides query hooks of DCViewRetrieverAction; setSortColumn always calls the parent's version
 * first, while setCriteria calls it only for the SystemGroupView branch.
 */
public class SystemGroupAction extends DCViewRetrieverAction
{
    /**
     * Messages go to the logger named "WebClientLogger"; sourceClass is the first argument of
     * every log line in this class.
     */
    private static Logger logger        = Logger.getLogger("WebClientLogger");
    private static String sourceClass   = SystemGroupAction.class.getName();

    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception
    {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * Steps run in a fixed order: the shared policy criteria, three derived tables joined to the
     * query, row filters gathered in mainCriteria, then the security provider, extra columns,
     * default sort, distinct and criteria. Any failure is logged and rethrown as a
     * RuntimeException, since this override declares no checked exceptions.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
    {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]
        {
            sourceClass, sourceMethod
        });
        // Declared outside the try so the catch block can put it in its log line even when the
        // failure comes before it is read from the context.
        String viewName = ""; 
        try
        {
            HttpServletRequest request = viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();
            Criteria criteria = null;
            logger.log(Level.INFO, "{0} : {1} :: Handling criteria for the viewName: {2}", new Object[]
            {
                sourceClass, sourceMethod, viewName
            });
            // Each parameter is null when absent from the request. gid picks one custom group,
            // platform is compared to Computer.OS_PLATFORM, and policyAppliedStatus is "all" or
            // one of "0" to "3".
            String groupId=request.getParameter("gid");
            String platformID=request.getParameter("platform");
            String status = request.getParameter("policyAppliedStatus");
            // Case-insensitive match on the view's unique id; other views get no joins, columns or
            // criteria from this method, and the parent's setCriteria is not called for them.
            if (viewName.equalsIgnoreCase("SystemGroupView"))
            {
                // Links each computer's collection through the filter tables to its custom group,
                // so CustomGroup columns are reachable from the main query. The left join keeps
                // computers with no AgentContact row; their LAST_CONTACT_TIME is null.
                selectQuery.addJoin(new Join("CollnToResources", "FilterToCollection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCustomGroupRel","CustomGroup", new String[] {"GROUP_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME", "LAST_CONTACT_TIME"));
                // Shared policy filter for the sub queries: live device policies with status 2
                criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"),"Device", QueryConstants.EQUAL));
                criteria= criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
                
                
                // A non-numeric gid throws NumberFormatException here. The catch at the end logs
                // it and rethrows, so the view does not run on a partly built query. A gid of zero or less means
                // no group restriction. This criteria is shared by all three sub queries, so the
                // group limit applies to each of them.
                if (groupId != null && Long.parseLong(groupId) > 0) {
                    criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
                }
                // Total policy count per group
                String totalPolicyDerivedQueryName = "TotalPolicyCountSubQuery";
                String totalPolicyCountColAlias = "TOTAL_POLICY_COUNT";
                // Sub query one walks group, filter, collection, config data and policy, and
                // counts policy rows per group. Like the other two sub queries, it starts from
                // CustomGroup so the shared criteria's CustomGroup and Policy columns resolve.
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
                subSelectQuery.addJoin(new Join("CustomGroup","FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID" }, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("FilterToCollection","CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("CfgDataToCollection","CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("CFGDataToPolicy","Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                subSelectQuery.setCriteria(criteria);
                Column resIdCol = Column.getColumn("CustomGroup", "RESOURCE_ID");
                Column totalPolicyIDCol = Column.getColumn("Policy", "POLICY_ID");
                Column totalPolicyCountCol = totalPolicyIDCol.count();
                subSelectQuery.addSelectColumn(resIdCol);
                subSelectQuery.addSelectColumn(totalPolicyCountCol);
                // Alias and name let the outer query and setSortColumn refer to the count as
                // TotalPolicyCountSubQuery.TOTAL_POLICY_COUNT.
                totalPolicyCountCol.setColumnAlias(totalPolicyCountColAlias);
                totalPolicyCountCol.setColumnName(totalPolicyCountColAlias);
                List grpList = new ArrayList();
                grpList.add(resIdCol);
                // Grouping by CustomGroup.RESOURCE_ID gives this derived table one row per group.
                GroupByClause groupBy = new GroupByClause(grpList);
                subSelectQuery.setGroupByClause(groupBy);
                DerivedTable totalDerivedTable = new DerivedTable(totalPolicyDerivedQueryName,subSelectQuery);
                // Inner join: a group with no policy passing the shared criteria has no row in the
                // derived table, so its computers drop out of the view.
                selectQuery.addJoin(new Join(Table.getTable("CustomGroup"), totalDerivedTable, new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(totalPolicyDerivedQueryName, totalPolicyCountColAlias, totalPolicyCountColAlias));
                
                // Count of policies matching each computer's platform
                Criteria applicablePolicyCriteria = new Criteria(Column.getColumn("CFGDataToPolicy", "POLICY_ID"), Column.getColumn("Policy", "POLICY_ID"), QueryConstants.EQUAL);
                applicablePolicyCriteria = applicablePolicyCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Column.getColumn("Policy", "PLATFORM_ID"), QueryConstants.EQUAL));
                String policyCountColAlias = "POLICY_COUNT";
                String derivedQueryName = "PolicyCountSubQuery";
                SelectQuery applicableSelectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
                applicableSelectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
                applicableSelectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                // From FilterToCollection the query branches to the collection's computers and to
                // its config data, pairing each computer with each policy of its collection before
                // the platform test.
                applicableSelectQuery.addJoin(new Join("FilterToCollection","CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                applicableSelectQuery.addJoin(new Join("CollnToResources", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                applicableSelectQuery.addJoin(new Join("FilterToCollection","CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                applicableSelectQuery.addJoin(new Join("CfgDataToCollection","CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                applicableSelectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", applicablePolicyCriteria, Join.INNER_JOIN));
                applicableSelectQuery.setCriteria(criteria);
                // Grouped by the computer's resource id, so this derived table has one row per
                // computer rather than per group.
                Column resourceIDCol = Column.getColumn("CollnToResources", "RESOURCE_ID");
                Column policyIDCol = Column.getColumn("Policy", "POLICY_ID");
                Column policyCountCol = policyIDCol.count();
                applicableSelectQuery.addSelectColumn(resourceIDCol);
                applicableSelectQuery.addSelectColumn(policyCountCol);
                policyCountCol.setColumnAlias(policyCountColAlias);
                policyCountCol.setColumnName(policyCountColAlias);
                List  grpIdList = new ArrayList();
                grpIdList.add(resourceIDCol);
                GroupByClause groupBycls = new GroupByClause(grpIdList);
                applicableSelectQuery.setGroupByClause(groupBycls);
                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, applicableSelectQuery);
                // Left join: a computer with no policy for its platform has no row here, so its
                // POLICY_COUNT is null rather than zero; status "3" below checks for that.
                selectQuery.addJoin(new Join(Table.getTable("CollnToResources"), deviceDerivedTable, new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, policyCountColAlias, policyCountColAlias));
                
                // Count of policies already applied to each computer
                Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"), Column.getColumn("ResourcePolicy", "POLICY_ID"), QueryConstants.EQUAL);
                policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"),Column.getColumn("ResourcePolicy", "RESOURCE_ID"), QueryConstants.EQUAL));
                String policyAppliedCountColAlias = "APPLIED_POLICY_COUNT";
                String appliedDerivedQueryName = "AppliedPolicyCountSubQuery";
                SelectQuery appliedSelectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
                appliedSelectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
                appliedSelectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                appliedSelectQuery.addJoin(new Join("FilterToCollection","CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                appliedSelectQuery.addJoin(new Join("CfgDataToCollection","CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                appliedSelectQuery.addJoin(new Join("CFGDataToPolicy","Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                // No platform test here, so APPLIED_POLICY_COUNT counts applied policies of every
                // platform in the group and can exceed POLICY_COUNT.
                appliedSelectQuery.addJoin(new Join("FilterToCollection", "CollnToResources", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
                appliedSelectQuery.addJoin(new Join("Policy", "ResourcePolicy", policyCriteria , Join.LEFT_JOIN));
                appliedSelectQuery.setCriteria(criteria);
                Column resourceIdCol = Column.getColumn("CollnToResources", "RESOURCE_ID");
                Column appliedPolicyIDCol = Column.getColumn("ResourcePolicy", "POLICY_ID");
                Column appliedPolicyCountCol = appliedPolicyIDCol.count();
                appliedSelectQuery.addSelectColumn(resourceIdCol);
                appliedSelectQuery.addSelectColumn(appliedPolicyCountCol);
                appliedPolicyCountCol.setColumnAlias(policyAppliedCountColAlias);
                appliedPolicyCountCol.setColumnName(policyAppliedCountColAlias);
                List grpList1 =new ArrayList();
                grpList1.add(resourceIdCol);
                GroupByClause groupByClause = new GroupByClause(grpList1);
                appliedSelectQuery.setGroupByClause(groupByClause);
                DerivedTable derivedTable = new DerivedTable(appliedDerivedQueryName, appliedSelectQuery);
                // Inner join, unlike the platform count: a computer keeps its row only if its
                // collection carries at least one policy passing the shared criteria.
                selectQuery.addJoin(new Join(Table.getTable("CollnToResources"),derivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn( Column.getColumn(appliedDerivedQueryName, policyAppliedCountColAlias, policyAppliedCountColAlias));
                // Holds filters for the outer query only; stays null when gid is absent or not
                // positive, status is absent, "all" or unknown, and platform is absent or "all".
                Criteria mainCriteria = null;
                
                // A non-numeric gid has already thrown at the first parse, so this parse only sees
                // numbers; the criteria limits the rows the view shows to that group.
                if (groupId != null && Long.parseLong(groupId) > 0) 
                {
                    if (mainCriteria == null) {
                        mainCriteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"),
                                groupId, QueryConstants.EQUAL);
                    } else {
                        mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"),
                                groupId, QueryConstants.EQUAL));
                    }
                }

                // Status filters compare the per-computer counts. Example with POLICY_COUNT 3:
                // applied 0 passes "0", applied 1 or 2 passes "1", applied 3 or more passes "2". A
                // status value other than these four and "all" adds no filter.
                if (status != null && !status.equalsIgnoreCase("all")) {
                    if (status.equals("0")) {
                        if (mainCriteria == null) {
                            mainCriteria = new Criteria(Column.getColumn(derivedQueryName, policyCountColAlias,
                                    policyCountColAlias), 0, QueryConstants.GREATER_THAN);
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias), 0, QueryConstants.EQUAL));
                        } else {
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn(derivedQueryName,
                                    policyCountColAlias, policyCountColAlias), 0, QueryConstants.GREATER_THAN));
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias), 0, QueryConstants.EQUAL));
                        }
                    } else if (status.equals("1")) {
                        if (mainCriteria == null) {
                            mainCriteria = new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias), 0, QueryConstants.NOT_EQUAL);
                        } else {
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias), 0, QueryConstants.NOT_EQUAL));
                        }
                        // Added in both branches: applied must be below the platform count. When
                        // POLICY_COUNT is null, SQL treats the comparison as unknown and drops the
                        // row.
                        mainCriteria = mainCriteria
                                .and(new Criteria(
                                        Column.getColumn(appliedDerivedQueryName, policyAppliedCountColAlias, policyAppliedCountColAlias),
                                        Column.getColumn(derivedQueryName, policyCountColAlias, policyCountColAlias), QueryConstants.LESS_THAN));
                    } else if (status.equals("2")) {
                        if (mainCriteria == null) {
                            // GREATER_EQUAL rather than EQUAL because the applied count covers all
                            // platforms; applied 4 against POLICY_COUNT 3 still passes.
                            mainCriteria = new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias),
                                    Column.getColumn(derivedQueryName, policyCountColAlias, policyCountColAlias),
                                    QueryConstants.GREATER_EQUAL);
                        } else {
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias),
                                    Column.getColumn(derivedQueryName, policyCountColAlias, policyCountColAlias),
                                    QueryConstants.GREATER_EQUAL));
                        }

                    } else if (status.equals("3")) {
                        // Compares POLICY_COUNT against null, the value the left join leaves when
                        // the computer has no policy for its platform, and requires nothing
                        // applied.
                        if (mainCriteria == null) {
                            mainCriteria = new Criteria(Column.getColumn(derivedQueryName, policyCountColAlias,
                                    policyCountColAlias), null, QueryConstants.EQUAL);
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias), 0, QueryConstants.EQUAL));
                        } else {
                            mainCriteria = mainCriteria.and(Column.getColumn(derivedQueryName, policyCountColAlias,
                                    policyCountColAlias), null, QueryConstants.EQUAL);
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn(appliedDerivedQueryName,
                                    policyAppliedCountColAlias, policyAppliedCountColAlias), 0, QueryConstants.EQUAL));
                        }
                    }
                }

                    // Compares the raw request string to Computer.OS_PLATFORM; it may start
                    // mainCriteria when no gid or status filter was added.
                    if (platformID != null && !platformID.equalsIgnoreCase("all")) {
                        if (mainCriteria == null) {
                            mainCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID,
                                    QueryConstants.EQUAL);
                        } else {
                            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
                                    platformID, QueryConstants.EQUAL));
                        }
                    }
                // The provider adds its joins to this same query and returns it, so the columns,
                // sort and criteria below reach the query the view runs.
                selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
                // Aliased with the table prefix, the same name setSortColumn accepts for platform
                // sorting.
                selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
                selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID", "CustomGroup.RESOURCE_ID"));
                // Only when no sort is set yet: Resource.RESOURCE_ID with ascending set to false,
                // so rows always have a defined order.
                List sortColumns = selectQuery.getSortColumns();
                if (sortColumns.size() < 1) 
                {
                    selectQuery.addSortColumn(new SortColumn("Resource", "RESOURCE_ID", false));
                    logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]
                    {
                        sourceClass, sourceMethod, viewName
                    });
                }
                
                // Joins through filter and collection tables can repeat the same computer and
                // group row; distinct collapses identical rows.
                selectQuery.setDistinct(true);
                // mainCriteria may be null here when no filter applies.
                selectQuery.setCriteria(mainCriteria);
                // Called last, once every join, column, sort and criteria is in place.
                super.setCriteria(selectQuery, viewCtx);
                
                
            }
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "Finished {0} : {1} :: for the viewName: {2}", new Object[]
            {
                sourceClass, sourceMethod, viewName
            });
        }
        catch (Exception ex)
        {
            // Logs the view name with the exception, then wraps it, since this override cannot
            // throw checked exceptions.
            logger.log(Level.SEVERE, "{0} : {1} :: viewName {2} Exception {3}", new Object[]
            {
                sourceClass, sourceMethod, viewName, ex
            });
            throw new RuntimeException(ex);
        }
    }
    /**
     * The parent sets its sort first; only when it adds none are _SB and _SO read. _SO equal to
     * "A" gives ascending, and any other value or none gives descending. An unknown or missing _SB
     * leaves the query without a sort column from here.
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
                if (sortOrder != null && sortOrder.equals("A")) {
                    isAsc = true;
                }
                // The null check is needed because a switch on a null string throws
                // NullPointerException.
                if (columnName != null) {
                    switch (columnName) {
                        case "Computer.OS_PLATFORM":
                            sortColumn = new SortColumn(Column.getColumn("Computer", "OS_PLATFORM"), isAsc);
                            break;
                        case "LAST_CONTACT_TIME":
                            sortColumn = new SortColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), isAsc);
                            break;
                        // These three cases point at derived tables by the names setCriteria gives
                        // them, so they resolve only in a query where setCriteria has joined those
                        // tables, which it does for SystemGroupView.
                        case "TOTAL_POLICY_COUNT":
                            sortColumn = new SortColumn(
                                    Column.getColumn("TotalPolicyCountSubQuery", "TOTAL_POLICY_COUNT"), isAsc);
                            break;
                        case "POLICY_COUNT":
                            sortColumn = new SortColumn(Column.getColumn("PolicyCountSubQuery", "POLICY_COUNT"), isAsc);
                            break;
                        case "APPLIED_POLICY_COUNT":
                            sortColumn = new SortColumn(
                                    Column.getColumn("AppliedPolicyCountSubQuery", "APPLIED_POLICY_COUNT"), isAsc);
                            break;
                    }
                    if (sortColumn != null) {
                        query.addSortColumn(sortColumn);
                    }
                }
            }
        
    }
}
