/*
 * Collects the data for an indent: customer code, location and type, sales area, required date,
 * uom, mobile and selected phone values, an eligible-product count and a map of indent entries.
 * All values are set and read through plain accessors with no checks or links between them.
 */
package com.quateto.salesapp.entity;

import java.util.HashMap;

public class IndentDetails {

	private String customerCode;
	private String customerLocn;
	private String customerType;
	/**
	 * Null until setHshmapIndents is called, and as a HashMap it gives no iteration order, so any
	 * ordered use must sort the keys itself.
	 */
	private HashMap<String, String> hshmapIndents;
	private String indentThroughTT;
	private String mobileNo;
	private String productReqdDate;
	private String salesArea;
	/**
	 * Starts at 0 and is not derived from the map's size; a caller who puts five map entries still
	 * reads 0 until it calls setCountProductsEligible.
	 */
	private int countProductsEligible;
	private String uom;
	/**
	 * The selected phone number and its type are stored separately from mobileNo and are not kept
	 * in step with it.
	 */
	private String selectedPhoneNo;
	private String selectedPhoneType;


	public int getCountProductsEligible() {
		return countProductsEligible;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getCustomerLocn() {
		return customerLocn;
	}

	public String getCustomerType() {
		return customerType;
	}

	public HashMap<String, String> getHshmapIndents() {
		return hshmapIndents;
	}

	public String getIndentThroughTT() {
		return indentThroughTT;
	}


	public String getMobileNo() {
		return mobileNo;
	}

	public String getProductReqdDate() {
		return productReqdDate;
	}

	public String getSalesArea() {
		return salesArea;
	}

	public String getSelectedPhoneNo() {
		return selectedPhoneNo;
	}

	public String getSelectedPhoneType() {
		return selectedPhoneType;
	}

	public String getUom() {
		return uom;
	}

	public void setCountProductsEligible(int countProductsEligible) {
		this.countProductsEligible = countProductsEligible;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public void setCustomerLocn(String customerLocn) {
		this.customerLocn = customerLocn;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public void setHshmapIndents(HashMap<String, String> hshmapIndents) {
		this.hshmapIndents = hshmapIndents;
	}

	public void setIndentThroughTT(String indentThroughTT) {
		this.indentThroughTT = indentThroughTT;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setProductReqdDate(String productReqdDate) {
		this.productReqdDate = productReqdDate;
	}

	public void setSalesArea(String salesArea) {
		this.salesArea = salesArea;
	}

	public void setSelectedPhoneNo(String selectedPhoneNo) {
		this.selectedPhoneNo = selectedPhoneNo;
	}

	public void setSelectedPhoneType(String selectedPhoneType) {
		this.selectedPhoneType = selectedPhoneType;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}
}
