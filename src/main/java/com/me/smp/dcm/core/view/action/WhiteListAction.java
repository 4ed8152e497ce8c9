/*
 * Prepares the query behind the whitelist listing views. On every call, a request with
 * isExport=true first records an event-log entry and a security log line. For WhiteListView and
 * WhiteListTrashView it joins two derived tables, a per-whitelist device count and a per-whitelist
 * count of active, non-deleted policies. It then builds filters from the tdStatus, encrytype,
 * delFlag, deviceType and tdPolicyStatus parameters and adds a default sort. The parent's
 * setCriteria runs after the try block, so it runs for every view id and also after a failure
 * while building.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class WhiteListAction extends DCViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");

    /**
     * Used as the first placeholder of every log message in this class.
     */
    private static String sourceClass = WhiteListAction.class.getName();

    /**
     * Only delegates to the parent, so rendering behaves exactly as in the base action.
     */
    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request,
            HttpServletResponse response, String viewUrl) throws Exception {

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
            // The export audit (event 15401) fires whenever isExport equals "true" ignoring case,
            // regardless of which view is being rendered.
            if (request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true")) {
                String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                // The literal string is the user label recorded when no login name is available.
                DCEventLogUtil.getInstance().addEvent(15401, (loginUser != null) ? loginUser : "\u00c3\u009cnknown", null, "smp.dcm.event.WL_EXPORT", null, true);
                SecurityOneLineLogger.log("Device Control", "WL_EXPORT", new JSONObject(), Level.INFO);
            }

            // Each parameter is read raw; every filter below is skipped when its parameter is
            // missing or equals "all" in any case.
            String status = request.getParameter("tdStatus");
            String encryType = request.getParameter("encrytype");
            String isDeleted = request.getParameter("delFlag");
            String deviceType = request.getParameter("deviceType");
            String isPolicyAssociated = request.getParameter("tdPolicyStatus");

            Criteria criteria = null;
            // Other view ids get no changes from this method beyond the export audit.
            if (viewName.equalsIgnoreCase("WhiteListView") || viewName.equalsIgnoreCase("WhiteListTrashView")) {

                String deviceCountColAlias = "DEVICE_COUNT";
                String derivedQueryName = "DeviceCountSubQuery";

                // Sub query counting devices per whitelist
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("WhitelistToDevice"));
                Column wlIdCol = Column.getColumn("WhitelistToDevice", "WHITELIST_ID");
                Column deviceIDCol = Column.getColumn("WhitelistToDevice", "DEVICE_INSTANCE_ID");
                Column deviceCountCol = deviceIDCol.count();
                subSelectQuery.addSelectColumn(wlIdCol);
                subSelectQuery.addSelectColumn(deviceCountCol);

                deviceCountCol.setColumnAlias(deviceCountColAlias);
                deviceCountCol.setColumnName(deviceCountColAlias);

                List grpList = new ArrayList();
                grpList.add(wlIdCol);
                GroupByClause groupBy = new GroupByClause(grpList);
                subSelectQuery.setGroupByClause(groupBy);

                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                // A LEFT join keeps whitelists with no devices; their DEVICE_COUNT is null rather
                // than 0.
                selectQuery.addJoin(new Join(Table.getTable("WhitelistDetails"), deviceDerivedTable, new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, deviceCountColAlias, deviceCountColAlias));

                // Sub query summing the active, non-deleted policies associated with each whitelist
                SelectQuery policyAssocQuery = new SelectQueryImpl(Table.getTable("WhitelistDetails"));
                // LEFT joins keep whitelists with no policy links, so each whitelist still yields
                // one grouped row.
                policyAssocQuery.addJoin(new Join("WhitelistDetails", "PolicyToWhitelistRel", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.LEFT_JOIN));
                policyAssocQuery.addJoin(new Join("PolicyToWhitelistRel", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
                policyAssocQuery.addSelectColumn(Column.getColumn("WhitelistDetails", "WHITELIST_ID").distinct());

                // The CASE gives 1 for a joined policy that is not deleted and has STATUS 2, and 0
                // otherwise, including the null columns of a missing policy. Summing per whitelist
                // counts such policies: links to two active policies and one deleted policy give
                // 1+1+0 = 2, and no links give 0.
                CaseExpression caseExpression = new CaseExpression("STATUS");
                Criteria policyAssocCriteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
                caseExpression.addWhen(policyAssocCriteria, 1);
                caseExpression.elseVal(0);
                String policyStatus = "POLICY_STATUS";
                Column policyCol = caseExpression.summation();
                policyCol.setColumnAlias(policyStatus);
                policyAssocQuery.addSelectColumn(policyCol);
                List subGrpList = new ArrayList();
                subGrpList.add(Column.getColumn("WhitelistDetails", "WHITELIST_ID"));
                GroupByClause subGrpBy = new GroupByClause(subGrpList);
                policyAssocQuery.setGroupByClause(subGrpBy);

                String derivedTable = "POLICY_STATUS_DTAB";
                DerivedTable dTab = new DerivedTable(derivedTable, policyAssocQuery);
                // The subquery has a row for every WhitelistDetails row, because it uses only left
                // joins and no filter, so this INNER join keeps every whitelist while exposing
                // POLICY_STATUS.
                selectQuery.addJoin(new Join(Table.getTable("WhitelistDetails"), dTab, new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedTable, policyStatus, policyStatus));

                // WHITELIST_TYPE 3 is always excluded. A tdStatus value narrows this further, so
                // tdStatus=1 gives type <> 3 AND type = 1.
                criteria = new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), 3, QueryConstants.NOT_EQUAL);

                if ((status != null) && !status.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), status, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), status, QueryConstants.EQUAL));
                    }
                }
                if ((encryType != null) && !encryType.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("WhitelistDetails", "ENCRYPT_OPTION"), encryType, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "ENCRYPT_OPTION"), encryType, QueryConstants.EQUAL));
                    }
                }
                if ((isDeleted != null) && !isDeleted.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        // Boolean.parseBoolean yields true only for "true" in any case, so any
                        // other value, such as "yes", filters for whitelists that are not deleted.
                        criteria = new Criteria(Column.getColumn("WhitelistDetails", "IS_DELETED"), Boolean.parseBoolean(isDeleted), QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "IS_DELETED"), Boolean.parseBoolean(isDeleted), QueryConstants.EQUAL));
                    }
                }
                if ((deviceType != null) && !deviceType.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        // The raw parameter string is compared to DeviceTypes.DEVICE_TYPE_ID.
                        criteria = new Criteria(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL));
                    }
                }
                // "true" keeps whitelists with at least one active policy (POLICY_STATUS > 0); any
                // other value except "all" keeps those with none (POLICY_STATUS = 0).
                if ((isPolicyAssociated != null) && !isPolicyAssociated.equalsIgnoreCase("all")) {
                    Criteria policyCriteria = null;
                    if (Boolean.parseBoolean(isPolicyAssociated)) {
                        policyCriteria = new Criteria(Column.getColumn(derivedTable, policyStatus), 0, QueryConstants.GREATER_THAN);
                    } else {
                        policyCriteria = new Criteria(Column.getColumn(derivedTable, policyStatus), 0, QueryConstants.EQUAL);
                    }
                    criteria = (criteria != null) ? criteria.and(policyCriteria) : policyCriteria;
                }

                List sortColumns = selectQuery.getSortColumns();
                // The default sort, newest MODIFIED_TIME first, applies only when the request
                // asked for no sort.
                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("WhitelistDetails", "MODIFIED_TIME", false));
                    logger.log(Level.INFO, "{0} : {1}:: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
                }

                // This sets the query's criteria to the combination built above.
                selectQuery.setCriteria(criteria);
                RelationalAPI.getInstance().getSelectSQL(selectQuery);

                logger.log(Level.INFO, "Finished {0} : {1}:: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed, so control still reaches the parent call
            // below.
            logger.log(Level.SEVERE, "{0} : {1}:: viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
        }
        // This runs for every view id and after a failure, passing the query in whatever state it
        // reached.
        super.setCriteria(selectQuery, viewCtx);
    }
}
