/*
 * Reads and writes rows of the UESArchiveSetting table, each holding one customer's archive
 * options for one module: an enabled flag, days to keep and an archive path. The readers turn rows
 * into maps keyed "isEnabled", "daysToRetain" and "path". The writers take a map keyed
 * "customerID", "moduleId", "archievePath", "daysToRetainArchivedFiles" and "isArchieveEnabled",
 * then insert or update the matching row, either straight through persistence or inside a
 * DataObject the caller supplies. isArchiveEnabled reads the "isEnabled" entry of a map built by
 * the readers. Every method catches any exception, logs a warning and returns what it has so far.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class ArchiveDataProvider implements IArchiveDataProvider {

	private static final String SOURCE_CLASS = "ArchiveDataProvider";
	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");
	
	@Override
	public HashMap<Long, HashMap<String, Object>> getArchiveSettings(Integer archiveModuleId) {
		String sourceMethod = "getArchiveSettings";
		HashMap<Long, HashMap<String, Object>> archiveCustomerMap = new HashMap<>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("UESArchiveSetting", "MODULE_ID"), archiveModuleId, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("UESArchiveSetting", criteria);
			if (!dataObject.isEmpty()) {
				Iterator iterator = dataObject.getRows("UESArchiveSetting");
				while (iterator.hasNext()) {
					Row archieveRow = (Row) iterator.next();
					HashMap<String, Object> archiveMap = new HashMap<>();
			    	archiveMap.put("isEnabled", archieveRow.get("IS_ARCHIVE_ENABLED"));
			    	archiveMap.put("daysToRetain", archieveRow.get("DAYS_TO_MAINTAIN"));
			    	archiveMap.put("path", archieveRow.get("ARCHIVE_PATH"));
			    	archiveCustomerMap.put(Long.parseLong(archieveRow.get("CUSTOMER_ID").toString()), archiveMap);
				}
			}	
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
		}
		return archiveCustomerMap;	
	}

	/**
	 * Returns the settings for one customer and module. The map is empty when no row matches or
	 * the query fails; getRow takes the first row if several match.
	 */
	public HashMap<String, Object> getArchiveSettings(Long customerId, Integer archiveModuleId) {
		String sourceMethod = "getArchiveSettings";
		HashMap<String, Object> archiveMap = new HashMap<>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("UESArchiveSetting", "MODULE_ID"), archiveModuleId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("UESArchiveSetting", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			DataObject dataObject = SyMUtil.getPersistence().get("UESArchiveSetting", criteria);
			if (!dataObject.isEmpty()) {
				Row archieveRow = dataObject.getRow("UESArchiveSetting");
		    	archiveMap.put("isEnabled", archieveRow.get("IS_ARCHIVE_ENABLED"));
		    	archiveMap.put("daysToRetain", archieveRow.get("DAYS_TO_MAINTAIN"));
		    	archiveMap.put("path", archieveRow.get("ARCHIVE_PATH"));
			}	
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while fetching archive setting : "+e);
		}
		return archiveMap;
	}

	/**
	 * Inserts or updates the row for the map's customer and module and commits at once. Nothing
	 * happens unless "customerID" is present and parses to a number above zero. A null value or a
	 * non-numeric string throws inside the try block and is only logged.
	 */
	public void addupdateArchiveSetting(HashMap<String, Object> archiveMap) {
		String sourceMethod = "getArchiveSettings";
		try {
			if (archiveMap != null && archiveMap.containsKey("customerID") && Long.parseLong(archiveMap.get("customerID").toString()) > 0) {
				Criteria criteria = new Criteria(Column.getColumn("UESArchiveSetting", "MODULE_ID"), archiveMap.get("moduleId"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("UESArchiveSetting", "CUSTOMER_ID"), archiveMap.get("customerID"), QueryConstants.EQUAL));
				DataObject dataObject = SyMUtil.getPersistence().get("UESArchiveSetting", criteria);			
				// With no matching row, all five columns are filled from the map, including the
				// two key columns used in the lookup.
				if (dataObject.isEmpty()) {
					Row row = new Row("UESArchiveSetting");
					row.set("CUSTOMER_ID", archiveMap.get("customerID"));
					row.set("MODULE_ID", archiveMap.get("moduleId"));
					row.set("ARCHIVE_PATH", archiveMap.get("archievePath"));
					row.set("DAYS_TO_MAINTAIN", archiveMap.get("daysToRetainArchivedFiles"));
					row.set("IS_ARCHIVE_ENABLED", archiveMap.get("isArchieveEnabled"));
					dataObject.addRow(row);
					SyMUtil.getPersistence().add(dataObject);
				}else {
					// An update changes only the three setting columns; customer and module stay
					// as they were matched.
					Row row = dataObject.getRow("UESArchiveSetting");
					row.set("IS_ARCHIVE_ENABLED", archiveMap.get("isArchieveEnabled"));
					row.set("ARCHIVE_PATH", archiveMap.get("archievePath"));
					row.set("DAYS_TO_MAINTAIN", archiveMap.get("daysToRetainArchivedFiles"));
					dataObject.updateRow(row);
					SyMUtil.getPersistence().update(dataObject);
				}
			}
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while add update archive setting : "+e);
		}
	}
	
	/**
	 * Applies the same insert-or-update to the given DataObject in memory without committing, so
	 * the caller must persist it. The lookup searches only rows already held in that object, so a
	 * row that was never loaded into it counts as missing and a new one is added. The same object
	 * comes back even when the input is skipped or an error occurs.
	 */
	public DataObject addupdateArchiveSettingDO(HashMap<String, Object> archiveMap,DataObject archieveDO) {
		String sourceMethod = "addupdateArchiveSettingDO";
		try {
			if (archiveMap != null && archiveMap.containsKey("customerID") && Long.parseLong(archiveMap.get("customerID").toString()) > 0) {
				Criteria criteria = new Criteria(Column.getColumn("UESArchiveSetting", "MODULE_ID"), archiveMap.get("moduleId"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("UESArchiveSetting", "CUSTOMER_ID"), archiveMap.get("customerID"), QueryConstants.EQUAL));
				Row row = archieveDO.getRow("UESArchiveSetting",criteria);
				if (row == null) {
					row = new Row("UESArchiveSetting");
					row.set("CUSTOMER_ID", archiveMap.get("customerID"));
					row.set("MODULE_ID", archiveMap.get("moduleId"));
					row.set("ARCHIVE_PATH", archiveMap.get("archievePath"));
					row.set("DAYS_TO_MAINTAIN", archiveMap.get("daysToRetainArchivedFiles"));
					row.set("IS_ARCHIVE_ENABLED", archiveMap.get("isArchieveEnabled"));
					archieveDO.addRow(row);
				}else {
					row.set("IS_ARCHIVE_ENABLED", archiveMap.get("isArchieveEnabled"));
					row.set("ARCHIVE_PATH", archiveMap.get("archievePath"));
					row.set("DAYS_TO_MAINTAIN", archiveMap.get("daysToRetainArchivedFiles"));
					archieveDO.updateRow(row);
				}
			}
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while add update archive setting : "+e);
		}
		return archieveDO;
	}
	
	/**
	 * A null criteria loads every row of the table. The result is null if the fetch fails, so
	 * callers must check it before use.
	 */
	public DataObject getAllArchieveSettingsDO() {
		String sourceMethod = "getAllArchieveSettingsDO";
		DataObject dataObject = null;
		try {
			dataObject = SyMUtil.getPersistence().get("UESArchiveSetting", (Criteria) null);
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while fetching archieve setting : "+e);
		}
		return dataObject;
	}

	@Override
	public boolean isArchiveEnabled(HashMap<String, Object> archiveMap) {
		String sourceMethod = "isArchiveEnabled";
		boolean status = false;
		try {
			if (archiveMap != null && archiveMap.containsKey("isEnabled")) {
				status = archiveMap.get("isEnabled") != null ? Boolean.parseBoolean(archiveMap.get("isEnabled").toString()) : status;
			}
		} catch (Exception ex) {
			SyMLogger.warning(SM_LOGGER,SOURCE_CLASS, sourceMethod, "Exception while fetching archive settings : "+ex);
			status = false;
		}
		return status;
	}

}
