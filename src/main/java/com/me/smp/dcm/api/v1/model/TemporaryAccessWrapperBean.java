/*
 * Carries a temporary-access record with its list of device beans, and converts both to and from
 * plain nested maps. fetchMap takes the parent's map and adds the devices as a list of per-device
 * maps. fillDataFromMap reads the parent fields first and then rebuilds device beans from that
 * list. The Jackson annotations put the JSON form inside an object keyed "temporaryaccess" and
 * ignore unknown properties.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonTypeName("temporaryaccess")
@JsonTypeInfo(include=JsonTypeInfo.As.WRAPPER_OBJECT, use=JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown=true)
public class TemporaryAccessWrapperBean extends TemporaryAccessBean{
	private List<TemporaryAccessDeviceBean> temporaryAccessDeviceBeanList;

	@Override
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = super.fetchMap();
		map.put("temporaryAccessDeviceBeanList", fetchTemporaryAccessDeviceMapList());
		return map;
	}

	@Override
	public void fillDataFromMap(HashMap<String, Object> map) {
		super.fillDataFromMap(map);
		// The value must be an ArrayList of maps or null, because another list type fails the
		// cast. Null or an empty list leaves the current device list as it was.
		fillTemporaryAccessDeviceListWithProp((ArrayList)map.get("temporaryAccessDeviceBeanList"));
	}

	public List<TemporaryAccessDeviceBean> getTemporaryAccessDeviceBeanList() {
		return temporaryAccessDeviceBeanList;
	}

	public List<HashMap<String, Object>> fetchTemporaryAccessDeviceMapList() {
		List<HashMap<String, Object>> temporaryAccessDevicePropList = new ArrayList<HashMap<String, Object>>();
		// The result is never null: with no device list it is an empty list.
		if (temporaryAccessDeviceBeanList != null) {
			for(TemporaryAccessDeviceBean tempAccDevice : temporaryAccessDeviceBeanList) {
				HashMap<String, Object> map = tempAccDevice.fetchMap();
				temporaryAccessDevicePropList.add(map);
			}
		}
		return temporaryAccessDevicePropList;
	}

	public void setTemporaryAccessDeviceBeanList(List<TemporaryAccessDeviceBean> temporaryAccessDeviceBeanList) {
		this.temporaryAccessDeviceBeanList = temporaryAccessDeviceBeanList;
	}

	public void fillTemporaryAccessDeviceListWithProp(List<HashMap<String, Object>> temporaryAccessDevicePropList) {
		// Only a non-empty input replaces the list, e.g. two maps give two new beans. Null or
		// empty input keeps the earlier list rather than clearing it.
		if (temporaryAccessDevicePropList != null && temporaryAccessDevicePropList.size() > 0) {
			temporaryAccessDeviceBeanList = new ArrayList<TemporaryAccessDeviceBean>();
			for (HashMap<String, Object> map : temporaryAccessDevicePropList) {
				TemporaryAccessDeviceBean temporaryAccessDeviceBean = new TemporaryAccessDeviceBean();
				temporaryAccessDeviceBean.fillDataFromMap(map);
				temporaryAccessDeviceBeanList.add(temporaryAccessDeviceBean);
			}
		}
	}
}
