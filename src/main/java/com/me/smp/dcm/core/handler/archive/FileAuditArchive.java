/*
 * Exports one page of a customer's file audit events older than a cutoff to a CSV file, then
 * deletes the exported events from the database. The scheduler calls executeTask with the page
 * parameters. generateFileAuditArchiveFile then reads the page through the query from
 * getFileAuditReportQuery, turns the rows into CSV text, writes the file, and only then deletes
 * the audit IDs it wrote. One audit can span several joined rows, so the page is read one row
 * longer than the limit. An audit cut off at the page end can then be held back whole for a later
 * run. Each step logs and swallows its exceptions instead of passing them on.
 */
package com.me.smp.dcm.core.handler.archive;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.dc.common.api.utils.I18N;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.core.constant.FileAuditOperationTypes;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;

public class FileAuditArchive implements SchedulerExecutionInterface {

	private static Logger logger = Logger.getLogger("FileAuditLogger");

	@Override
	public void executeTask(Properties props) {
		try {
			logger.log(Level.INFO, "FileAuditArchive async task executed");
			// Each parameter falls back to -1, or to an empty path, when it is missing or null. A
			// value of the wrong boxed type, such as an Integer under beforeNDays, throws
			// ClassCastException, which the outer catch logs.
			Integer batch = props.containsKey("batch") && props.get("batch") != null ? (Integer) props.get("batch") : -1;
			Integer start = props.containsKey("start") && props.get("start") != null ? (Integer) props.get("start") : -1;
			Integer limit = props.containsKey("limit") && props.get("limit") != null ? (Integer) props.get("limit") : -1;
			Long beforeNDays = props.containsKey("beforeNDays") && props.get("beforeNDays") != null ? (Long) props.get("beforeNDays") : -1;
			Long customerId = props.containsKey("customerId") && props.get("customerId") != null ? (Long) props.get("customerId") : -1;
			String path = props.containsKey("path") && props.get("path") != null ? (String) props.get("path") : "";

			// The archive runs only when every parameter is present and none is negative;
			// otherwise the task does nothing. A limit of 0 passes this check and reaches the
			// query range unchanged, with no trimming of a split audit.
			if (batch > -1 && start > -1 && limit > -1 && beforeNDays > -1 && customerId > -1 && !path.isEmpty()) {
				generateFileAuditArchiveFile(batch, start, limit, beforeNDays, customerId, path);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while generating archive file for FileAuditArchive : ", ex);
		}
	}

	private void generateFileAuditArchiveFile(int batch, int start, int limit, Long beforeNDays, Long customerID, String path) {
		try {
			// executeTask already rejects an empty path, so the default path is used here only for
			// a path made of spaces alone.
			String filePath = path != null && !path.trim().isEmpty() ? path : AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH;
			// Example: customer 5 and batch 2 give FileAudit_5_<dd_MM_yyyy>_2.csv. The batch
			// number is the only part that separates pages exported for the same customer on the
			// same day.
			String fileName = "FileAudit_" + customerID + "_" + getCurrentDate() + "_" + batch + ".csv";
			Map dataMap = getArchiveFileAuditData(start, limit, beforeNDays, customerID);
			String fileContent = dataMap.get("content") != null ? dataMap.get("content").toString() : null;
			// Content is empty in three cases: no rows were read, the query failed, or the whole
			// page belonged to the single held-back audit. In each case nothing is written and
			// nothing is deleted.
			if (fileContent != null && !fileContent.isEmpty()) {
				ApiFactoryProvider.getFileAccessAPI().writeFile(filePath + File.separator + fileName, fileContent.getBytes());
				Set<Long> processedAuditIds = dataMap.get("processedAuditIds") != null ? (HashSet) dataMap.get("processedAuditIds") : new HashSet<Long>();
				// Deletion follows the write, so rows leave the table only after writeFile returns
				// without throwing. The IDs are those left after the held-back audit was removed
				// from the set.
				deleteArchievedAuditData(processedAuditIds);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while generating archive file for FileAuditReport : ", ex);
		}
	}

	private void deleteArchievedAuditData(Set<Long> auditIds)  {
		try {
			// Deletes every FileAuditOperation row whose FILEAUDIT_ID is in the set. If this
			// fails, the error is logged and the rows stay in the table, where they still match
			// the same criteria on a later run.
			Criteria criteria = new Criteria(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID"), auditIds.toArray(), QueryConstants.IN);
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while deleting the FileAuditReport data (deleteArchievedAuditData) : ", ex);
		}
	}

	@SuppressWarnings({ "static-access", "unchecked", "rawtypes" })
	private Map getArchiveFileAuditData(int start, int limit, Long beforeNDays, Long customerID) {
		Map archiveDataMap = new HashMap();
		DataSet ds = null;
		Connection con = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();
			SelectQuery selectQuery = getFileAuditReportQuery();
			// The cutoff is compared directly with EVENT_NOTIFIED_TIME, so only events notified
			// strictly before that value are read.
			Criteria criteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
			criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
			// Only the rows from offset start, up to limit of them, are read in one run, plus one
			// row that shows whether the page ends inside an audit.
			selectQuery.setRange(new Range(start, limit > 0 ? limit + 1 : limit));
			ds = relAPI.executeQuery(selectQuery, con);
			archiveDataMap = getArchiveFileAuditData(ds);
			// The audit of the row past the page, which may have rows inside the page, is left
			// out of this file and kept in the table, so a later run exports all of its rows.
			Object rowCount = archiveDataMap.get("rowCount");
			// Example: a limit of 3 reads up to 4 rows, with audit IDs 10, 11, 12, 12. rowCount 4
			// exceeds 3, so the content keeps only the rows of 10 and 11, and 12 leaves the delete
			// set even though its first row lay inside the page. With 3 rows or fewer, the page
			// reached the end of the matching data and is kept whole.
			if (limit > 0 && rowCount != null && (Integer) rowCount > limit) {
				archiveDataMap.put("content", archiveDataMap.get("leadingContent"));
				((Set) archiveDataMap.get("processedAuditIds")).remove(archiveDataMap.get("lastAuditId"));
			}
			ds.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while getting  FileAuditReport DO : ", ex);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				// Ignore
			}
		}
		// If an exception occurs before the rows are converted, the map is empty, so the caller
		// finds no content and writes nothing.
		return archiveDataMap;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map getArchiveFileAuditData(DataSet ds) {
		HashMap archiveDataMap = new HashMap();
		String data = null;
		Set<Long> auditIds = new HashSet<>();
		Long lastAuditId = null;
		int lastAuditOffset = 0;
		int rowCount = 0;
		try {
			TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
			StringBuilder stringBuilder = new StringBuilder();
			StringBuilder columnHeaderString = new StringBuilder();
			// The header has 23 cells in the same order as the cells of each row below. The four
			// time headers appear twice because each time is written first as its raw stored value
			// and then formatted in the default time zone.
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.AUDIT_ID"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.COMP_NAME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.domain"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.common.USER_NAME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.common.EVENT_TYPE"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.FILE_NAME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_EXTENSION"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.PROCESS_NAME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.DEVICE_NAME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.DEVICE_INSTANCE_PATH"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_SIZE"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.NEW_FILENAME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.EVENT_BLOCKED"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.DIRECTORY"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_CREATED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_MODIFIED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_ACCESSED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.EVENT_NOTIFIED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_CREATED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_MODIFIED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_ACCESSED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.EVENT_NOTIFIED_TIME"), false);
			columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("desktopcentral.common.Time_Zone"), true);
			if (ds != null) {
				while (ds.next()) {
					Long auditId = (Long) ds.getValue("FILEAUDIT_ID");
					// Rows arrive sorted by FILEAUDIT_ID, so the rows of one audit are adjacent.
					// lastAuditOffset therefore ends at the character where the final audit's
					// first row starts. Example: if the rows of audit 10 take 120 characters and
					// audit 12 follows, the offset is 120.
					if (lastAuditId == null || !lastAuditId.equals(auditId)) {
						lastAuditId = auditId;
						lastAuditOffset = stringBuilder.length();
					}
					rowCount++;
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("FILEAUDIT_ID"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("NAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DOMAIN_NETBIOS_NAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("UserResource.NAME"), false);
					// The numeric event type is mapped to a message key, and that key is
					// translated, so this cell holds localized text rather than the stored number.
					stringBuilder = appendValueTrailingComma(stringBuilder, I18N.getMsg(FileAuditOperationTypes.getFileAuditOperationWithId((Integer) ds.getValue("EVENT_TYPE"))), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("FILENAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("EXTENSIONS"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("PROCESSNAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_NAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_INSTANCE_ID"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("FILESIZE"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("NEW_FILENAME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("OPERATION_BLOCKED"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("IS_DIRECTORY"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("CREATED_TIME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("MODIFIED_TIME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("ACCESSED_TIME"), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("EVENT_NOTIFIED_TIME"), false);
					// These four cells format the same raw values written just above, cast to
					// Long.
					stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil.convertLongToDateAndTime((Long)ds.getValue("CREATED_TIME"), timeZone), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil.convertLongToDateAndTime((Long)ds.getValue("MODIFIED_TIME"), timeZone), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil.convertLongToDateAndTime((Long)ds.getValue("ACCESSED_TIME"), timeZone), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil.convertLongToDateAndTime((Long)ds.getValue("EVENT_NOTIFIED_TIME"), timeZone), false);
					stringBuilder = appendValueTrailingComma(stringBuilder, TimeZone.getDefault().getID(), true);
					// The set collapses the repeated ID of an audit that spans several rows.
					auditIds.add((Long)ds.getValue("FILEAUDIT_ID"));
				}
			}
			// This must run before the next line, because append there adds the rows onto
			// columnHeaderString itself. An offset of 0 means the first row already starts the
			// last audit, so there is no earlier audit to keep.
			String leadingData = lastAuditOffset > 0 ? columnHeaderString.toString() + stringBuilder.substring(0, lastAuditOffset) : "";
			// With no rows read, the content is an empty string rather than a lone header.
			data = !(stringBuilder.toString().equalsIgnoreCase("")) ? columnHeaderString.append(stringBuilder).toString() : "";
			archiveDataMap.put("leadingContent", leadingData);
			archiveDataMap.put("lastAuditId", lastAuditId);
			archiveDataMap.put("rowCount", rowCount);
			archiveDataMap.put("content", data);
			archiveDataMap.put("processedAuditIds", auditIds);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while converting  FileAuditReport DS to String : ", ex);
		}
		return archiveDataMap;
	}

	private StringBuilder appendValueTrailingComma(StringBuilder stringBuilder, Object value, Boolean isNewLine) {
		// escapeCsv quotes a value that holds a comma, quote or line break and doubles its inner
		// quotes. String.valueOf writes a null column, such as a missing user or extension from
		// the left joins, as the text null.
		stringBuilder.append(StringEscapeUtils.escapeCsv(String.valueOf(value)));
		// Passing true ends the record with a newline, so the last cell of each record has no
		// trailing comma.
		stringBuilder.append(isNewLine ? "\n" : ",");
		return stringBuilder;
	}

	@SuppressWarnings({ "static-access", "resource" })
	private SelectQuery getFileAuditReportQuery() {
		// Resource is inner-joined, so audits without a matching resource are never read, exported
		// or deleted.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAuditOperation"));
		selectQuery.addJoin(new Join("FileAuditOperation", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("FileAuditOperation", "FileExtensions", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.LEFT_JOIN));
		// An audit linked to several user resources yields one row per link, which is why one
		// audit can fill more than one row.
		selectQuery.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel", new String[] { "FILEAUDIT_ID" }, new String[] { "FILEAUDIT_ID" }, Join.LEFT_JOIN));
		// The UserResource alias of Resource is left-joined with the SYSTEM exclusion inside the
		// join condition. An audit linked only to SYSTEM therefore keeps its row with a null user
		// name instead of being dropped.
		Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
		joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FileAuditToUserResourceRel", "USER_RESOURCE_ID"), Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL));
		selectQuery.addJoin(new Join("FileAuditToUserResourceRel", "FileAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));

		Column userNameColumn = new Column("UserResource", "NAME");
		// The alias lets getValue("UserResource.NAME") read the user's name, while plain NAME
		// reads the name from Resource.
		userNameColumn.setColumnAlias("UserResource.NAME");
		selectQuery.addSelectColumn(userNameColumn);
		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "EVENT_TYPE"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "PROCESSNAME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "FILENAME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "NEW_FILENAME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "FILESIZE"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "DEVICE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "DEVICE_INSTANCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "OPERATION_BLOCKED"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "IS_DIRECTORY"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "CREATED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "MODIFIED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("FileAuditOperation", "ACCESSED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "EXTENSIONS"));
		// Ordering by FILEAUDIT_ID keeps the rows of one audit adjacent, and the held-back audit
		// logic depends on that.
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FileAuditOperation", "FILEAUDIT_ID"), true));
		return selectQuery;
	}

	private String getCurrentDate() {
		Date date = new Date();
		// The date uses the default time zone, and the underscores keep path separators out of the
		// file name.
		SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
		return formatter.format(date);
	}
}
