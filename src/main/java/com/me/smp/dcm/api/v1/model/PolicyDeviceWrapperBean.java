/*
 * Extends PolicyBean with device-control settings: alert, audit, file access, supported devices,
 * whitelisted names and file shadowing. fetchMap starts from the base map and adds one entry per
 * setting, nesting each child bean's own map, while fillDataFromMap reads the same keys back and
 * rebuilds the child beans. File shadow values are merged flat into the top-level map rather than
 * nested, which is why fillDataFromMap hands the whole map to FileShadowWrapperBean. The fill
 * helpers replace a child only when given non-null input.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolicyDeviceWrapperBean extends PolicyBean {
	
	private Boolean summaryRequest;
	private Boolean alertEnabled;
	
	private boolean fileShadowingEnabled;
	
	@JsonProperty(value = "fileAccessProperties")
	private PolicyFileAccessSettingBean policyFileAccessSettingBean;

	/**
	 * The JSON name "alertSetting" is not used by the map conversion, which stores this bean under
	 * "policyAlertBean"; the device and whitelist lists likewise use their field names as map
	 * keys.
	 */
	@JsonProperty(value = "alertSetting")
	private PolicyAlertBean policyAlertBean;
	
	private DeviceAuditSettingBean auditSetting;
	
	@JsonProperty(value = "supportedDevices")
	private List<SupportedDeviceBean> supportedDeviceBeans;
	
	@JsonProperty(value = "whitelistNames")
	private List<WhiteListNameBean> whiteListNameBeans;

	@JsonProperty(value = "fileShadowProperties")
	private FileShadowWrapperBean fileShadowWrapperBean;
	
	@Override
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = super.fetchMap();
		map.put("summaryRequest", this.summaryRequest != null ? this.summaryRequest : false);
		map.put("alertEnabled", this.alertEnabled != null ? this.alertEnabled : false);
		// A missing alert or audit setting is written as the default bean's map, so these two keys
		// always hold a map; for alerts that is type 0 with empty title and description.
		map.put("policyAlertBean", fetchPolicyAlertMap() != null ? fetchPolicyAlertMap() : new PolicyAlertBean().fetchMap());
		map.put("auditSetting", fetchAuditSettingMap() != null ? fetchAuditSettingMap() : new DeviceAuditSettingBean().fetchMap());
		// These two entries are null, not an empty list, when the list field was never set.
		map.put("supportedDeviceBeans", fetchSupportedDeviceMap());
		map.put("whiteListNameBeans", fetchWhiteListNameMap());
		map.put("fileShadowingEnabled", fileShadowingEnabled);
		map.put("fileAccessProperties", this.policyFileAccessSettingBean != null ? this.policyFileAccessSettingBean.fetchMap() : new PolicyFileAccessSettingBean().fetchMap());
		// Runs last, so a file shadow key with the same name as an entry above overwrites it.
		fillFileShadowMap(map);
		return map;
	}
	@Override
	public void fillDataFromMap(HashMap<String, Object> map) {
		super.fillDataFromMap(map);
		this.summaryRequest = map.get("summaryRequest") != null ? (Boolean) map.get("summaryRequest") : false;
		this.alertEnabled = map.get("alertEnabled") != null ? (Boolean) map.get("alertEnabled") : false;
		// Each child is rebuilt only when its key is present, so an absent key keeps the child set
		// earlier on this bean. Nested maps must be HashMap and lists ArrayList, or the raw casts
		// throw.
		if(map.get("fileAccessProperties") != null) {
			fillFileAccessSettingMap((HashMap)map.get("fileAccessProperties"));
		}
		if(map.get("policyAlertBean") != null) {
			fillPolicyAlertBeanWithMap((HashMap)map.get("policyAlertBean"));
		}
		if(map.get("auditSetting") != null) {
			fillAuditSettingMap((HashMap)map.get("auditSetting"));
		}
		if(map.get("supportedDeviceBeans") != null) {
			fillSupportedDeviceMap((ArrayList)map.get("supportedDeviceBeans"));
		}
		if(map.get("whiteListNameBeans") != null) {
			fillWhiteListNameMap((ArrayList)map.get("whiteListNameBeans"));
		}
		this.fileShadowingEnabled =  map.get("fileShadowingEnabled") != null ? (Boolean) map.get("fileShadowingEnabled") : false;
		
		// Always replaces the wrapper, reading its values from the same flat map that
		// fillFileShadowMap writes them into.
		this.fileShadowWrapperBean = new FileShadowWrapperBean();
		this.fileShadowWrapperBean.fillMap(map);		
		
	}

	@Override
	public Boolean getMonitoringEnabled()
	{
		return super.getMonitoringEnabled();
	}
	@Override
	public void setMonitoringEnabled(Boolean monitoringEnabled)
	{
		super.setMonitoringEnabled(monitoringEnabled);
	}
	/**
	 * Copies the base policy fields one by one from another PolicyBean, leaving this class's own
	 * settings unchanged.
	 */
	public void setPolicy(PolicyBean policy){
		
		super.setAutorunEnabled(policy.getAutorunEnabled());
		super.setDescription(policy.getDescription());
		super.setMultiConfigrationEnabled(policy.getMultiConfigrationEnabled());
		super.setPolicyID(policy.getPolicyID());
		super.setPolicyName(policy.getPolicyName());
		super.setActionType(policy.getActionType());
		super.setPlatformID(policy.getPlatformID());
		super.setCreatedUser(policy.getCreatedUser());
		super.setCreatedUserID(policy.getCreatedUserID());
		super.setModfiedUser(policy.getModfiedUser());
		super.setModifiedUserID(policy.getModifiedUserID());
		super.setMonitoringEnabled(policy.getMonitoringEnabled());
		super.setCreatedTime(policy.getCreatedTime());
		super.setModifiedTime(policy.getModifiedTime());
		super.setPolicyType(policy.getPolicyType());
	}

	/**
	 * Fills only the PolicyBean fields, unlike the overridden fillDataFromMap, which also rebuilds
	 * this class's settings and the file shadow wrapper.
	 */
	public void setPolicyProp(HashMap<String, Object> map){
		
		super.fillDataFromMap(map);
		
	}
	/**
	 * Sets both the created and modified user IDs to the same user.
	 */
	public void setCreatedUserToPolicy(Long userID){
		super.setCreatedUserID(userID);
		super.setModifiedUserID(userID);
	}
	public List<SupportedDeviceBean> getSupportedDeviceBeans() {
		return supportedDeviceBeans;
	}
	public void setSupportedDeviceBeans(List<SupportedDeviceBean> supportedDeviceBeans) {
		this.supportedDeviceBeans = supportedDeviceBeans;
	}

	/**
	 * A null list leaves the current beans; otherwise they are replaced, and an empty list gives
	 * an empty one.
	 */
	public void fillSupportedDeviceMap(List<HashMap<String, Object>> supportedDeviceMapList) {
		if(supportedDeviceMapList != null) {
			this.supportedDeviceBeans = new ArrayList<>();
			for (HashMap<String, Object> map : supportedDeviceMapList) {
				SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
				supportedDeviceBean.fillDataFromMap(map);
				this.supportedDeviceBeans.add(supportedDeviceBean);				
			}
		}
	}
	
	/**
	 * Returns null when the field is null and an empty list when it is empty; fetchMap stores
	 * either as is.
	 */
	public List<HashMap<String, Object>> fetchSupportedDeviceMap() {
		List<HashMap<String, Object>> properties = new ArrayList<HashMap<String,Object>>();
		if(this.supportedDeviceBeans != null) {
			for (SupportedDeviceBean supportedDevice : supportedDeviceBeans) {
				properties.add(supportedDevice.fetchMap());
			}
			return properties;
		}
		return null;
	}
	public List<WhiteListNameBean> getWhiteListNameBeans() {
		return whiteListNameBeans;
	}

	/**
	 * Follows the same null versus empty rule as fetchSupportedDeviceMap.
	 */
	public List<HashMap<String, Object>> fetchWhiteListNameMap() {
		List<HashMap<String, Object>> mapList = new ArrayList();
		if(this.whiteListNameBeans != null) {
			for (WhiteListNameBean whitelist : whiteListNameBeans) {
				mapList.add(whitelist.fetchMap());
				
			}
			return mapList;
		}
		return null;
	}
	
	public void setWhiteListNameBeans(List<WhiteListNameBean> whiteListNameBeans) {
		this.whiteListNameBeans = whiteListNameBeans;
	}
	public void fillWhiteListNameMap(List<HashMap<String, Object>> whiteListNameMap) {
		if(whiteListNameMap != null) {
			this.whiteListNameBeans = new ArrayList<WhiteListNameBean>();
			for (HashMap<String, Object> map : whiteListNameMap) {						
				WhiteListNameBean whiteListNameBean = new WhiteListNameBean();
				whiteListNameBean.fillDataFromMap(map);
				this.whiteListNameBeans.add(whiteListNameBean);
			}
		}
	}
	public Boolean getSummaryRequest() {
		return summaryRequest;
	}
	public void setSummaryRequest(Boolean summaryRequest) {
		this.summaryRequest = summaryRequest;
	}
	public PolicyAlertBean getPolicyAlertBean() {
		return policyAlertBean;
	}
	/**
	 * Null when no alert bean is set; fetchMap then substitutes a default PolicyAlertBean map.
	 */
	public HashMap<String, Object> fetchPolicyAlertMap() {
		if(this.policyAlertBean != null) {
			return this.policyAlertBean.fetchMap();
		}
		return null;
	}
	public void setPolicyAlertBean(PolicyAlertBean policyAlertBean) {
		this.policyAlertBean = policyAlertBean;
	}
	public void fillPolicyAlertBeanWithMap(HashMap<String, Object> policyAlertMap) {
		if(policyAlertMap != null) {
			PolicyAlertBean policyAlertBean = new PolicyAlertBean();
			policyAlertBean.fillDataFromMap(policyAlertMap);
			this.policyAlertBean = policyAlertBean;
		}
	}
	public Boolean getAlertEnabled() {
		return alertEnabled;
	}
	public void setAlertEnabled(Boolean alertEnabled) {
		this.alertEnabled = alertEnabled;
	}
	public DeviceAuditSettingBean getAuditSetting() {
		return auditSetting;
	}
	
	public HashMap<String, Object> fetchAuditSettingMap() {
		if(this.auditSetting != null) {
			return this.auditSetting.fetchMap();
		}
		return null;
	}
	public void setAuditSetting(DeviceAuditSettingBean auditSetting) {
		this.auditSetting = auditSetting;
	}
	public void fillAuditSettingMap(HashMap<String, Object> auditSettingMap) {
		if(auditSettingMap != null) {
			DeviceAuditSettingBean deviceAuditSettingBean = new DeviceAuditSettingBean();
			deviceAuditSettingBean.fillDataFromMap(auditSettingMap);
			this.auditSetting = deviceAuditSettingBean;
		}
	}
	
	/**
	 * Builds a new settings bean from the map and replaces the current one only when the map is
	 * non-null.
	 */
	public void fillFileAccessSettingMap(HashMap<String, Object> fileAccessSettingMap) 
	{
		if(fileAccessSettingMap != null) {
			PolicyFileAccessSettingBean policyFileAccessSettingBean = new PolicyFileAccessSettingBean();
			policyFileAccessSettingBean.fillDataFromMap(fileAccessSettingMap);
			this.policyFileAccessSettingBean = policyFileAccessSettingBean;
		}		
	}
	public boolean getFileShadowingEnabled() 
	{
		return fileShadowingEnabled;
	}
	public void setFileShadowingEnabled(boolean fileShadowingEnabled) 
	{
		this.fileShadowingEnabled = fileShadowingEnabled;
	}
	public void setFileShadowWrapperBean(FileShadowWrapperBean fileShadowWrapperBean) 
	{
		this.fileShadowWrapperBean  = fileShadowWrapperBean;
		
	}
	public FileShadowWrapperBean getFileShadowWrapperBean() 
	{
		return fileShadowWrapperBean;
	}
	
	public void fillFileShadowMap(HashMap<String, Object> map)
	{
		// A null wrapper contributes nothing, so the map gets no file shadow keys.
		HashMap<String, Object> fileShadowMap = this.fileShadowWrapperBean != null ? this.fileShadowWrapperBean.fetchMap() : new HashMap<String, Object>();
		for(String key : fileShadowMap.keySet()) 
		{
			map.put(key, fileShadowMap.get(key));
		}
	}

	
}
