package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The login's credentials grouped by domain type; each credential is the host's property map of it.
 */
public class CredentialWrapperBean {

	private Map<String, List<HashMap<String, Object>>> credentialList;

	/**
	 * Keeps the given map (sorted by domain type) as the credential list.
	 */
	public void fillCredentialListwithMap(TreeMap<String, List<HashMap<String, Object>>> credentialMap) {
		this.credentialList = credentialMap;
	}

	public Map<String, List<HashMap<String, Object>>> getCredentialList() {
		return credentialList;
	}
}
