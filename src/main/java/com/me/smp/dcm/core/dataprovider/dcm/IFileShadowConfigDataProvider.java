package com.me.smp.dcm.core.dataprovider.dcm;

import java.util.Properties;

/**
 * Contract for file shadow audit settings.
 */
public interface IFileShadowConfigDataProvider {

	public Properties getFileShadowAuditSettings();
}
