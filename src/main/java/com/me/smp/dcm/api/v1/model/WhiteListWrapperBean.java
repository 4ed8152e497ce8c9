/*
 * Carries a whitelist together with its device, vendor and device-pattern entries for JSON
 * exchange, adding these lists and two flags to the inherited whitelist fields. Jackson reads and
 * writes it wrapped in an object keyed "whitelist" and skips unknown properties on input.
 * setWhiteListBean copies a plain whitelist's fields in. The fetch methods turn each entry list
 * into a list of maps, and the fill methods rebuild a list from such maps, so a map round trip
 * goes through fetch and then fill.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * With WRAPPER_OBJECT and a NAME id, the serialized form is {"whitelist": {...fields...}}, and
 * input must use the same outer key.
 */
@JsonTypeName(value = "whitelist")
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WhiteListWrapperBean extends WhiteListBean {
    @JsonProperty("whitelistDevices")
    private List<WhiteListDeviceBean> whiteListDeviceBeans;
    @JsonProperty("whitelistVendors")
    private List<WhiteListVendorBean> whiteListVendorBeans;
    /**
     * Pattern entries reuse the device bean type but travel under their own JSON key, kept apart
     * from whitelistDevices.
     */
    @JsonProperty("whitelistDevicePatterns")
    private List<WhiteListDeviceBean> whiteListDevicePatternBeans;
    /**
     * These two fields have no annotations, so Jackson maps them through their getters and setters
     * as summaryRequest and warningStatus.
     */
    private Boolean summaryRequest;
    private int warningStatus;

    /**
     * Copies each listed base field of the given bean onto this object and leaves the three entry
     * lists and both flags as they were; a null argument throws a NullPointerException on the
     * first getter.
     */
    public void setWhiteListBean(WhiteListBean whiteListBean) {
        super.setWhitelistID(whiteListBean.getWhitelistID());
        super.setWhitelistName(whiteListBean.getWhitelistName());
        super.setDescription(whiteListBean.getDescription());
        super.setEncryptOption(whiteListBean.getEncryptOption());
        super.setWhitelistFileName(whiteListBean.getWhitelistFileName());
        super.setWhitelistFilePath(whiteListBean.getWhitelistFilePath());
        super.setCreatedUser(whiteListBean.getCreatedUser());
        super.setModifiedUser(whiteListBean.getModifiedUser());
        super.setCreatedTime(whiteListBean.getCreatedTime());
        super.setModifiedTime(whiteListBean.getModifiedTime());
        super.setDeleted(whiteListBean.isDeleted());
        super.setWhitelistType(whiteListBean.getWhitelistType());
        super.setSupportedDeviceID(whiteListBean.getSupportedDeviceID());
        super.setCreatedUserID(whiteListBean.getCreatedUserID());
    }

    public List<WhiteListDeviceBean> getWhiteListDeviceBeans() {
        return whiteListDeviceBeans;
    }

    /**
     * Converts each device entry through its own fetchMap, in list order. A null list gives an
     * empty list rather than null, so callers can iterate without a check.
     */
    public List<HashMap<String, Object>> fetchWhiteListDeviceMap() {
        List mapList = new ArrayList();
        if (this.whiteListDeviceBeans != null) {
            for (WhiteListDeviceBean whitelistDevice : this.whiteListDeviceBeans) {
                mapList.add(whitelistDevice.fetchMap());
            }
        }
        return mapList;
    }

    public void setWhiteListDeviceBeans(List<WhiteListDeviceBean> whiteListDeviceBeans) {
        this.whiteListDeviceBeans = whiteListDeviceBeans;
    }

    /**
     * Replaces the device list with a new one holding one bean per map, each filled by
     * fillDataFromMap. An empty input yields an empty list. A null input throws in the loop, after
     * the old list has already been replaced.
     */
    public void fillWhiteListDeviceMap(List<HashMap<String, Object>> whiteListDeviceBeans) {
        this.whiteListDeviceBeans = new ArrayList<WhiteListDeviceBean>();
        for (HashMap<String, Object> map : whiteListDeviceBeans) {
            WhiteListDeviceBean whiteListDeviceBean = new WhiteListDeviceBean();
            whiteListDeviceBean.fillDataFromMap(map);
            this.whiteListDeviceBeans.add(whiteListDeviceBean);
        }
    }

    public List<WhiteListDeviceBean> getWhiteListDevicePatternBeans() {
        return whiteListDevicePatternBeans;
    }

    public List<HashMap<String, Object>> fetchWhiteListDevicePatternMap() {
        List mapList = new ArrayList();
        if (this.whiteListDevicePatternBeans != null) {
            for (WhiteListDeviceBean whitelistDevice : this.whiteListDevicePatternBeans) {
                mapList.add(whitelistDevice.fetchMap());
            }
        }
        return mapList;
    }

    public void setWhiteListDevicePatternBeans(List<WhiteListDeviceBean> whiteListDevicePatternBeans) {
        this.whiteListDevicePatternBeans = whiteListDevicePatternBeans;
    }

    /**
     * Same rebuild as fillWhiteListDeviceMap, but into the pattern list.
     */
    public void fillWhiteListDevicePatternMap(List<HashMap<String, Object>> whiteListDevicePatternBeans) {
        this.whiteListDevicePatternBeans = new ArrayList<WhiteListDeviceBean>();
        for (HashMap<String, Object> map : whiteListDevicePatternBeans) {
            WhiteListDeviceBean whiteListDeviceBean = new WhiteListDeviceBean();
            whiteListDeviceBean.fillDataFromMap(map);
            this.whiteListDevicePatternBeans.add(whiteListDeviceBean);
        }
    }

    public List<WhiteListVendorBean> getWhiteListVendorBeans() {
        return whiteListVendorBeans;
    }

    /**
     * Same conversion as fetchWhiteListDeviceMap, applied to vendor entries through their own
     * fetchMap.
     */
    public List<HashMap<String, Object>> fetchWhiteListVendorMap() {
        List<HashMap<String, Object>> mapList = new ArrayList<>();
        if (whiteListVendorBeans != null) {
            for (WhiteListVendorBean whitelistVendor : whiteListVendorBeans) {
                mapList.add(whitelistVendor.fetchMap());
            }
        }
        return mapList;
    }

    public void setWhiteListVendorBeans(List<WhiteListVendorBean> whiteListVendorBeans) {
        this.whiteListVendorBeans = whiteListVendorBeans;
    }

    public void fillWhiteListVendorMap(List<HashMap<String, Object>> whiteListVendorBeans) {
        this.whiteListVendorBeans = new ArrayList<WhiteListVendorBean>();
        for (HashMap<String, Object> map : whiteListVendorBeans) {
            WhiteListVendorBean whiteListVendorBean = new WhiteListVendorBean();
            whiteListVendorBean.fillDataFromMap(map);
            this.whiteListVendorBeans.add(whiteListVendorBean);
        }
    }

    public Boolean getSummaryRequest() {
        return summaryRequest;
    }

    public void setSummaryRequest(Boolean summary) {
        summaryRequest = summary;
    }

    public int getWarningStatus() {
        return warningStatus;
    }

    public void setWarningStatus(int warningStatus) {
        this.warningStatus = warningStatus;
    }

}
