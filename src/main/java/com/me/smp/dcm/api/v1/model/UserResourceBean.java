package com.me.smp.dcm.api.v1.model;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

/**
 * A user reported by an agent, by name and domain, used to find the user's Resource row.
 */
public class UserResourceBean {

	private String userName;
	private String domainName;

	public UserResourceBean(String userName, String domainName) {
		this.userName = userName;
		this.domainName = domainName;
	}

	public String getUserName() {
		return userName;
	}

	public String getDomainName() {
		return domainName;
	}

	/**
	 * Matches the Resource row with this exact name and domain NetBIOS name.
	 */
	public Criteria getUserCriteria() {
		return new Criteria(Column.getColumn("Resource", "NAME"), userName, QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL));
	}
}
