/*
 * Describes one detected device instance by vendor, product, serial number, path, class and type.
 * It also builds database Criteria from those fields. getDeviceInstanceCriteria matches an
 * instance row by vendor hex, product hex and serial number. getDeviceInstanceDetailsCriteria
 * matches a details row by instance ID and device type ID. Both read the current field values at
 * call time, so the setters must run first.
 */
package com.me.smp.dcm.api.v1.model;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

public class DeviceInstanceBean {

    /**
     * Hex IDs are kept as strings so they can be compared case-insensitively in
     * getDeviceInstanceCriteria.
     */
    private String vendorHexID;
    private String productHexID;
    private Long deviceInstanceID;
	private String deviceInstancePath;
	private String parentID;
	private Long vendorID;
	private Long productID;
	private String serialNO;
	private String deviceClass;
	private Long deviceTypeID;
	private Criteria deviceInstanceDetailsCriteria;
	
	
	public String getVendorHexID() {
		return vendorHexID;
	}
	public void setVendorHexID(String vendorHexID) {
		this.vendorHexID = vendorHexID;
	}
	public String getProductHexID() {
		return productHexID;
	}
	public void setProductHexID(String productHexID) {
		this.productHexID = productHexID;
	}
	public Long getDeviceInstanceID() {
		return deviceInstanceID;
	}
	public void setDeviceInstanceID(Long deviceInstanceID) {
		this.deviceInstanceID = deviceInstanceID;
	}
	public String getDeviceInstancePath() {
		return deviceInstancePath;
	}
	public void setDeviceInstancePath(String deviceInstancePath) {
		this.deviceInstancePath = deviceInstancePath;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public Long getVendorID() {
		return vendorID;
	}
	public void setVendorID(Long vendorID) {
		this.vendorID = vendorID;
	}
	public Long getProductID() {
		return productID;
	}
	public void setProductID(Long productID) {
		this.productID = productID;
	}
	public String getSerialNO() {
		return serialNO;
	}
	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}
	public String getDeviceClass() {
		return deviceClass;
	}
	public void setDeviceClass(String deviceClass) {
		this.deviceClass = deviceClass;
	}
	public Long getDeviceTypeID() {
		return deviceTypeID;
	}
	public void setDeviceTypeID(Long deviceTypeID) {
		this.deviceTypeID = deviceTypeID;
	}
	
	// 0 is the equality comparator; the trailing false makes the match case-insensitive
	public Criteria getDeviceInstanceCriteria() {
		// ANDs three equality conditions on the DeviceInstance table, so a row matches only when
		// vendor hex, product hex and serial number all match.
		return new Criteria(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"), vendorHexID, QueryConstants.EQUAL, false)
				.and(new Criteria(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"), productHexID, QueryConstants.EQUAL, false))
				.and(new Criteria(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"), serialNO, QueryConstants.EQUAL, false));
	}
	
	/**
	 * Builds a new Criteria on every call from the current deviceInstanceID and deviceTypeID. The
	 * comparisons here leave out the case-sensitivity flag because both values are numeric IDs.
	 */
	public Criteria getDeviceInstanceDetailsCriteria() {
		return new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"), deviceInstanceID, QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), deviceTypeID, QueryConstants.EQUAL));
	}
}
