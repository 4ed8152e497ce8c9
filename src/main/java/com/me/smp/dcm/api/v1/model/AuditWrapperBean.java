/*
 * Holds a customer's audit settings for device reports, file reports, file shadow reports and file
 * archiving, as sent or received in JSON. fetchAsMap flattens the bean into a HashMap and puts a
 * fallback value in for every null field. That way the map's consumer never sees null, whichever
 * fields the request left out. The setters store what they are given, so a bean built piecemeal
 * can still be flattened at any point.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.me.smp.common.constants.AuditSettingConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Jackson expects and writes the settings wrapped in an outer object keyed "auditsetting", as in
 * {"auditsetting": {...}}. Unknown keys inside are dropped instead of failing deserialization.
 */
@JsonTypeName("auditsetting")
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditWrapperBean {
	
	/**
	 * Nullable like every field here; fetchAsMap turns a missing customer ID into 0L.
	 */
	private Long customerID; 

	private Boolean isDeviceReportEnabled;
	private Integer daysToRetainDevice;
	/**
	 * Kept as the list it was given; fetchAsMap hands out this same list and does not copy it.
	 */
	private List<Long> selectedDeviceTypes;
	
	private Boolean isFileReportEnabled;
	private Integer daysToRetainFile;
	private Boolean isFileShadowReportEnabled;
	/**
	 * Published by fetchAsMap under the shorter key "daysToRetainFileShadow", not under this
	 * field's name.
	 */
	private Integer daysToRetainFileShadowReport;
	
	private String mailTemplate;
	/**
	 * Integer codes whose meaning is defined outside this class; the bean stores them without
	 * checking them.
	 */
	private List<Integer> fileOperations;
	
	private Boolean isArchieveEnabled;
	private Integer daysToRetainArchivedFiles;
	/**
	 * Falls back to AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH in fetchAsMap when unset.
	 */
	private String archievePath;

	
	public Long getCustomerID() {
		return customerID;
	}
	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}
	public Boolean getDeviceReportEnabled() {
		return isDeviceReportEnabled;
	}
	public void setDeviceReportEnabled(Boolean deviceReportEnabled) {
		isDeviceReportEnabled = deviceReportEnabled;
	}
	public Integer getDaysToRetainDevice() {
		return daysToRetainDevice;
	}
	public void setDaysToRetainDevice(Integer daysToRetainDevice) {
		this.daysToRetainDevice = daysToRetainDevice;
	}
	
	public Boolean getFileReportEnabled() {
		return isFileReportEnabled;
	}
	public void setFileReportEnabled(Boolean fileReportEnabled) {
		isFileReportEnabled = fileReportEnabled;
	}
	public Integer getDaysToRetainFile() {
		return daysToRetainFile;
	}
	public void setDaysToRetainFile(Integer daysToRetainFile) {
		this.daysToRetainFile = daysToRetainFile;
	}
	public String getMailTemplate() {
		return mailTemplate;
	}
	public void setMailTemplate(String mailTemplate) {
		this.mailTemplate = mailTemplate;
	}
	public Boolean getFileShadowReportEnabled() {
		return isFileShadowReportEnabled;
	}
	public void setFileShadowReportEnabled(Boolean fileShadowReportEnabled) {
		isFileShadowReportEnabled = fileShadowReportEnabled;
	}
	public Integer getDaysToRetainFileShadowReport() {
		return daysToRetainFileShadowReport;
	}
	public void setDaysToRetainFileShadowReport(Integer daysToRetainFileShadowReport) {
		this.daysToRetainFileShadowReport = daysToRetainFileShadowReport;
	}
	public List<Integer> getFileOperations() {
		return fileOperations;
	}
	public void setFileOperations(List<Integer> fileOperations) {
		this.fileOperations = fileOperations;
	}
	public Boolean getArchieveEnabled() {
		return isArchieveEnabled;
	}
	public void setArchieveEnabled(Boolean archieveEnabled) {
		isArchieveEnabled = archieveEnabled;
	}
	public Integer getDaysToRetainArchivedFiles() {
		return daysToRetainArchivedFiles;
	}
	public void setDaysToRetainArchivedFiles(Integer daysToRetainArchivedFiles) {
		this.daysToRetainArchivedFiles = daysToRetainArchivedFiles;
	}
	public String getArchievePath() {
		return archievePath;
	}
	public void setArchievePath(String archievePath) {
		this.archievePath = archievePath;
	}
	
	/**
	 * These accessors keep the lowercase "s" after get/set, and any code that looks them up by
	 * name must use that spelling.
	 */
	public List<Long> getselectedDeviceTypes() {
		return selectedDeviceTypes;
	}
	
	public void setselectedDeviceTypes(List<Long> selectedDeviceTypes) {
		this.selectedDeviceTypes = selectedDeviceTypes;
	}
	
	/**
	 * Builds a fresh map on each call, with one entry per field and thirteen entries in all.
	 * Booleans default to false, strings to "" or the archive path constant, lists to new empty
	 * lists, and day counts to the AuditSettingConstants defaults. File report retention uses
	 * DEFAULT_FILE_DAYS_TO_RETAIN, while device, shadow and archive retention share
	 * DEFAULT_DAYS_TO_RETAIN. For example, a bean with only customerID=5 set yields customerID 5,
	 * all three enable flags false, and empty selectedDeviceTypes and fileOperations lists.
	 */
	public HashMap<String, Object> fetchAsMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("customerID", customerID != null ? customerID : 0L);
		map.put("isDeviceReportEnabled", isDeviceReportEnabled != null ? isDeviceReportEnabled : false);
		map.put("daysToRetainDevice", daysToRetainDevice != null ? daysToRetainDevice : AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
		map.put("selectedDeviceTypes", selectedDeviceTypes != null ? selectedDeviceTypes : new ArrayList<>());
		map.put("isFileReportEnabled", isFileReportEnabled != null ? isFileReportEnabled : false);
		map.put("daysToRetainFile", daysToRetainFile != null ? daysToRetainFile : AuditSettingConstants.DEFAULT_FILE_DAYS_TO_RETAIN);
		map.put("mailTemplate", mailTemplate != null ? mailTemplate : "");
		map.put("isFileShadowReportEnabled", isFileShadowReportEnabled != null ? isFileShadowReportEnabled : false);
		// The key is "daysToRetainFileShadow"; readers of this map must use that key, not the
		// field name.
		map.put("daysToRetainFileShadow", daysToRetainFileShadowReport != null ? daysToRetainFileShadowReport : AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
		map.put("fileOperations", fileOperations != null ? fileOperations : new ArrayList<>());
		map.put("isArchieveEnabled", isArchieveEnabled != null ? isArchieveEnabled : false);
		map.put("daysToRetainArchivedFiles", daysToRetainArchivedFiles != null ? daysToRetainArchivedFiles : AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
		map.put("archievePath", archievePath != null ? archievePath : AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH);
		return map;
	}
}
