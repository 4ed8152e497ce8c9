package com.me.smp.dcm.core.dataprovider.dcm;

import java.util.HashMap;

/**
 * Contract for audit archive settings per customer.
 */
public interface IArchiveDataProvider {

	public HashMap<Long, HashMap<String, Object>> getArchiveSettings(Integer archiveModuleId);

	public boolean isArchiveEnabled(HashMap<String, Object> archiveMap);
}
