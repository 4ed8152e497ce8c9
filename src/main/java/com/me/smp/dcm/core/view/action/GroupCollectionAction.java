/*
 * Restricts the group policy list and summary views to collections holding Device policies with
 * status 2 that are not deleted, and counts distinct such policies per collection. setCriteria
 * builds the outer criterion and a grouped subquery named PolicyCountSubQuery. It joins that
 * subquery on COLLECTION_ID, applies login-based group scoping through RBCAQueryProvider, and adds
 * a default sort. setSortColumn lets the request sort by the derived ASSOCIATED_POLICY_COUNT
 * column when the superclass added no sort. Both methods depend on the same derived table name and
 * column alias.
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
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class GroupCollectionAction extends DCViewRetrieverAction {

    private static String sourceClass = GroupCollectionAction.class.getName();
    private static Logger logger = Logger.getLogger("WebClientLogger");

    /**
     * Adds nothing of its own; the call goes straight to the superclass.
     */
    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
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

            // The export event is recorded for every view served here, before the view-name check.
            if (request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true")) {
                String loginUser = null;
                // A failed login lookup is caught on its own so the export event is still written,
                // with the fallback name.
                try {
                    loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "{0} : {1} :: viewName {2}  Login - Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, e});
                }

                DCEventLogUtil.getInstance().addEvent(15404, loginUser != null ? loginUser : "\u00c3\u009cnknown", null, "smp.dcm.event.POLICY_DEPLOYMENT_EXPORT", null, true);
                JSONObject jsonObject = new JSONObject();
                SecurityOneLineLogger.log("Device Control", "POLICY_DEPLOYMENT_EXPORT", jsonObject, Level.INFO);
            }
            // Built for every view but applied to the query only for the two named views.
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL);
            String policyID = viewCtx.getRequest().getParameter("pid");
            if (viewName.equalsIgnoreCase("GroupPolicyListView") || viewName.equalsIgnoreCase("GroupPolicySummaryView")) {

                criteria = criteria.and(new Criteria(Column.getColumn("Collection", "IS_DELETED"), false, QueryConstants.EQUAL));
                // The same policy conditions feed the subquery, so the count covers exactly the
                // policies the outer filter accepts.
                Criteria subcriteria = new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL);
                subcriteria = subcriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
                subcriteria = subcriteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
                criteria = criteria.and(subcriteria);
                // pid narrows only the outer rows. The subquery still counts every matching policy
                // per collection.
                if (policyID != null && !policyID.equalsIgnoreCase("all")) {
                    criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyID, QueryConstants.EQUAL));
                }

                String policyCountColAlias = "ASSOCIATED_POLICY_COUNT";
                String derivedQueryName = "PolicyCountSubQuery";
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("Policy"));

                subSelectQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

                Column colIdCol = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
                Column policyIDCol = Column.getColumn("Policy", "POLICY_ID");
                // A distinct count counts a policy once even if several config-data rows link it
                // to the same collection.
                Column policyCountCol = policyIDCol.distinct().count();
                subSelectQuery.setCriteria(subcriteria);
                subSelectQuery.addSelectColumn(colIdCol);
                subSelectQuery.addSelectColumn(policyCountCol);
                // Setting both the alias and the column name lets the outer select and
                // setSortColumn reach the count as ASSOCIATED_POLICY_COUNT.
                policyCountCol.setColumnAlias(policyCountColAlias);
                policyCountCol.setColumnName(policyCountColAlias);
                List<Column> grpList = new ArrayList<Column>();
                grpList.add(colIdCol);
                GroupByClause groupBy = new GroupByClause(grpList);
                subSelectQuery.setGroupByClause(groupBy);

                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                
                // An inner join, so collections with no row in the subquery, meaning no matching
                // policy, drop out of the view.
                selectQuery.addJoin(new Join(Table.getTable("Collection"), deviceDerivedTable, new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName,policyCountColAlias,policyCountColAlias));
                selectQuery.addSelectColumn(new Column("CustomGroup","GROUP_CATEGORY","CustomGroup.GROUP_CATEGORY"));
                selectQuery.setCriteria(criteria);
                // Distinct collapses duplicate rows that the joins can multiply per collection.
                selectQuery.setDistinct(true);
                // The scoped query is returned as a new reference and used for the sort and the
                // superclass call.
                selectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, SYMClientUtil.getLoginId(request));
                List sortColumns = selectQuery.getSortColumns();
                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("Collection", "MODIFIED_TIME", false));
                    logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
                }

                RelationalAPI.getInstance().getSelectSQL(selectQuery);
            }
            logger.log(Level.INFO, "Finished {0} : {1} :: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});

        }

        super.setCriteria(selectQuery, viewCtx);
    }
    
    /**
     * The superclass sorts first. Only if it left no sort column are _SO and _SB read: _SO "A"
     * means ascending, and anything else, including absent, means descending. Only
     * ASSOCIATED_POLICY_COUNT is mapped, to the derived table's column; any other _SB leaves the
     * query unsorted here.
     */
    @Override
    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
        super.setSortColumn(query, viewCtx);
        List<SortColumn> sortCols = query.getSortColumns();
        HttpServletRequest request = viewCtx.getRequest();
        SortColumn sortColumn=null;
        if (sortCols.isEmpty()) {
            String sortOrder = request.getParameter("_SO");
            String columnName = request.getParameter("_SB");
            Boolean isAsc = false;

            if (sortOrder != null && sortOrder.equals("A")) {
                isAsc = true;
            }
            if(columnName!=null){
                if (columnName.equalsIgnoreCase("ASSOCIATED_POLICY_COUNT")){
                    sortColumn = new SortColumn(Column.getColumn("PolicyCountSubQuery", "ASSOCIATED_POLICY_COUNT"), isAsc);
                }
                if(sortColumn!=null){
                query.addSortColumn(sortColumn);
               }
            }
        }
    }
}
