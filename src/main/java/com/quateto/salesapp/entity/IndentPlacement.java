/*
 * Holds the inputs for placing an indent (customer type, dealer name, locnCode, product date,
 * note, primary and secondary mobile numbers and the eligible products), with a separate count
 * field.
 */
package com.quateto.salesapp.entity;

import java.util.List;

public class IndentPlacement {

 
	/**
	 * Set independently of lstProductsEligible; a list of three products still yields 0 here
	 * unless setCountProductsEligible(3) is called.
	 */
	private int countProductsEligible;
	private String customerType;
	private String dealerName;
	private String indentThroughTT;
	private String locnCode;
	/**
	 * Both lists default to null, and the getters return the stored references, so edits through a
	 * returned list change this object.
	 */
	private List<String> lstProductsEligible;
	private String note;
	private String primeMobileNo;
	private String productDate;
	/**
	 * A list, while primeMobileNo is a single string, so a placement holds one primary number but
	 * any count of secondary ones.
	 */
	private List<String> secondaryMobile;
	
	
	public int getCountProductsEligible() {
		return countProductsEligible;
	}
	public String getCustomerType() {
		return customerType;
	}
	public String getDealerName() {
		return dealerName;
	}
	public String getIndentThroughTT() {
		return indentThroughTT;
	}
	public String getLocnCode() {
		return locnCode;
	}
	public List<String> getLstProductsEligible() {
		return lstProductsEligible;
	}
	public String getNote() {
		return note;
	}
	
	public String getPrimeMobileNo() {
		return primeMobileNo;
	}
	public String getProductDate() {
		return productDate;
	}
	public List<String> getSecondaryMobile() {
		return secondaryMobile;
	}
	public void setCountProductsEligible(int countProductsEligible) {
		this.countProductsEligible = countProductsEligible;
	}
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}
	public void setIndentThroughTT(String indentThroughTT) {
		this.indentThroughTT = indentThroughTT;
	}
	public void setLocnCode(String locnCode) {
		this.locnCode = locnCode;
	}
	public void setLstProductsEligible(List<String> lstProductsEligible) {
		this.lstProductsEligible = lstProductsEligible;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setPrimeMobileNo(String primeMobileNo) {
		this.primeMobileNo = primeMobileNo;
	}
	public void setProductDate(String productDate) {
		this.productDate = productDate;
	}
	public void setSecondaryMobile(List<String> secondaryMobile) {
		this.secondaryMobile = secondaryMobile;
	}
}
