package com.me.smp.dcm.core.dataprovider.dcm;

import java.util.Properties;

/**
 * Contract for file audit settings.
 */
public interface IFileAuditDataProvider {

	public Properties getFileAuditSettings();
}
