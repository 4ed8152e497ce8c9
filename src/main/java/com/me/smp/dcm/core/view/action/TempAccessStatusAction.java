/*
 * Builds the database query behind a report on temporary-access policies. setCriteria is the main
 * path: it reads filter parameters from the request, adds joins and select columns for one view,
 * ANDs every filter into one Criteria, sets it on the query and then hands the query to the parent
 * class. getCriteriaForPeriod and getStatusCriteria turn numeric period and status codes into
 * Criteria. For codes they do not handle they return null, and setCriteria then skips that filter.
 * setSortColumn adds a sort on a computer-name column when the parent leaves the query unsorted. A
 * request flagged as an export also writes an event-log entry and a one-line log.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class TempAccessStatusAction extends DCViewRetrieverAction
{

    /**
     * Shared by every instance. Each log call passes sourceClass and the method name as the first
     * two message parameters.
     */
    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = TempAccessStatusAction.class.getName();

    /**
     * Adds nothing to the parent's pre-rendering and returns its result unchanged.
     */
    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception
    {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    /**
     * Called with the view's query. It mutates that query: joins, select columns, a default sort
     * and the final criteria, and then calls super.setCriteria. A NumberFormatException from any
     * numeric parameter lands in the catch block.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
    {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
        String viewName = "";
        try
        {
            HttpServletRequest request = viewCtx.getRequest();
            // The unique id picks which branch below builds the joins. It is also logged on both
            // the success and the failure paths.
            viewName = viewCtx.getUniqueId();

            // Export bookkeeping only runs when isExport is "true" in any letter case. It does not
            // change the query.
            if (request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true"))
            {
                // When no login name is available, the event is recorded under the literal
                // fallback name below instead of null.
                String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                DCEventLogUtil.getInstance().addEvent(15413, loginUser != null ? loginUser : "\u00c3\u009cnknown", null, "smp.dcm.event.DEVICE_EXEMPTION_REPORT_EXPORT", null,true);
                SecurityOneLineLogger.log("Device Control", "DEVICE_EXEMPTION_REPORT", new JSONObject(), Level.INFO);

            }
            String deviceType = request.getParameter("deviceType");
            String domain = request.getParameter("domain");
            String period = request.getParameter("currentPeriod");
            // Absent or "all" gives null, which skips the status filter further down. Any other
            // value must parse as an int, or the whole method fails.
            Integer statusId = request.getParameter("deviceExemptStatus") != null && !request.getParameter("deviceExemptStatus").equalsIgnoreCase("all") ? Integer.parseInt(request.getParameter("deviceExemptStatus")) : null;
            String platformID = request.getParameter("platform");
            Criteria criteria = null;

            // These three policy conditions form the base filter for every view. Each later filter
            // is ANDed onto this chain, so criteria is never null after this point.
            criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), new Object[]{2, 6}, QueryConstants.IN));

            //Choosing Temporary Access Report based on View Name
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "TemporaryAccess", QueryConstants.EQUAL));
            // Only this view gets the joins and select columns built here. Any other view keeps
            // the tables its query already has and is further restricted by WHITELIST_TYPE in the
            // else branch.
            if (viewName.equalsIgnoreCase("TempAccessAllStatusReport"))
            {

                // The join matches a device type when SUPPORTED_ID equals the result of the AND
                // function over SUPPORTED_ID and ALLOWED_DEVICES. With ALLOWED_DEVICES 6,
                // SUPPORTED_ID 2 gives 6 AND 2 = 2 and joins, while SUPPORTED_ID 1 gives 0 and is
                // dropped. A single policy row can therefore repeat once per matching device type.
                Column joinCol = Column.createFunction("AND", new Object[]
                {
                    Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"), Column.getColumn("TemporaryAccess", "ALLOWED_DEVICES")
                });
                // Typed as BIGINT so the function result compares as a number against
                // SUPPORTED_ID.
                joinCol.setType(Types.BIGINT);
                Criteria joinCriteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "SUPPORTED_ID"), joinCol, QueryConstants.EQUAL);
                selectQuery.addJoin(new Join("SupportedDeviceTypes", "TemporaryAccess", joinCriteria, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("TemporaryAccess", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                // This is the only left join, so policies with no TempAccessStatus row still
                // appear, with null applied time and agent flag.
                selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessStatus", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.LEFT_JOIN));
                selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToUser", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
                // Resource is joined twice under the aliases CR (via RESOURCE_ID) and UR (via
                // USER_RESOURCE_ID). The domain filter and setSortColumn refer to these alias
                // names.
                selectQuery.addJoin(new Join("TempAccessToResource", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "TempAccessToResource", "CR", Join.INNER_JOIN));
                selectQuery.addJoin(new Join("TempAccessToResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("TempAccessToUser", "Resource", new String[]{"USER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "TempAccessToUser", "UR", Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
                // The column aliases given here are the names the view reads results by. The sort
                // parameter "CR.NAME" matches one of them.
                selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_NAME", "Policy.POLICY_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("Policy", "MODIFIED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "DURATION_TYPE", "TemporaryAccess.DURATION_TYPE"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "DURATION_FROM", "TemporaryAccess.DURATION_FROM"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "DURATION_TO", "TemporaryAccess.DURATION_TO"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "DURATION", "TemporaryAccess.DURATION"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "ALLOWED_DEVICES", "TemporaryAccess.ALLOWED_DEVICES"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "TA_TYPE", "TemporaryAccess.TA_TYPE"));
                selectQuery.addSelectColumn(Column.getColumn("TempAccessStatus", "APPLIED_TIME", "TempAccessStatus.APPLIED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("TempAccessStatus", "IS_AGENT_DEPLOYED_ACCESS", "TempAccessStatus.IS_AGENT_DEPLOYED_ACCESS"));
                selectQuery.addSelectColumn(Column.getColumn("CR", "NAME", "CR.NAME"));
                selectQuery.addSelectColumn(Column.getColumn("CR", "DOMAIN_NETBIOS_NAME", "CR.DOMAIN_NETBIOS_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("UR", "NAME", "UR.NAME"));
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME", "ManagedComputer.FRIENDLY_NAME"));
            }
            else
            {
                criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), 3, QueryConstants.EQUAL));
            }

            if (deviceType != null && !deviceType.equalsIgnoreCase("all"))
            {
                // DeviceTypes is not joined in this method, so this filter relies on that table
                // already being part of the query.
                criteria = criteria.and(new Criteria(Column.getColumn("DeviceTypes", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL));
            }

            if (domain != null && !domain.equalsIgnoreCase("all"))
            {
                // Filters on the CR alias, which only the TempAccessAllStatusReport branch joins
                // here.
                criteria = criteria.and(new Criteria(Column.getColumn("CR", "DOMAIN_NETBIOS_NAME", "CR.DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL));
            }

            if (period != null && !period.equalsIgnoreCase("all"))
            {
                // Integer.parseInt throws on a non-numeric period. A number outside 0 to 9 yields
                // null and adds no time filter.
                Criteria periodCriteria = getCriteriaForPeriod(Integer.parseInt(period));
                if (periodCriteria != null)
                {
                    criteria = criteria.and(periodCriteria);
                }
            }

            if (statusId != null)
            {
                Criteria statusCriteria = getStatusCriteria(statusId);
                if (statusCriteria != null)
                {
                    criteria = criteria.and(statusCriteria);
                }

            }

            //Adding SortColumn, If the Selectquery doesn't contain SortColumn
            List sortColumns = selectQuery.getSortColumns();
            // A default sort of newest modification first is added only when nothing has set one
            // yet. An explicit sort from the view or the request is left alone.
            if (sortColumns.size() < 1)
            {
                selectQuery.addSortColumn(new SortColumn("Policy", "MODIFIED_TIME", false));
                logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
            }

            // The reference is replaced by the returned query. The platform filter, the final
            // criteria and the OS_PLATFORM column below are all applied to that returned object.
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);

            if (platformID != null && !platformID.equalsIgnoreCase("all"))
            {
                // Reached with criteria always set by the base filter, so in practice only the
                // else branch runs.
                if (criteria == null)
                {
                    criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), (Object) platformID, QueryConstants.EQUAL);
                }
                else
                {
                    criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), (Object) platformID, QueryConstants.EQUAL));
                }

            }

            // This replaces any criteria already on the query with the combined chain built above.
            selectQuery.setCriteria(criteria);
            
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));

            // Runs after the criteria is set on the query, so the parent's processing sees the
            // fully filtered query.
            super.setCriteria(selectQuery, viewCtx);
            // Logs the generated SQL at FINEST level

            String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINEST, "{0} : {1} :: Query: {2}", new Object[]{sourceClass, sourceMethod, query});

            logger.log(Level.INFO, "Finished {0} : {1} ::  for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
        }
        catch (Exception ex)
        {
            // Any failure is logged and rethrown, so the report is not run with the joins added
            // above but without the criteria set by this method.
            logger.log(Level.SEVERE, "{0} : {1}::  viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
            throw new RuntimeException(ex);
        }
    }

    /**
     * Maps a period code to a lower bound on Policy.CREATED_TIME in epoch milliseconds, based on
     * the server's default time zone and locale. Codes 0 to 2 mean the start of the current week,
     * month or year, at midnight. Codes 3 to 9 step back from now by 7 days, or by 1, 2, 3, 6 or 9
     * months, or by 1 year. Any other code leaves criteria null.
     */
    public Criteria getCriteriaForPeriod(Integer period)
    {
        long filterTime;
        Criteria criteria = null;
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());

        // The Integer is unboxed for the switch. A null period would throw here, but setCriteria
        // only passes a parsed value.
        switch (period)
        {
            case 0:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                // Moves the date to the locale's first day of the current week after the time is
                // zeroed. For example, on a Wednesday with a Sunday-first locale, the bound
                // becomes the preceding Sunday at 00:00.
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 1:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 2:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                cal.set(Calendar.DAY_OF_YEAR, 1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 3:
                // Unlike codes 0 to 2, the relative periods keep the current time of day. Run at
                // 15:30 on the 10th, code 3 gives the 3rd at 15:30.
                cal.add(Calendar.DAY_OF_MONTH, -7);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 4:
                // Calendar clamps to the month's length: from 31 March, one month back gives the
                // last day of February.
                cal.add(Calendar.MONTH, -1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 5:
                cal.add(Calendar.MONTH, -2);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 6:
                cal.add(Calendar.MONTH, -3);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 7:
                cal.add(Calendar.MONTH, -6);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 8:
                cal.add(Calendar.MONTH, -9);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

            case 9:
                cal.add(Calendar.YEAR, -1);
                filterTime = cal.getTime().getTime();
                criteria = new Criteria(Column.getColumn("Policy", "CREATED_TIME"), filterTime, QueryConstants.GREATER_EQUAL);
                break;

        }

        return criteria;
    }

    /**
     * Turns a status code into conditions on applied time, duration type and duration fields.
     * Codes other than 0 to 3 return null, which setCriteria skips. The TemporaryAccess and
     * TempAccessStatus columns used here are only joined in the TempAccessAllStatusReport branch
     * of setCriteria.
     */
    public Criteria getStatusCriteria(Integer status)
    {
        Criteria criteria = null;
        if (status == 0)
        {
            // An APPLIED_TIME of 0 is the only test for code 0.
            criteria = new Criteria(Column.getColumn("TempAccessStatus", "APPLIED_TIME"), 0, QueryConstants.EQUAL);

        }
        else if (status == 1)
        {
            // Code 1 needs a non-zero APPLIED_TIME and a DURATION_FROM still after the current
            // time. It only covers DURATION_TYPE 2, where the access is bounded by the
            // DURATION_FROM/DURATION_TO window.
            criteria = new Criteria(Column.getColumn("TempAccessStatus", "APPLIED_TIME"), 0, QueryConstants.GREATER_THAN);
            criteria = criteria.and(new Criteria(Column.getColumn("TemporaryAccess", "DURATION_FROM"), System.currentTimeMillis(), QueryConstants.GREATER_THAN));
            criteria = criteria.and(new Criteria(Column.getColumn("TemporaryAccess", "DURATION_TYPE"), 2, QueryConstants.EQUAL));
        }
        else if (status == 2)
        {
            // Codes 2 and 3 share one shape: an APPLIED_TIME condition ANDed with either a
            // DURATION_TYPE 1 branch or a DURATION_TYPE 2 branch. Operators here are given as raw
            // QueryConstants codes, not named constants.
            criteria = new Criteria(Column.getColumn("TempAccessStatus", "APPLIED_TIME"), 0, 5);
            Criteria fixedDurationCriteria = new Criteria(Column.getColumn("TemporaryAccess", "DURATION_TYPE"), 1, 0);
            // The end time for type 1 is APPLIED_TIME plus DURATION multiplied by 60000. For
            // example, APPLIED_TIME 1,000,000 with DURATION 30 gives 1,000,000 + 1,800,000 =
            // 2,800,000, which is then compared with the current time in milliseconds.
            Column durationMSCol = Column.createFunction("MULTIPLICATION", new Object[]
            {
                Column.getColumn("TemporaryAccess", "DURATION"), 60 * 1000
            });
            durationMSCol.setType(Types.BIGINT);
            Column appliedDuration = Column.createFunction("ADDITION", new Object[]
            {
                Column.getColumn("TempAccessStatus", "APPLIED_TIME"), durationMSCol
            });
            appliedDuration.setType(Types.BIGINT);

            fixedDurationCriteria = fixedDurationCriteria.and(new Criteria(appliedDuration, System.currentTimeMillis(), 5));

            Criteria windowDurationCriteria = new Criteria(Column.getColumn("TemporaryAccess", "DURATION_TYPE"), 2, 0);

            // For type 2 the current time is compared against both ends of the
            // DURATION_FROM/DURATION_TO window. Each System.currentTimeMillis call reads the clock
            // again, so the values can differ by a few milliseconds.
            windowDurationCriteria = windowDurationCriteria.and(new Criteria(Column.getColumn("TemporaryAccess", "DURATION_FROM"), System.currentTimeMillis(), 6));
            windowDurationCriteria = windowDurationCriteria.and(new Criteria(Column.getColumn("TemporaryAccess", "DURATION_TO"), System.currentTimeMillis(), 4));
            criteria = criteria.and(fixedDurationCriteria.or(windowDurationCriteria));

        }
        else if (status == 3)
        {

            criteria = new Criteria(Column.getColumn("TempAccessStatus", "APPLIED_TIME"), 0, 5);
            Criteria fixedDurationCriteria = new Criteria(Column.getColumn("TemporaryAccess", "DURATION_TYPE"), 1, 0);
            Criteria windowDurationCriteria = new Criteria(Column.getColumn("TemporaryAccess", "DURATION_TYPE"), 2, 0);

            Column durationMSCol = Column.createFunction("MULTIPLICATION", new Object[]
            {
                Column.getColumn("TemporaryAccess", "DURATION"), 60 * 1000
            });
            durationMSCol.setType(Types.BIGINT);
            Column appliedDuration = Column.createFunction("ADDITION", new Object[]
            {
                Column.getColumn("TempAccessStatus", "APPLIED_TIME"), durationMSCol
            });
            appliedDuration.setType(Types.BIGINT);

            // Code 3 compares the current time with the computed end (type 1) or with DURATION_TO
            // (type 2), using an operator code that differs from those used by code 2.
            fixedDurationCriteria = fixedDurationCriteria.and(new Criteria(appliedDuration, System.currentTimeMillis(), 7));
            windowDurationCriteria = windowDurationCriteria.and(new Criteria(Column.getColumn("TemporaryAccess", "DURATION_TO"), System.currentTimeMillis(), 7));

            criteria = criteria.and(fixedDurationCriteria.or(windowDurationCriteria));
        }

        return criteria;
    }

    /**
     * The parent sorts first. Only when that leaves no sort columns are _SB and _SO read from the
     * request.
     */
    @Override
    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception
    {
        super.setSortColumn(query, viewCtx);
        List<SortColumn> sortCols = query.getSortColumns();
        HttpServletRequest request = viewCtx.getRequest();
        SortColumn sortColumn = null;
        if (sortCols.isEmpty())
        {
            String sortOrder = request.getParameter("_SO");
            String columnName = request.getParameter("_SB");
            Boolean isAsc = false;

            // Only "A" gives ascending order. Any other value, or no value, sorts descending.
            if (sortOrder != null && sortOrder.equals("A"))
            {
                isAsc = true;
            }
            if (columnName != null)
            {
                // Just two sort names are mapped, both matched in any letter case. Any other _SB
                // value leaves the query without a sort from this method.
                if (columnName.equalsIgnoreCase("CR.NAME"))
                {
                    sortColumn = new SortColumn(Column.getColumn("CR", "NAME"), isAsc);

                }
                else if (columnName.equalsIgnoreCase("ManagedComputer.FRIENDLY_NAME"))
                {
                    sortColumn = new SortColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME"), isAsc);
                }
                if (sortColumn != null)
                {
                    query.addSortColumn(sortColumn);
                }
            }
        }
    }

}
