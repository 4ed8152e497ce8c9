/*
 * Describes one supported device type, with its ids, name, status, priority, device count and bus
 * types, and converts it to and from a HashMap. fillDataFromMap reads each key with a 0 or
 * empty-string fallback and rebuilds the bus types from a list of maps. fetchMap writes the same
 * keys back with the same fallbacks and turns each bus type into a map. A new bean starts with
 * zero ids, a zero count and an empty name, while status, priority and bus types start as null.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportedDeviceBean {

    private Long supportedDeviceID;
    private Long deviceID = 0L;
    private String deviceName = "";
    private Integer statusCode;
    private Integer priority;
    private Long deviceCount;
    @JsonProperty("busTypes")
    private List<SupportedDeviceBusTypesBean> busTypesBeans;

    public void fillDataFromMap (HashMap<String,Object> props){
        supportedDeviceID = props.get("supportedDeviceID") != null? (Long)props.get("supportedDeviceID"):0L;
        deviceID = props.get("deviceID") != null? (Long)props.get("deviceID"):0L;
        deviceName = props.get("deviceName") != null? (String)props.get("deviceName"):"";
        // The status code is read through its text, so an Integer, a Long or a numeric String all
        // work: a stored "3" becomes 3, but text such as "abc" throws NumberFormatException.
        // Priority, by contrast, must already be an Integer.
        statusCode = props.get("statusCode") != null? Integer.parseInt((props.get("statusCode").toString())):0;
        priority = props.get("priority") != null? (Integer) props.get("priority"):0;
        deviceCount = props.get("deviceCount") != null? (Long) props.get("deviceCount"):0L;

        // The bus type list is replaced only when the key holds a non-null list, which must be an
        // ArrayList; otherwise the current list stays.
        if (props.containsKey("busTypesBeans") && props.get("busTypesBeans") != null){
            List<HashMap<String,Object>> busProps = (ArrayList<HashMap<String, Object>>) props.get("busTypesBeans");
            busTypesBeans = new ArrayList <>();
            for(HashMap<String, Object> busMap : busProps){
                SupportedDeviceBusTypesBean supportedDeviceBusTypesBean = new SupportedDeviceBusTypesBean();
                supportedDeviceBusTypesBean.fillDataFromMap(busMap);
                busTypesBeans.add(supportedDeviceBusTypesBean);
            }
        }
    }
    public HashMap<String,Object> fetchMap(){
        HashMap<String, Object> map = new HashMap <>();
        map.put("supportedDeviceID",supportedDeviceID != null ? supportedDeviceID : 0l);
        map.put("deviceID",deviceID != null ? deviceID : 0l);
        map.put("deviceName",deviceName != null ? deviceName : "");
        map.put("statusCode",statusCode != null ? statusCode : 0);
        map.put("priority",priority != null ? priority : 0);
        map.put("deviceCount",deviceCount != null ? deviceCount : 0l);

        // The key is written only for a non-null list. An empty list gives an empty entry, and a
        // null list gives no busTypesBeans key at all.
        List<HashMap<String,Object>> busMapList = new ArrayList <>();
        if(busTypesBeans != null){
            for(SupportedDeviceBusTypesBean supportedDevice : busTypesBeans){
                HashMap<String,Object> busMap = supportedDevice.fetchMap();
                busMapList.add(busMap);
            }
            map.put("busTypesBeans",busMapList);
        }
        return map;
    }

    public Integer getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(final Integer statusCode)
    {
        this.statusCode = statusCode;
    }

    public List<SupportedDeviceBusTypesBean> getBusTypesBeans()
    {
        return busTypesBeans;
    }

    public void setBusTypesBeans(
            final List<SupportedDeviceBusTypesBean> busTypesBeans)
    {
        this.busTypesBeans = busTypesBeans;
    }
    public SupportedDeviceBean() {
        supportedDeviceID = 0l;
        deviceCount = 0L;
    }

    public void setSupportedDeviceID(Long supportedDeviceID) {
        this.supportedDeviceID = supportedDeviceID;
    }

    public Long getSupportedDeviceID() {
        return supportedDeviceID;
    }

    public void setDeviceID(Long deviceID) {
        this.deviceID = deviceID;
    }

    public Long getDeviceID() {
        return deviceID;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Long getDeviceCount() {
        // A null set through setDeviceCount is turned into 0 here and stored, so later reads also
        // see 0.
        if(deviceCount == null){
            deviceCount = 0l;
        }
        return deviceCount;
    }

    public void setDeviceCount(Long deviceCount) {
        this.deviceCount = deviceCount;
    }
}
