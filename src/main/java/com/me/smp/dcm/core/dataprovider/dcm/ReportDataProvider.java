/*
 * Builds and runs the queries behind device status reports. Each report is a pair of calls: a
 * builder returns a SelectQuery, and the caller passes that query to the matching count method,
 * which returns a JSONObject. The system status pair groups managed computers by device type and
 * status ID and counts them through RelationalAPI. The unique device pair keeps, for each device
 * instance, the audit events at its latest insertion time, and counts them through persistence. A
 * builder or count method that throws only logs the error, so callers get a partial or empty
 * result rather than an exception.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ReportDataProvider implements IReportDataProvider {
    private static final String SOURCE_CLASS = "ReportDataProvider";
    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    @Override
    public SelectQuery getSelectQueryForSystemDeviceStatus(Long deviceType) {
        String sourceMethod = "getSelectQueryForSystemDeviceStatus";
        SelectQuery selectQuery = null;
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "ResourceToDeviceStatusRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ResourceToDeviceStatusRel", "SupportedDeviceTypes", new String[]{"SUPPORTED_DEVICE_TYPE_ID"}, new String[]{"SUPPORTED_ID"}, Join.INNER_JOIN));
            // Only computers with a MANAGED_STATUS of 61 are counted; the device type filter is
            // added to this with AND only when deviceType is given.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            if (deviceType != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            Column deviceTypeCol = Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID");
            Column statusCol = Column.getColumn("ResourceToDeviceStatusRel", "STATUS_ID");
            Column resourceCol = Column.getColumn("ResourceToDeviceStatusRel", "RESOURCE_ID");
            // Counting distinct RESOURCE_ID means a resource that appears more than once in one
            // device type and status group is counted once.
            Column countColumn = resourceCol.distinct().count();
            countColumn.setColumnAlias("resourceCount");
            countColumn.setColumnName("resourceCount");
            List grpList = new ArrayList<>();
            grpList.add(deviceTypeCol);
            grpList.add(statusCol);
            GroupByClause groupByClause = new GroupByClause(grpList);
            selectQuery.setGroupByClause(groupByClause);
            selectQuery.addSelectColumn(deviceTypeCol);
            selectQuery.addSelectColumn(statusCol);
            selectQuery.addSelectColumn(countColumn);
        } catch (Exception ex) {
            // If building the query throws, the caller still gets what was built so far, or null
            // if the base query itself could not be made.
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while getDeviceTypeFromFilter:", ex);
        }
        return selectQuery;
    }

    /**
     * Reads the grouped rows from the system status query and adds each row's resourceCount into
     * the key for its STATUS_ID. optInt gives 0 for an absent key, so the first row for a status
     * starts from zero. Rows from several device types are summed: for example, rows (type 1,
     * status 0, 5) and (type 2, status 0, 3) give blockedCount 8. A key is present only if at
     * least one row had that status. Other status values are skipped, and a null resourceCount
     * adds 0.
     */
    @Override
    public JSONObject getSystemDeviceStatusCount(SelectQuery selectQuery) {
        String sourceMethod = "getSystemDeviceStatusCount";
        JSONObject jsonObject = new JSONObject();
        DataSet ds = null;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            ds = relAPI.executeQuery(selectQuery, con);
            // STATUS_ID: 0 blocked, 1 allowed, 2 read only, 4 non-compliant endpoint
            while (ds.next()) {
                if (Long.parseLong(ds.getValue("STATUS_ID").toString()) == 0L) {
                    jsonObject.put("blockedCount", jsonObject.optInt("blockedCount") + ((ds.getValue("resourceCount") != null) ? Integer.parseInt(ds.getValue("resourceCount").toString()) : 0));
                } else if (Long.parseLong(ds.getValue("STATUS_ID").toString()) == 1L) {
                    jsonObject.put("allowedCount", jsonObject.optInt("allowedCount") + ((ds.getValue("resourceCount") != null) ? Integer.parseInt(ds.getValue("resourceCount").toString()) : 0));
                } else if(Long.parseLong(ds.getValue("STATUS_ID").toString()) == 2L) {
                    jsonObject.put("readOnlyCount", jsonObject.optInt("readOnlyCount") + ((ds.getValue("resourceCount") != null) ? Integer.parseInt(ds.getValue("resourceCount").toString()) : 0));
                } else if (Long.parseLong(ds.getValue("STATUS_ID").toString())==4L){
                    jsonObject.put("ncDeviceCount", jsonObject.optInt("ncDeviceCount") + ((ds.getValue("resourceCount") != null) ? Integer.parseInt(ds.getValue("resourceCount").toString()) : 0));
                }
            }
            ds.close();
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while getDeviceTypeFromFilter:", ex);
        } finally {
            // Closing errors are ignored so that the JSON built so far is still returned.
            try {
                if (con != null) {
                    con.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception exception) {
            }
        }
        return jsonObject;
    }

    /**
     * Builds a subquery that gets the maximum DEVICE_INSERTED_TIME for each
     * DEVICE_INSTANCE_DETAILS_ID. It then joins DeviceAuditEvents to that subquery on both
     * columns, so that only the events at each instance's latest time are kept. If two events
     * share that latest time, both are kept.
     */
    @Override
    public SelectQuery getSelectQueryForUniqueDeviceStatus(Long deviceType) {
        String sourceMethod = "getSelectQueryForUniqueDeviceStatus";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
        try {
            String lastdeviceOccurrenceColAlias = "LAST_OCCURRENCE";
            String lastDerivedQueryName = "lastSubQuery";

            SelectQuery lastSelectQuery = new SelectQueryImpl(Table.getTable("DeviceAuditEvents"));
            Column deviceInstanceCol = Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID");
            Column connectedCol = Column.getColumn("DeviceAuditEvents", "DEVICE_INSERTED_TIME");
            Column recentCol = connectedCol.maximum();
            recentCol.setColumnAlias(lastdeviceOccurrenceColAlias);
            recentCol.setColumnName(lastdeviceOccurrenceColAlias);
            Criteria criteria = null;

            // When deviceType is null, the criteria stays null and the subquery has neither the
            // DeviceInstanceDetails join nor a filter, so every device instance is included.
            if (deviceType != null) {
                lastSelectQuery.addJoin(new Join("DeviceAuditEvents", "DeviceInstanceDetails", new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, new String[]{"DEVICE_INSTANCE_DETAILS_ID"}, Join.INNER_JOIN));
                if (criteria != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL));
                } else {
                    criteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL);
                }
            }

            lastSelectQuery.setCriteria(criteria);
            lastSelectQuery.addSelectColumn(deviceInstanceCol);
            lastSelectQuery.addSelectColumn(recentCol);

            List groupList = new ArrayList();
            groupList.add(deviceInstanceCol);
            GroupByClause groupByClausey = new GroupByClause(groupList);
            lastSelectQuery.setGroupByClause(groupByClausey);

            // Join each audit event to the latest insertion time of its device instance
            DerivedTable deviceLastDerivedTable = new DerivedTable(lastDerivedQueryName, lastSelectQuery);
            // The right-hand join columns are the subquery's grouped column name and the MAX
            // alias, and they are paired in order with the left-hand columns.
            selectQuery.addJoin(new Join(Table.getTable("DeviceAuditEvents"), deviceLastDerivedTable,
                    new String[]{"DEVICE_INSTANCE_DETAILS_ID", "DEVICE_INSERTED_TIME"},
                    new String[]{deviceInstanceCol.getColumnName(),lastdeviceOccurrenceColAlias}, Join.INNER_JOIN));

            selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICEAUDIT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "DEVICE_INSTANCE_DETAILS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"));
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while getDeviceTypeFromFilter:", ex);
        }
        return selectQuery;
    }

    /**
     * Loads the rows of the unique device query through persistence and derives three counts from
     * them.
     */
    @Override
    public JSONObject getUniqueDeviceStatusCount(SelectQuery selectQuery) {
        String sourceMethod = "getSystemDeviceStatusCount";
        JSONObject jsonObject = new JSONObject();
        Integer totalDeviceCount = 0;
        Integer allowedDeviceCount = 0;
        Integer blockedDeviceCount = 0;
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // For an empty result all three counts stay 0, and they are still written to the JSON.
            if (!dataObject.isEmpty()) {
                totalDeviceCount = dataObject.size("DeviceAuditEvents");

                // Only rows with EVENT_TYPE 0 are counted as allowed.
                Iterator iterator = dataObject.getRows("DeviceAuditEvents", new Criteria(Column.getColumn("DeviceAuditEvents", "EVENT_TYPE"), 0, QueryConstants.EQUAL));
                while (iterator.hasNext()) {
                    iterator.next();
                    allowedDeviceCount++;
                }
                // Blocked means every row that is not allowed: for 10 rows with 3 having
                // EVENT_TYPE 0, allowedCount is 3 and blockedCount is 7.
                blockedDeviceCount = totalDeviceCount-allowedDeviceCount;
            }
            jsonObject.put("totalCount", totalDeviceCount);
            jsonObject.put("allowedCount", allowedDeviceCount);
            jsonObject.put("blockedCount", blockedDeviceCount);
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while getDeviceTypeFromFilter:", ex);
        }
        return jsonObject;
    }
}
