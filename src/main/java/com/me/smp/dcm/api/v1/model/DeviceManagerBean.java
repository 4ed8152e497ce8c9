/*
 * Represents one device type together with its list of DeviceBean devices. It converts the whole
 * tree to and from nested HashMaps. fetchMap and fillDeviceWithProperties handle the type's own
 * fields and hand each device to DeviceBean through fetchDeviceProps and fillDeviceProps. A
 * missing priority reads in as 0, while fetchMap writes a null priority as 1.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceManagerBean {

	private Long deviceTypeId;
	private Long supportedDeviceTypeId;
	private String deviceType;
	private Integer priority;
	/**
	 * May be null until set or filled; fetchDeviceProps treats null as an empty list.
	 */
	private List<DeviceBean> dcmDevices;

	/**
	 * Always produces a "dcmDevices" list, empty when there are no devices, so consumers can
	 * iterate without a null check.
	 */
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("deviceTypeId", deviceTypeId != null ? deviceTypeId : 0L);
		map.put("supportedDeviceTypeId", supportedDeviceTypeId != null ? supportedDeviceTypeId : 0L);
		map.put("deviceType", deviceType != null ? deviceType : "");
		map.put("priority", priority != null ? priority : 1);
		map.put("dcmDevices", fetchDeviceProps());
		return map;
	}

	/**
	 * Replaces all fields from the map. A null map only resets dcmDevices to an empty list and
	 * leaves the other fields as they were.
	 */
	public void fillDeviceWithProperties(HashMap<String, Object> map) {

		if (map != null) {
			deviceTypeId = map.get("deviceTypeId") != null ? (Long) map.get("deviceTypeId") : 0L;
			supportedDeviceTypeId = map.get("supportedDeviceTypeId") != null ? (Long) map.get("supportedDeviceTypeId") : 0L;
			deviceType = map.get("deviceType") != null ? map.get("deviceType").toString() : "";
			priority = map.get("priority") != null ? (Integer) map.get("priority") : 0;

			// Unchecked cast: the stored value must be a list of HashMaps, or iteration in
			// fillDeviceProps fails. An absent key becomes an empty list.
			fillDeviceProps(map.get("dcmDevices") != null ? (ArrayList<HashMap<String, Object>>) map.get("dcmDevices") : new ArrayList<>());
		} else {
			this.dcmDevices = new ArrayList<>();
		}
	}

	public List<HashMap<String, Object>> fetchDeviceProps() {
		List<HashMap<String, Object>> mapList = new ArrayList<>();
		if (this.dcmDevices != null) {
			for (DeviceBean device : dcmDevices) {
				mapList.add(device.fetchMap());
			}
		}
		return mapList;
	}

	/**
	 * Discards the current devices and builds one DeviceBean per map, in list order. The argument
	 * must not be null, which fillDeviceWithProperties ensures by passing an empty list.
	 */
	public void fillDeviceProps(List<HashMap<String, Object>> dcmDevices) {
		this.dcmDevices = new ArrayList<>();
		for (HashMap<String, Object> map : dcmDevices) {
			DeviceBean deviceBean = new DeviceBean();
			deviceBean.fillDeviceWithProperties(map);
			this.dcmDevices.add(deviceBean);
		}
	}

	public Long getDeviceTypeId() {
		return deviceTypeId;
	}

	public void setDeviceTypeId(Long deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	public Long getSupportedDeviceTypeId() {
		return supportedDeviceTypeId;
	}

	public void setSupportedDeviceTypeId(Long supportedDeviceTypeId) {
		this.supportedDeviceTypeId = supportedDeviceTypeId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public List<DeviceBean> getDcmDevices() {
		return dcmDevices;
	}

	public void setDcmDevices(List<DeviceBean> dcmDevices) {
		this.dcmDevices = dcmDevices;
	}

}
