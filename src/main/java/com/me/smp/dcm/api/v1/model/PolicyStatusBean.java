/*
 * Describes a policy's status row, filled from a map and compared by policy ID and name only.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;
import java.util.Objects;

public class PolicyStatusBean {
	private Long policyID;
	private String policyName;
	private Boolean status;
	private Integer platformID;
	private Integer wirelessAdapterStatus;

    public void fillDataFromMap(HashMap<String, Object> map) {
        // A null map leaves all fields unchanged. policyName uses toString, so any non-null type
        // is accepted, while policyID must be a Long and platformID and wirelessAdapterStatus
        // Integers. A missing wirelessAdapterStatus defaults to 4 and a missing status to false.
        if (map !=null){
            this.policyID = map.get("policyID") != null ? (Long) map.get("policyID") : 0;
            this.policyName = map.get("policyName") != null ? map.get("policyName").toString() : "";
            this.status = map.get("status") != null ? (Boolean) map.get("status") : false;
            this.platformID = map.get("platformID") != null ? ((Integer) map.get("platformID")) : 0;
            this.wirelessAdapterStatus = map.get("wirelessAdapterStatus") != null ? ((Integer) map.get("wirelessAdapterStatus")) : 4;
        }
    }
	public Long getPolicyID() {
		return policyID;
	}
	public void setPolicyID(Long policyID) {
		this.policyID = policyID;
	}
	public String getPolicyName() {
		return policyName;
	}
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public Integer getPlatformID() {
		return platformID;
	}
	public void setPlatformID(Integer platformID) {
		this.platformID = platformID;
	}
	public Integer getWirelessAdapterStatus()
	{
		return wirelessAdapterStatus;
	}
	public void setWirelessAdapterStatus(Integer wirelessAdapterStatus)
	{
		this.wirelessAdapterStatus = wirelessAdapterStatus;
	}

	public PolicyStatusBean() {
	}

	public PolicyStatusBean(Long policyID, String policyName) {
		this.policyID = policyID;
		this.policyName = policyName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PolicyStatusBean that = (PolicyStatusBean) o;
		// status, platformID and wirelessAdapterStatus are ignored, so two beans with equal ID and
		// name count as duplicates in sets and maps; the getClass check makes a subclass instance
		// never equal to this class.
		return Objects.equals(policyID, that.policyID) && Objects.equals(policyName, that.policyName);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so changing policyID or policyName while the
		// bean is in a hash set or used as a map key leaves it stored under its old hash and no
		// longer found by lookups.
		return Objects.hash(policyID, policyName);
	}
}
