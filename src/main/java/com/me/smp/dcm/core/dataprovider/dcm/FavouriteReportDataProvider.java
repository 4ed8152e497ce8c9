/*
 * Stores and reads each user's favourite report view per module in the DCMFavouriteReport table.
 * getFavouriteReports lists a user's module and view pairs. addUpdateFavouriteReport keeps one row
 * per user and module, inserting it or replacing its VIEW_ID. Both methods log errors and return
 * defaults instead of throwing: an empty or partial list, or 0.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class FavouriteReportDataProvider implements IFavouriteReportDataProvider {

	private static final String SOURCE_CLASS = "FavouriteReportDataProvider";
	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

/**
 * This method returns the List of property bag of FavouriteReport DO
 * @param userId - UserId
 * @return List<Properties>
 */
	public List<Properties> getFavouriteReports(Long userId) {
		String sourceMethod = "getFavouriteReports";
		List<Properties> properties = new ArrayList<Properties>();
		try {
			DataObject dataObject = SyMUtil.getPersistence()
					.get("DCMFavouriteReport", new Criteria(
							Column.getColumn("DCMFavouriteReport", "USER_ID"), userId, QueryConstants.EQUAL));
			// Each row becomes a Properties holding moduleId and viewId. Properties rejects null
			// values, so a null column throws, and the list read so far is returned.
			if (!dataObject.isEmpty()) {
				Iterator iterator = dataObject.getRows("DCMFavouriteReport");
				while (iterator.hasNext()) {
					Row favouriteRow = (Row) iterator.next();
					Properties prop = new Properties();
					prop.put("moduleId", favouriteRow.get("MODULE_ID"));
					prop.put("viewId", favouriteRow.get("VIEW_ID"));
					properties.add(prop);
				}
			}
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
		}
		return properties;
	}
	/**
	 * This method adds or updates the favourite view of the user for a module
	 * @param map - userId, moduleId and viewId
	 * @return module id of the stored row, 0 if nothing was stored
	 */
	public Long addUpdateFavouriteReport(HashMap<String,Object> map) {
		String sourceMethod = "addUpdateFavouriteReport";
		Long id = 0L;
		try {
			// The user and module pair from the map identifies the row to update.
			Criteria criteria = new Criteria(Column.getColumn("DCMFavouriteReport", "USER_ID"), map.get("userId"), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("DCMFavouriteReport", "MODULE_ID"), map.get("moduleId"), QueryConstants.EQUAL));
			DataObject dataObject = SyMUtil.getPersistence().get("DCMFavouriteReport",criteria);
			if(!dataObject.isEmpty()){
				// The update path changes only VIEW_ID and leaves USER_ID and MODULE_ID as stored.
				Row row = dataObject.getRow("DCMFavouriteReport");
				row.set("VIEW_ID", map.get("viewId"));
				dataObject.updateRow(row);
				dataObject = SyMUtil.getPersistence().update(dataObject);
			}else{
				// No row exists for this user and module, so a new one is built from all three map
				// values.
				Row row = new Row("DCMFavouriteReport");
				row.set("USER_ID", map.get("userId"));
				row.set("MODULE_ID", map.get("moduleId"));
				row.set("VIEW_ID", map.get("viewId"));
				dataObject.addRow(row);
				dataObject = SyMUtil.getPersistence().add(dataObject);
			}
			// The id is read from the DataObject that update or add returned. If an exception
			// occurs anywhere above, it stays 0.
			if(!dataObject.isEmpty()){
				id = Long.parseLong(dataObject.getRow("DCMFavouriteReport").get("MODULE_ID").toString());
			}
		} catch (Exception e) {
			SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
		}
		return id;
	}
}
