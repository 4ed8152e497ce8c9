/*
 * Narrows the data query behind a trusted-device-group listing view. setCriteria builds fixed
 * filters on Policy and WhitelistDetails columns, and when the view's unique id is
 * TrustedDevGrpFilterView it adds a per-whitelist device count, filters by the gid request
 * parameter and joins custom groups. It then passes the query through RBCAQueryProvider with the
 * current login id, groups by every selected column, adds a default sort and hands the query to
 * the parent. For any other view id the criteria are built but not applied, and the parent's
 * setCriteria is not called. Any exception is logged and swallowed.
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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TrustedDeviceGroupAction extends DCViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");

    /**
     * Used as the first placeholder of every log message in this class.
     */
    private static String sourceClass = TrustedDeviceGroupAction.class.getName();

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
        logger.log(Level.INFO,"{0} : {1}",new Object[]{sourceClass,sourceMethod});
        String viewName = "";
        try {

            HttpServletRequest request = viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();
            String groupId = request.getParameter("gid");
            // Passed to RBCAQueryProvider below, which rewrites the query for this login.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

            Criteria criteria = null;
            // Base filter: policies with STATUS 2 that are not deleted and of type "Device", and
            // whitelists that are not deleted with WHITELIST_TYPE 1. It takes effect only inside
            // the view branch below.
            criteria = new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), 1, QueryConstants.EQUAL));

            if(viewName.equalsIgnoreCase("TrustedDevGrpFilterView")){
                String deviceCountColAlias = "DEVICE_COUNT";
                String derivedQueryName = "DeviceCountSubQuery";

                // Sub query counting devices per whitelist
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("WhitelistToDevice"));

                Column wlIdCol = Column.getColumn("WhitelistToDevice", "WHITELIST_ID");
                Column deviceIDCol = Column.getColumn("WhitelistToDevice", "DEVICE_INSTANCE_ID");

                // COUNT of device ids per whitelist; for example, a whitelist 7 with three
                // WhitelistToDevice rows yields the row (7, 3).
                Column deviceCountCol = deviceIDCol.count();
                subSelectQuery.addSelectColumn(wlIdCol);
                subSelectQuery.addSelectColumn(deviceCountCol);

                // Alias and name are both DEVICE_COUNT so the outer query can select
                // DeviceCountSubQuery.DEVICE_COUNT further down.
                deviceCountCol.setColumnAlias(deviceCountColAlias);
                deviceCountCol.setColumnName(deviceCountColAlias);

                List grpList = new ArrayList();
                grpList.add(wlIdCol);
                GroupByClause groupBy = new GroupByClause(grpList);
                subSelectQuery.setGroupByClause(groupBy);
                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                // A LEFT join keeps whitelists that have no devices; for them the joined
                // DEVICE_COUNT is null rather than 0.
                selectQuery.addJoin(new Join(Table.getTable("WhitelistDetails"), deviceDerivedTable, new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, deviceCountColAlias, deviceCountColAlias));

                // A missing gid or "all" in any case leaves groups unfiltered; any other value is
                // compared as given to GROUP_RESOURCE_ID.
                if ((groupId != null) && !groupId.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
                    }
                }
                selectQuery.setCriteria(criteria);
                selectQuery.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

                // The provider returns the query to use, so the result must be reassigned before
                // the grouping and sorting steps act on it.
                selectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, loginId);
                // Grouping is taken after the RBCA rewrite so that any columns it added are
                // included; grouping by every selected column makes identical result rows appear
                // once.
                GroupByClause groupByClause = new GroupByClause(selectQuery.getSelectColumns());
                selectQuery.setGroupByClause(groupByClause);

                List sortColumns = selectQuery.getSortColumns();
                // The default sort, newest MODIFIED_TIME first, applies only when the request
                // asked for no sort.
                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("WhitelistDetails", "MODIFIED_TIME", false));
                    logger.log(Level.INFO,"{0} : {1}:: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass,sourceMethod,viewName});
                }

                // The parent is called only on this path, after all joins, criteria and sorting
                // are in place.
                super.setCriteria(selectQuery, viewCtx);
                // The SQL is rendered only to be written to the FINEST log.
                String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
                logger.log(Level.FINEST,"{0} : {1} :: Query: {2}", new Object[]{sourceClass,sourceMethod,query});
                logger.log(Level.INFO, "Finished {0} : {1}:: for the viewName: {2}",new Object[]{sourceClass,sourceMethod,viewName});

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"{0} : {1}::  viewName {2} Exception {3}",new Object[]{sourceClass,sourceMethod,viewName,ex});
        }

    }

}
