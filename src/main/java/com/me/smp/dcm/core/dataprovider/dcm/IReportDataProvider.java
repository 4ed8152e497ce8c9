package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.SelectQuery;
import org.json.JSONObject;

/**
 * Contract for the device status report queries and their counts.
 */
public interface IReportDataProvider {

	public SelectQuery getSelectQueryForSystemDeviceStatus(Long deviceType);

	public JSONObject getSystemDeviceStatusCount(SelectQuery selectQuery);

	public SelectQuery getSelectQueryForUniqueDeviceStatus(Long deviceType);

	public JSONObject getUniqueDeviceStatusCount(SelectQuery selectQuery);
}
