/*
 * Describes a device product by vendor ID, product ID, hex ID and name. It also builds a Criteria
 * that matches that product's row by vendor and product ID. The criteria is only stored by the
 * four-argument constructor, which computes it from the IDs it was given. Setters and
 * fillDataFromProps change fields but never rebuild the stored criteria.
 */
package com.me.smp.dcm.api.v1.model;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.Properties;

public class DeviceProductDetailsBean {
	
    private Long vendorID;

    private Long productID;

    private String productHexID;

	private String productName;

	/**
	 * Stays null after the no-argument constructor; later changes to vendorID or productID do not
	 * update it.
	 */
	private Criteria productDetailsCriteria;
    
    public Criteria getProductDetailsCriteria() {
    	return this.productDetailsCriteria;
    }
    
    public DeviceProductDetailsBean() {
    	
    }
    
    public DeviceProductDetailsBean(Long vendorID, Long productID, String productHexID, String productName) {
    	this.vendorID = vendorID;
    	this.productID = productID;
    	this.productHexID = productHexID;
    	this.productName = productName;
    	// Must run after the IDs are assigned, because constructCriteria reads those fields.
    	this.productDetailsCriteria = constructCriteria();
    }
    
    /**
     * Parses VENDORID and PRODID through toString and Long.valueOf, so "42" gives 42L and a
     * non-numeric value throws NumberFormatException. Missing keys give 0L. The name is always set
     * to "Unknown" and productHexID is left untouched, and null properties change nothing.
     */
    public void fillDataFromProps(Properties devProductProp) {
    	if(devProductProp != null) {
    		this.vendorID = (devProductProp.containsKey("VENDORID") ? Long.valueOf(devProductProp.get("VENDORID").toString()) : 0L);
    		this.productID = (devProductProp.containsKey("PRODID") ? Long.valueOf(devProductProp.get("PRODID").toString()) : 0L);
    		this.productName = "Unknown";
    	}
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

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductHexID() {
		return productHexID;
	}

	public void setProductHexID(String productHexID) {
		this.productHexID = productHexID;
	}

	// 0 is the equality comparator
	public Criteria constructCriteria() {
		return new Criteria(Column.getColumn("DeviceProductDetails", "VENDOR_ID"), vendorID, QueryConstants.EQUAL)
				.and( new Criteria(Column.getColumn("DeviceProductDetails", "PRODUCT_ID"), productID, QueryConstants.EQUAL));
	}

}
