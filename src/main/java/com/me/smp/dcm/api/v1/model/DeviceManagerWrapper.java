/*
 * Wraps the device types reported for one resource, along with an agent update timestamp. It is
 * the top of a three-level tree: this wrapper, then DeviceManagerBean per type, then DeviceBean
 * per device. fetchMap walks down the tree to produce nested HashMaps, and fillDeviceWithMap
 * rebuilds the tree from them. Null IDs and times become 0L, and a missing type list becomes
 * empty.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In JSON the content sits under a "devicemanagers" key, and unknown properties are ignored.
 */
@JsonTypeName("devicemanagers")
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceManagerWrapper {

	private Long resourceId;
	private Long agentUpdateTime;
	private List<DeviceManagerBean> deviceTypes;

	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("resourceId", resourceId != null ? resourceId : 0L);
		map.put("agentUpdateTime", agentUpdateTime != null ? agentUpdateTime : 0L);
		map.put("deviceTypes", fetchDeviceManagerMap());
		return map;
	}

	/**
	 * A null map only sets deviceTypes to an empty list, leaving resourceId and agentUpdateTime as
	 * they were. Values under "resourceId" and "agentUpdateTime" must be Longs, or the cast
	 * throws.
	 */
	public void fillDeviceWithMap(HashMap<String, Object> map) {
		if (map != null) {
			resourceId = map.get("resourceId") != null ? (Long) map.get("resourceId") : 0L;
			agentUpdateTime = map.get("agentUpdateTime") != null ? (Long) map.get("agentUpdateTime") : 0L;
			fillDeviceManagerProps(map.get("deviceTypes") != null ? (ArrayList<HashMap<String, Object>>) map.get("deviceTypes") : new ArrayList<>());
		} else {
			this.deviceTypes = new ArrayList<>();
		}
	}

	public List<HashMap<String, Object>> fetchDeviceManagerMap() {
		List<HashMap<String, Object>> props = new ArrayList<>();
		if (this.deviceTypes != null) {
			for (DeviceManagerBean device : deviceTypes) {
				props.add(device.fetchMap());
			}
		}
		return props;
	}

	/**
	 * Replaces the current list; each map is handed to a new DeviceManagerBean, which in turn
	 * fills its devices. The argument must not be null.
	 */
	public void fillDeviceManagerProps(List<HashMap<String, Object>> deviceTypes) {
		this.deviceTypes = new ArrayList<DeviceManagerBean>();
		for (HashMap<String, Object> map : deviceTypes) {
			DeviceManagerBean deviceManagerBean = new DeviceManagerBean();
			deviceManagerBean.fillDeviceWithProperties(map);
			this.deviceTypes.add(deviceManagerBean);
		}
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public Long getAgentUpdateTime() {
		return agentUpdateTime;
	}

	public void setAgentUpdateTime(Long agentUpdateTime) {
		this.agentUpdateTime = agentUpdateTime;
	}

	public List<DeviceManagerBean> getDeviceTypes() {
		return deviceTypes;
	}

	public void setDeviceTypes(List<DeviceManagerBean> deviceTypes) {
		this.deviceTypes = deviceTypes;
	}

}
