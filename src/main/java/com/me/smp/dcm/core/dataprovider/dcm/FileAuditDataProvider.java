/*
 * Reads the file audit rows of AuditSetting through SyMUtil.getPersistence(), either for every
 * customer or for one. getFileAuditSettings builds a map from customer to retention.
 * getFileAuditSetting starts from fixed defaults, overrides them with the customer's stored row
 * and attaches the file operation types mapped to that row. Both methods catch every exception,
 * log it with SyMLogger.warning and return what they have built so far, so callers get no
 * exception and must cope with partial results.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class FileAuditDataProvider implements IFileAuditDataProvider {

	private static final String SOURCE_CLASS = "FileAuditDataProvider";

	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

	/**
	 * Returns the customer wise file audit properties
	 * 
	 */
	@Override
	public Properties getFileAuditSettings() {
		String sourceMethod = "getFileAuditSettings";

		Properties fileAuditProperties = new Properties();
		try {
			Criteria criteria = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"), AuditSettingConstants.FILE_AUDIT_SETTING_MODULE_ID, QueryConstants.EQUAL);
			DataObject deviceAuditSettingsDO = SyMUtil.getPersistence().get("AuditSetting", criteria);
			if (!deviceAuditSettingsDO.isEmpty()) {
				Iterator<Row> iterator = deviceAuditSettingsDO.getRows("AuditSetting");
				while (iterator.hasNext()) {
					Row row = iterator.next();
					// Rows with reporting enabled keep their DAYS_TO_MAINTAIN, parsed from its
					// string form. For example, an enabled row for customer 5 with 30 days yields
					// 5 -> 30L, while a disabled row yields 5 -> 1L.
					if ((Boolean) row.get("IS_REPORT_ENABLED")) {
						fileAuditProperties.put((Long) row.get("CUSTOMER_ID"), Long.parseLong(row.get("DAYS_TO_MAINTAIN").toString()));
					}
					else {
						fileAuditProperties.put((Long) row.get("CUSTOMER_ID"), 1L);
					}
				}
			}
		}
		catch (Exception e) {
			// An exception in any row ends the loop, but the entries already put stay in the
			// returned Properties.
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
		}
		return fileAuditProperties;
	}
	
	public HashMap<String, Object> getFileAuditSetting(Long customerID) {
		String sourceMethod = "getFileAuditSetting";
		// Defaults are set first so the bean is filled even when the customer has no stored row or
		// the query fails; storeReadOpenOperation is never overwritten below.
		HashMap<String, Object> fileAuditBean = new HashMap<>();
		fileAuditBean.put("customerID", customerID);
		fileAuditBean.put("isReportEnabled", new DCMModuleDataProvider().isFeatureSupported("FA"));
		fileAuditBean.put("storeReadOpenOperation", true);
		fileAuditBean.put("unitOfTime", "hours");
		fileAuditBean.put("dataCollectionInterval", AuditSettingConstants.DEFAULT_DATA_COLLECTION_FREQUENCY);
		fileAuditBean.put("daysToRetain", AuditSettingConstants.DEFAULT_FILE_DAYS_TO_RETAIN);
		List<Integer> fileOperations = new ArrayList<>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"), AuditSettingConstants.FILE_AUDIT_SETTING_MODULE_ID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("AuditSetting", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AuditSetting"));
			// The left join keeps the settings row even when no file operation is mapped to it.
			selectQuery.addJoin(new Join("AuditSetting", "AuditSettingToFileOperation", new String[] { "AUDIT_SETTING_ID" }, new String[] { "AUDIT_SETTING_ID" }, Join.LEFT_JOIN));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			DataObject deviceAuditSettingsDO = SyMUtil.getPersistence().get(selectQuery);
			if (!deviceAuditSettingsDO.isEmpty()) {
				// Only the first AuditSetting row is used if several match the module and
				// customer.
				Row row = deviceAuditSettingsDO.getFirstRow("AuditSetting");
					fileAuditBean.put("customerID", row.get("CUSTOMER_ID"));
					fileAuditBean.put("isReportEnabled", row.get("IS_REPORT_ENABLED"));
					fileAuditBean.put("dataCollectionInterval", row.get("DATA_COLLECTION_INTERVAL"));
					fileAuditBean.put("daysToRetain", row.get("DAYS_TO_MAINTAIN"));
					fileAuditBean.put("unitOfTime", row.get("UNIT_OF_TIME").toString());
					if(deviceAuditSettingsDO.containsTable("AuditSettingToFileOperation")) {
						Iterator<Row> iterator = deviceAuditSettingsDO.getRows("AuditSettingToFileOperation");
						while (iterator.hasNext()) {
							Row fileOperationRow = iterator.next();
							fileOperations.add(Integer.parseInt(fileOperationRow.get("FILEAUDIT_TYPE_ID").toString()));
						}
					}
			}
			// With no stored operations, whether because no row matched or because the join found
			// none, the defaults from AuditDataProvider are used instead.
			if(fileOperations.size() < 1) {
				fileOperations.addAll(new AuditDataProvider().fillDefaultFileOperations());
			}
			// This put sits inside the try, so a failure earlier leaves fileOperations absent from
			// the bean.
			fileAuditBean.put("fileOperations", fileOperations);
		}
		catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
		}
		return fileAuditBean;
	}
}
