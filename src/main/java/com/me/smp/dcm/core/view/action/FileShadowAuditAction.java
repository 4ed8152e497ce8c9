/*
 * Narrows the file-shadow audit report query from request parameters before the framework runs it.
 * The framework passes the view's query to setCriteria. For the view "FileShadowAuditView", every
 * supplied filter whose value is not "all" is ANDed into one criterion, a left join exposes the
 * user name, and the query is wrapped by SecurityComputerQueryProvider and given a default sort.
 * getCriteriaForPeriod turns a numeric period code into a lower bound on CONNECTED_TIME. Export
 * requests also write an event-log entry and a one-line security log, and the query always ends up
 * in the superclass's setCriteria.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class FileShadowAuditAction extends DCViewRetrieverAction {

    /**
     * One logger is shared by every instance, and sourceClass prefixes each log message.
     */
    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = FileShadowAuditAction.class.getName();

    /**
     * Adds nothing of its own; the call goes straight to the superclass.
     */
    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * criteria starts null, and each filter either becomes it or is ANDed onto it. With no
     * filters, the query's own criteria is left untouched. An exception is logged and swallowed,
     * and the superclass still runs with any joins added before the failure.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
        // Starts empty so the catch block can log a view name even if getUniqueId was never
        // reached.
        String viewName = "";
        try {
            HttpServletRequest request = viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // The export log is written for any view served by this action, before the view-name
            // check below.
            if (request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true")) {
                String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                DCEventLogUtil.getInstance().addEvent(15412, loginUser != null ? loginUser : "\u00c3\u009cnknown", null, "smp.dcm.event.FILE_REPORT_EXPORT", null, true);
                JSONObject jsonObject = new JSONObject();
                SecurityOneLineLogger.log("Device Control", "FILESHADOW_REPORT", jsonObject, Level.INFO);
            }
            String cgId = request.getParameter("gid");
            String computerID = request.getParameter("cid");
            String userID = request.getParameter("user");
            String noOfDays = request.getParameter("numberOfDays");
            String startTime = request.getParameter("start");
            String endTime = request.getParameter("end");
            String domain = request.getParameter("domain");
            String period = request.getParameter("period");
            String status = request.getParameter("fsStatus");
            Criteria criteria = null;
            // Only this view gets filters, joins and a default sort; any other view passes to the
            // superclass unchanged.
            if (viewName.equalsIgnoreCase("FileShadowAuditView")) {
                if (domain != null && !domain.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("ComputerResource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("ComputerResource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false));
                    }
                }
                if (period != null && !period.equalsIgnoreCase("all")) {
                    // A non-numeric period makes parseInt throw, which the catch block logs, so no
                    // filter is applied. A code outside 0 to 9 yields null and adds no period
                    // filter.
                    Criteria periodCriteria = this.getCriteriaForPeriod(Integer.parseInt(period));
                    if (periodCriteria != null) {
                        if (criteria == null) {
                            criteria = periodCriteria;
                        } else {
                            criteria = criteria.and(periodCriteria);
                        }
                    }
                }
                if (status != null && !status.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("FileShadowInfo", "STATUS"), status, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("FileShadowInfo", "STATUS"), status, QueryConstants.EQUAL));
                    }
                }
                if (computerID != null && !computerID.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("ComputerResource", "RESOURCE_ID"), computerID, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("ComputerResource", "RESOURCE_ID"), computerID, QueryConstants.EQUAL));
                    }
                }
                if (noOfDays != null && !noOfDays.equalsIgnoreCase("all")) {
                    // 60 × 60 × 24 × 1000 = 86,400,000 milliseconds in a day.
                    Long oneDayPeriod = (60 * 60 * 24 * 1000L);
                    Long currentTime = System.currentTimeMillis();
                    // whole days elapsed since the connection time
                    Column lhs = Column.createOperation(Operation.operationType.SUBTRACT, currentTime, Column.getColumn("FileShadowAudit", "CONNECTED_TIME"));
                    // BIGINT is needed because the millisecond difference overflows int: 30 days
                    // is 2,592,000,000, above 2,147,483,647.
                    lhs.setType(Types.BIGINT);
                    Column daysCol = Column.createOperation(Operation.operationType.DIVIDE, lhs, oneDayPeriod);
                    daysCol.setType(Types.INTEGER);
                    // Keeps rows whose day count, measured from this request's clock, is at most
                    // noOfDays. For example, "7" keeps connections from roughly the last week.
                    Criteria daysCriteria = new Criteria(daysCol, noOfDays, QueryConstants.LESS_EQUAL);
                    if (criteria == null) {
                        criteria = daysCriteria;
                    } else {
                        criteria = criteria.and(daysCriteria);
                    }
                }
                // Both bounds must be present, and both are inclusive. The raw parameter strings
                // are compared with CONNECTED_TIME. If only one bound is sent, no range filter is
                // added.
                if (startTime != null && endTime != null) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), startTime, QueryConstants.GREATER_EQUAL);
                        criteria = criteria.and(new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), endTime, QueryConstants.LESS_EQUAL));
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), startTime, QueryConstants.GREATER_EQUAL));
                        criteria = criteria.and(new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), endTime, QueryConstants.LESS_EQUAL));
                    }
                }
                if (cgId != null && !cgId.equalsIgnoreCase("all")) {
                    // Maps the custom group id to its collection id for device policies. A
                    // non-numeric gid makes parseLong throw into the catch block.
                    Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(Long.parseLong(cgId), customerId, "Device");
                    // The join supplies the CollnToResources table the COLLECTION_ID criterion
                    // refers to. Being inner, it drops computers that have no collection row.
                    selectQuery.addJoin(new Join("ComputerResource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "ComputerResource", "CollnToResources", Join.INNER_JOIN));
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL, false);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL, false));
                    }
                }

                if (userID != null && !userID.equalsIgnoreCase("all")) {
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("UserResource", "RESOURCE_ID", "UserResource.RESOURCE_ID"), userID, QueryConstants.EQUAL);
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("UserResource", "RESOURCE_ID", "UserResource.RESOURCE_ID"), userID, QueryConstants.EQUAL));
                    }
                }

                // The join condition excludes the resource named "SYSTEM" and links each
                // audit-to-user row to its user resource.
                Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
                joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FSAuditToUserResourceRel", "USER_RESOURCE_ID"), Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL));
                // Resource is joined under the alias UserResource, which the user filter and the
                // name column rely on. As a left join, it keeps audit rows with no matching user,
                // whose name is then null.
                selectQuery.addJoin(new Join("FSAuditToUserResourceRel", "FSAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));
                Column userNameColumn = new Column("UserResource", "NAME", "UserResource.NAME");
                selectQuery.addSelectColumn(userNameColumn);

                // The returned query replaces the local one, so the sort, criteria and superclass
                // call all act on the wrapped query.
                selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);

                List sortColumns = selectQuery.getSortColumns();
                // The default sort applies only when nothing is sorted yet. The false flag gives
                // descending computer name, matching the ascending flag used by SortColumn in
                // GroupCollectionAction.
                if (sortColumns.size() < 1) {
                    selectQuery.addSortColumn(new SortColumn("ComputerResource", "NAME", false));
                    logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
                }
                // Set only when at least one filter was built.
                if (criteria != null) {
                    selectQuery.setCriteria(criteria);
                }

                RelationalAPI.getInstance().getSelectSQL(selectQuery);

                logger.log(Level.INFO, " Finished {0} : {1} :: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: viewName : {2} :: Exception: {3} ", new Object[]{sourceClass, sourceMethod, viewName, ex});
        }
        // Runs on success and failure alike, so the view always reaches the superclass.
        super.setCriteria(selectQuery, viewCtx);

    }

    /**
     * Maps codes 0 to 9 to a CONNECTED_TIME lower bound in the default time zone and locale. Codes
     * 0 to 2 first drop to midnight, then move to the start of the week, month or year. Codes 3 to
     * 9 subtract from the current instant and keep the time of day. Any other code returns null,
     * and a null argument fails when the switch unboxes it.
     */
    public Criteria getCriteriaForPeriod(Integer period) {
        Criteria criteria = null;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        switch (period) {
            case 0:
                //this week
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                // This resolves to the first day of the current week for the calendar's locale.
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                long filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 1:
                //this month
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                // At 14:30 on 15 March, the bound becomes 1 March at 00:00:00.000.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 2:
                //this year
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                // Day 1 of the year gives midnight on 1 January of the current year.
                cal.set(Calendar.DAY_OF_YEAR, 1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 3:
                //last 7 days
                cal.add(Calendar.DAY_OF_MONTH, -7);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 4:
                //last month
                cal.add(Calendar.MONTH, -1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 5:
                //last 2 months
                cal.add(Calendar.MONTH, -2);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 6:
                //last 3 months
                cal.add(Calendar.MONTH, -3);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 7:
                //last 6 months
                cal.add(Calendar.MONTH, -6);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 8:
                //last 9 months
                cal.add(Calendar.MONTH, -9);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
            case 9:
                //last year
                cal.add(Calendar.YEAR, -1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;
        }
        // Null for any code no case matched; the caller then skips the period filter.
        return criteria;
    }
}
