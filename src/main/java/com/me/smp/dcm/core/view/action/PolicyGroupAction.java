/*
 * Restricts the policy-group view to device policies with STATUS 2 that are not deleted, and
 * optionally to one custom group and one platform. setCriteria combines these filters. On
 * databases other than MSSQL, it also left-joins a subquery that folds the excluded user names of
 * each policy into one column. The query is made distinct and passed through RBCAQueryProvider
 * with the login id. Failures are logged without being rethrown, so the inherited setCriteria
 * always runs.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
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
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PolicyGroupAction extends DCViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = PolicyGroupAction.class.getName();

    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception  {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});

        String viewName = "";

        try {
            
            HttpServletRequest request = viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();
            // A gid that is absent or "all" turns off both the outer group filter and the matching
            // subquery filter.
            String groupId = request.getParameter("gid");
            String platformID = request.getParameter("platform");

            // Fetched once and used by both RBCAQueryProvider calls below.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Transforming the criteria to status =2
            Criteria criteria = null;
            // These conditions are built for every view but are set on the query only inside the
            // PolicyGroupView branch; other views get just the inherited criteria.
            criteria = new Criteria(Column.getColumn("Policy", "STATUS"), 2, SelectQuery.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, SelectQuery.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", SelectQuery.EQUAL));

            if (viewName.equalsIgnoreCase("PolicyGroupView")) {
                if (groupId != null && !groupId.equalsIgnoreCase("all")) {
                    selectQuery.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, SelectQuery.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, SelectQuery.EQUAL));
                    }
                    // selectQuery is replaced by the returned query, so the joins, sort and
                    // criteria added later go onto that object.
                    selectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, loginId);

                }
                
                // Used as the function name for Column.createFunction over Resource.NAME; because
                // the subquery groups by POLICY_ID, it yields one combined value per policy.
                String concatSyntax = "ARRAY_STRING_ARRAY_ARG";
                String userGroupColumnAlias = "excl_user_grps";
                String derivedQueryName = "ExclUserSubQuery";

                // On MSSQL the subquery is skipped, so the excl_user_grps column is not selected
                // at all.
                if(!DBUtil.getActiveDBName().equalsIgnoreCase("mssql")){                    
                    SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("Resource"));
                    // The join chain runs from the excluded user's Resource row through config
                    // data, collection and filter to FilterToCustomGroupRel, so the subquery can
                    // be limited by gid.
                    subSelectQuery.addJoin(new Join("Resource", "PolicyToExcludedUser", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
                    subSelectQuery.addJoin(new Join("PolicyToExcludedUser", "CFGDataToPolicy", new String[]{"POLICY_CONFIG_DATA_ID"}, new String[]{"POLICY_CONFIG_DATA_ID"}, Join.INNER_JOIN));
                    subSelectQuery.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                    subSelectQuery.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                    subSelectQuery.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));

                    Column policyIdCol = Column.getColumn("CFGDataToPolicy", "POLICY_ID");
                    Column userGroupNameCol = Column.getColumn("Resource", "NAME");                
                    Column userGroupNameConCatCol = Column.createFunction(concatSyntax, new Object[]{userGroupNameCol});

                    userGroupNameConCatCol.setColumnAlias(userGroupColumnAlias);
                    userGroupNameConCatCol.setColumnName(userGroupColumnAlias);
                    userGroupNameConCatCol.setType(1);

                    subSelectQuery.addSelectColumn(policyIdCol);
                    subSelectQuery.addSelectColumn(userGroupNameConCatCol);


                    // When a gid is given, the subquery is limited to the same gid as the outer group filter.
                    if (groupId != null && !groupId.equalsIgnoreCase("all")) {
                        Criteria subCriteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId,SelectQuery.EQUAL);                
                        subSelectQuery.setCriteria(subCriteria);
                    }

                    // group by functionality
                    List grpList = new ArrayList();
                    grpList.add(policyIdCol);
                    GroupByClause groupBy = new GroupByClause(grpList);
                    subSelectQuery.setGroupByClause(groupBy);               

                    // creating the Derived Table
                    DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                    // A left join keeps policies with no excluded users; for them excl_user_grps
                    // is null.
                    selectQuery.addJoin(new Join(Table.getTable("CFGDataToPolicy"), deviceDerivedTable, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));

                    selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, userGroupColumnAlias, userGroupColumnAlias));
                    
                }                

                List sortColumns = selectQuery.getSortColumns();
                // Sorts newest-modified first only when no sort column is already set.
                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("Policy", "MODIFIED_TIME", false));
                    logger.log(Level.INFO, "SortColumn added manually");
                }
                
                // Platform is compared as a raw string against PLATFORM_ID, the same way as in the
                // policy list views.
                if(platformID != null && !platformID.equalsIgnoreCase("all")) {
                    if(criteria == null) {
                        criteria = new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), platformID, SelectQuery.EQUAL);
                    }
                    else {
                        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "PLATFORM_ID"), platformID, SelectQuery.EQUAL));
                    }
                }

                selectQuery.setCriteria(criteria);
                // Collapses identical rows, such as those produced when a policy matches several
                // rows of the joined group and filter tables.
                selectQuery.setDistinct(true);
                RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, loginId);
                logger.log(Level.INFO, "Finished {0} : {1}:: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }
            
        } catch (Exception ex) {
            // The exception is only logged; the query keeps whatever joins and criteria were added
            // before the failure.
            logger.log(Level.SEVERE, "{0} : {1}::  viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
        }
        super.setCriteria(selectQuery, viewCtx);
    }
    
}
