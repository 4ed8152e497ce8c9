/*
 * Deletes one page of old file audit rows for a customer, as a scheduled task. executeTask reads
 * batch, start, limit, beforeNDays and customerId from the task properties and continues only when
 * all are present and not negative. getFileAuditData then selects a window of FILEAUDIT_ID values
 * from FileAuditOperation joined to Resource, for that customer, with EVENT_NOTIFIED_TIME before
 * beforeNDays. deleteFileAuditData removes the rows with those IDs. Failures at each step are
 * logged and not rethrown.
 */
package com.me.smp.dcm.core.handler.fileaudit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileAuditDeleteTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("FileAuditLogger");

    public FileAuditDeleteTask() {
    }

    @Override
    public void executeTask(Properties props) {
        try {
            logger.log(Level.INFO, "FileAuditDeleteTask async task executed");
            // Each value must already be an Integer or Long of the cast type, or the cast throws
            // and the catch below logs it. A missing or null entry becomes -1, which fails the
            // guard below, so nothing is deleted. For example, start 0 with limit 500 passes,
            // while an absent customerId stops the task.
            Integer batch = (props.containsKey("batch") && props.get("batch") != null) ? (Integer) props.get("batch") : -1;
            Integer start = (props.containsKey("start") && props.get("start") != null) ? (Integer) props.get("start") : -1;
            Integer limit = (props.containsKey("limit") && props.get("limit") != null) ? (Integer) props.get("limit") : -1;
            Long beforeNDays = (props.containsKey("beforeNDays") && props.get("beforeNDays") != null) ? (Long) props.get("beforeNDays") : -1L;
            Long customerId = (props.containsKey("customerId") && props.get("customerId") != null) ? (Long) props.get("customerId") : -1L;
            if (batch > -1 && start > -1 && limit > -1 && beforeNDays > -1 && customerId > -1) {
                deleteFileAuditDBData(batch, start, limit, beforeNDays, customerId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while generating archive file for FileAuditArchive : ", ex);
        }
    }

    private void deleteFileAuditDBData(Integer batch, Integer start, Integer limit, Long beforeNDays, Long customerId) {
        try {
            Set<Long> processedAuditIds = getFileAuditData(start, limit, beforeNDays, customerId);
            deleteFileAuditData(processedAuditIds);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while generating archive file for FileAuditReport : ", ex);
        }
    }

    /**
     * beforeNDays is compared directly with EVENT_NOTIFIED_TIME as a cutoff, so it must be in that
     * column's units. If the query itself fails, the returned set is empty.
     */
    private Set<Long> getFileAuditData(int start, int limit, Long beforeNDays, Long customerID) {
        Set<Long> auditIds = new HashSet<>();
        DataSet ds = null;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAuditOperation"));
            // The inner join to Resource is what lets the criteria filter by CUSTOMER_ID;
            // operations without a matching Resource row are not selected.
            selectQuery.addJoin(new Join(
                    "FileAuditOperation",
                    "Resource",
                    new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"},
                    Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
            criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            // The range limits the result to limit rows starting at start, so one run handles a
            // single page.
            selectQuery.setRange(new Range(start, limit));
            selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID"));

            ds = relAPI.executeQuery(selectQuery, con);
            auditIds = getFileAuditData(ds);
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting  FileAuditReport DO : ", ex);
        } finally {
            // The connection and data set are released on every path, and errors while closing
            // them are ignored.
            try {
                if (con != null) {
                    con.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception e) {
            }
        }
        return auditIds;
    }

    /**
     * Returns whatever IDs were read before any failure, so a partial page can still be deleted;
     * the set also drops duplicate IDs.
     */
    private Set<Long> getFileAuditData(DataSet ds) {
        Set<Long> auditIds = new HashSet<>();
        try {
            if (ds != null) {
                while (ds.next()) {
                    auditIds.add((Long) ds.getValue("FILEAUDIT_ID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while converting  FileAuditReport DS to String : ", ex);
        }
        return auditIds;

    }

    private void deleteFileAuditData(Set<Long> auditIds) {
        try {
            // A single persistence delete removes every FileAuditOperation row whose ID is in the
            // set.
            Criteria criteria = new Criteria(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID"), auditIds.toArray(), QueryConstants.IN);
            SyMUtil.getPersistence().delete(criteria);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleting the FileAuditReport data (deleteArchievedAuditData) : ", ex);
        }
    }

}
