/*
 * Wraps SyMUtil.getPersistence() for file shadow data. It offers thin add, update, delete and get
 * helpers that log and rethrow failures, plus readers for the file shadow module's AuditSetting
 * rows and for the FileShadowStatus lookup table. The two getFileShadowAuditSettings overloads
 * mirror the file audit provider: one maps every customer to a retention value, and the other
 * fills a per-customer settings bag from defaults and the stored row. Unlike the helpers, the
 * readers swallow exceptions after logging and return whatever they built.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileShadowConfigDataProvider implements IFileShadowConfigDataProvider{
	
	private static Logger logger = Logger.getLogger("FSAuditLogger");
	
	/**
	 * Passed to SyMLogger.warning as the source class label; it is not taken from the class name.
	 */
	private static final String SOURCE_CLASS ="DCMDataProvider";
	
	public static DataObject getEmptyDataObject()  throws DataAccessException{
		return SyMUtil.getPersistence().constructDataObject();
	}
	
	
	/**
	 * Method to add or update DataObject
	 * @param dataObject
	 * @param isUpdate true adds the DataObject, false updates it
	 * @throws DataAccessException
	 */
	public void addOrUpdateDataObject(DataObject dataObject,boolean isUpdate)  throws DataAccessException {
		try {
			if (isUpdate) {
				SyMUtil.getPersistence().add(dataObject);
			} 
			else {
				SyMUtil.getPersistence().update(dataObject);
			}
		} 
		catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred during addOrUpdateDataObject  :: ", exp.getMessage());
			// Rethrowing keeps the failure visible to the caller. Because exp is never reassigned,
			// only DataAccessException or unchecked exceptions can reach this line, which is why
			// catching Exception still compiles with the narrower throws clause.
			throw exp;
		}
	}
	
	/**
	 * Method to delete the rows matching the given delete query
	 * */
	public void delete(final DeleteQuery deleteQuery) throws DataAccessException {
		try {
			SyMUtil.getPersistence().delete(deleteQuery);
		}
		catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred during delete :: ", exp.getMessage());
			throw exp;
		}
	}
	
	/**
	 * Method to fetch DataObject based on select Query
	 * @param selectQuery
	 * @return  dataObject
	 */
	public DataObject get(final SelectQuery selectQuery) throws DataAccessException {
		// The WritableDataObject is replaced by the query result on success; on failure the method
		// throws, so callers never receive it.
		DataObject dataObj = new WritableDataObject();
		try {
			dataObj = SyMUtil.getPersistence().get(selectQuery);
		}
		catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred during get :: ", exp.getMessage());
			throw exp;
		}
		return dataObj;
	}

	/**
	 * Maps each customer ID (a Long key) to the days to maintain for the file shadow module. The
	 * value is the stored DAYS_TO_MAINTAIN when reporting is enabled and 1L otherwise; for
	 * example, a disabled row for customer 7 gives 7 -> 1L.
	 */
	@Override
	public Properties getFileShadowAuditSettings() {
		 String sourceMethod = "getFileShadowAuditSettings";
		 Properties fileShadowAuditProperties = new Properties();
			try {
				Criteria criteria = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"),
						AuditSettingConstants.FILESHADOW_AUDIT_SETTING_MODULE_ID, QueryConstants.EQUAL);
				DataObject fileShadowSettingsDO = SyMUtil.getPersistence().get("AuditSetting", criteria);
				if (!fileShadowSettingsDO.isEmpty()) {
					Iterator<Row> iterator = fileShadowSettingsDO.getRows("AuditSetting");
					while (iterator.hasNext()) {
						Row row = iterator.next();
						if ((Boolean) row.get("IS_REPORT_ENABLED")) {
							fileShadowAuditProperties.put((Long) row.get("CUSTOMER_ID"),
									Long.parseLong(row.get("DAYS_TO_MAINTAIN").toString()));
						}
						else {
							fileShadowAuditProperties.put((Long) row.get("CUSTOMER_ID"), 1L);
						}
					}
				}
			} catch (Exception e) {
				// A failure on any row stops the loop; entries added before it are kept.
				SyMLogger.warning(logger, SOURCE_CLASS, sourceMethod, "Exception : " + e);
			}
		
		return fileShadowAuditProperties;
	}

	/**
	 * Unlike the file audit variant, this bag carries no file operation list. Its defaults are
	 * literals: 24 hours between collections and 90 days retained.
	 */
	public Properties getFileShadowAuditSettings(Long customerID) {
		 String sourceMethod = "getFileShadowAuditSettings";
		 Properties fileShadowAuditBean = new Properties();
		 
		 fileShadowAuditBean.put("customerID", customerID );
		 // isReportEnabled defaults to whether the FS feature is supported, and is replaced by the
		 // stored flag when a row exists.
		 fileShadowAuditBean.put("isReportEnabled", new DCMModuleDataProvider().isFeatureSupported("FS"));
		 fileShadowAuditBean.put("unitOfTime", "hours");
		 fileShadowAuditBean.put("dataCollectionInterval", 24);
		 fileShadowAuditBean.put("daysToRetain", 90);
			try {
				Criteria criteria = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"),
						AuditSettingConstants.FILESHADOW_AUDIT_SETTING_MODULE_ID, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(new Column("AuditSetting", "CUSTOMER_ID"), customerID , QueryConstants.EQUAL));
				DataObject deviceAuditSettingsDO = SyMUtil.getPersistence().get("AuditSetting", criteria);
				if (!deviceAuditSettingsDO.isEmpty()) {
					// Only the first matching row is read. Properties rejects null values, so a
					// null column here throws, is caught, and leaves the bag with the defaults
					// plus any values put before it.
					Row row = deviceAuditSettingsDO.getFirstRow("AuditSetting");
						fileShadowAuditBean.put("customerID", row.get("CUSTOMER_ID"));
						fileShadowAuditBean.put("isReportEnabled", row.get("IS_REPORT_ENABLED"));
						fileShadowAuditBean.put("dataCollectionInterval", row.get("DATA_COLLECTION_INTERVAL"));
						fileShadowAuditBean.put("daysToRetain", row.get("DAYS_TO_MAINTAIN"));
						fileShadowAuditBean.put("unitOfTime", row.get("UNIT_OF_TIME").toString());
				}
			} catch (Exception e) {
				SyMLogger.warning(logger, SOURCE_CLASS, sourceMethod, "Exception : " + e);
			}
		
		return fileShadowAuditBean;
	
	}


	/**
	 * Maps the localized text of each FileShadowStatus entry to its FILE_SHADOW_STATUS_ID as a
	 * string; for example, a row with id 2 maps its translated label to "2". When several rows
	 * translate to the same label, only the last one read is kept.
	 */
	public HashMap<String, String> getFileShadowStatusMap() {
		HashMap<String, String> fileShadowStatusMap = new HashMap<String, String>();
		try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowStatus"));
            selectQuery.addSelectColumn(Column.getColumn("FileShadowStatus", "*"));
            DataObject statusDO = SyMUtil.getPersistence().get(selectQuery);
            if(statusDO != null && !statusDO.isEmpty())
            {
            	Iterator<Row> statusRowIterator = statusDO.getRows("FileShadowStatus");
                while (statusRowIterator.hasNext()) {
                    Row fileShadowStatusRow = statusRowIterator.next();
                    fileShadowStatusMap.put(I18N.getMsg((String) fileShadowStatusRow.get("FILE_SHADOW_STATUS"), new Object[0]), ""+fileShadowStatusRow.get("FILE_SHADOW_STATUS_ID"));
                }
            }
        } 
		catch (Exception exp) {
			// On failure the map is returned empty or partly filled, and nothing is thrown.
			logger.log(Level.SEVERE, "Exception occurred during getFileShadowStatusmap :: ", exp.getMessage());
		}
        return fileShadowStatusMap;
	}

}
