package com.me.smp.dcm.core.dataprovider.dcm;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Contract for device audit settings and discovered device instance paths.
 */
public interface IDeviceAuditDataProvider {

	public Properties getDeviceAuditSettings();

	public List<HashMap<String, Object>> getDiscoveredDeviceInstancePaths(Long supportedDeviceID, Long customerID,
			String start, String limit, HashMap<String, String> searchOptions);
}
