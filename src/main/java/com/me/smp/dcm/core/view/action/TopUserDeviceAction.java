/*
 * Narrows a dashboard list view to the five user resources linked to the most DeviceAuditEvents
 * rows with EVENT_TYPE 1, ordered by that count from highest down. setCriteria acts only when the
 * view's unique id is TopUserDeviceBlockView. It counts DEVICE_INSTANCE_DETAILS_ID per
 * USER_RESOURCE_ID through DeviceAuditToUserResourceRel in a derived table, then inner-joins
 * Resource to it on the user id. Role-based and security restrictions, plus any custom group
 * filter, are applied inside the subquery to the event's computer, so they govern which events are
 * counted. The finished query is passed on to the parent's setCriteria.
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
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TopUserDeviceAction extends DCViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = TopUserDeviceAction.class.getName();

    public TopUserDeviceAction() {
    }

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
            String dashType = request.getParameter("dashType");
            String componentId = request.getParameter("componentId");
            // Fixed to true, so only events whose EVENT_TYPE is 1 are counted.
            Boolean isBlocked = true;
            Criteria criteria = null;
            Criteria superCriteria = null;
            Long groupId = null;
            // The login id is read for every call, even for other views, and is later used to
            // scope the subquery by role.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // A non-numeric componentId on a group dashboard throws here and is rethrown unchecked
            // from the catch.
            if (dashType != null && dashType.equalsIgnoreCase("group_dashboard") && componentId != null) {
                groupId = Long.parseLong(componentId);
            }
            if (viewName.equalsIgnoreCase("TopUserDeviceBlockView")) {
                if (isBlocked != null) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), isBlocked ? 1 : 0, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), isBlocked ? 1 : 0, QueryConstants.EQUAL));
                    }
                }

                // Outer rows are limited to RESOURCE_TYPE 2, and no group condition is added at
                // this level.
                superCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL);

                if (viewName.equalsIgnoreCase("TopUserDeviceBlockView")) {
                    String deviceCountColAlias = "DEVICE_COUNT";
                    String derivedQueryName = "DeviceCountSubQuery";
                    SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
                    // The inner join to ManagedComputer drops events whose RESOURCE_ID has no
                    // managed-computer row.
                    subSelectQuery.addJoin(new Join("DeviceAuditEvents", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    // Events with no user link are dropped. An event linked to two users is
                    // counted once for each of them.
                    subSelectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceAuditToUserResourceRel", new String[]{"DEVICEAUDIT_ID"}, new String[]{"DEVICEAUDIT_ID"}, Join.INNER_JOIN));
                    // The group filter tests membership of the event's computer, not of the user,
                    // so a user's count includes only events from computers in that group.
                    if (groupId != null && groupId > 0) {
                        subSelectQuery.addJoin(new Join("DeviceAuditEvents", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                        if (criteria == null) {
                            criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL);
                        } else {
                            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
                        }
                    }
                    // Criteria are set before the two providers run, and each provider's returned
                    // query replaces subSelectQuery.
                    subSelectQuery.setCriteria(criteria);
                    subSelectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(subSelectQuery, loginId);
                    subSelectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(subSelectQuery);
                    Column wlIdCol = Column.getColumn("DeviceAuditToUserResourceRel", "USER_RESOURCE_ID");
                    Column deviceIDCol = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID");
                    Column deviceCountCol = deviceIDCol.count();
                    subSelectQuery.addSelectColumn(wlIdCol);
                    subSelectQuery.addSelectColumn(deviceCountCol);
                    // Aliasing the shared Column object lets the outer query select and sort on
                    // DeviceCountSubQuery.DEVICE_COUNT.
                    deviceCountCol.setColumnAlias(deviceCountColAlias);
                    deviceCountCol.setColumnName(deviceCountColAlias);
                    List grpList = new ArrayList();
                    grpList.add(wlIdCol);
                    GroupByClause groupBy = new GroupByClause(grpList);
                    subSelectQuery.setGroupByClause(groupBy);
                    DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                    // Resource.RESOURCE_ID is matched to USER_RESOURCE_ID, so each outer row is a
                    // user. For example, a user tied to four counted events gets DEVICE_COUNT 4.
                    selectQuery.addJoin(new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
                    selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, deviceCountColAlias, deviceCountColAlias));
                    // false gives a descending sort, so the range below keeps the highest counts.
                    selectQuery.addSortColumn(new SortColumn(Column.getColumn(derivedQueryName, deviceCountColAlias, deviceCountColAlias), false));
                }
                // This replaces any criteria already on the outer query with just the
                // resource-type condition.
                selectQuery.setCriteria(superCriteria);
                // Five rows are requested starting at the first, giving the top five users by
                // count.
                selectQuery.setRange(new Range(0, 5));
                selectQuery.setDistinct(true);

                RelationalAPI.getInstance().getSelectSQL(selectQuery);
                logger.log(Level.INFO, "Finished {0} : {1}:: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1}::  viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
            throw new RuntimeException(ex);
        }
        // Runs for every view; views other than TopUserDeviceBlockView arrive with the query
        // unchanged.
        super.setCriteria(selectQuery, viewCtx);

    }

}
