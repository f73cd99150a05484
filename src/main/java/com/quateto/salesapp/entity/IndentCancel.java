/*
 * Describes one indent for cancellation: dealer code and name, locnCode and locnName, indent
 * number, indentDate and forDate, plus the eligibleProducts and pdtQty lists, all passed through
 * plain accessors.
 */
package com.quateto.salesapp.entity;

import java.util.List;

public class IndentCancel {

 
	private String dealerCode;
	private String dealerName;
	/**
	 * Both lists are null until their setters run, so callers must check for null before
	 * iterating, and the getters return the stored list objects directly.
	 */
	private List<String> eligibleProducts;
	private String forDate;
	private String indentDate;
	private String indentNo;
	private String locnCode;
	private String locnName;
	/**
	 * Set independently of eligibleProducts; nothing here keeps the two lists the same size or
	 * pairs them by index.
	 */
	private List<String> pdtQty;
	
	
	public String getDealerCode() {
		return dealerCode;
	}
	public String getDealerName() {
		return dealerName;
	}
	public List<String> getEligibleProducts() {
		return eligibleProducts;
	}
	public String getForDate() {
		return forDate;
	}
	public String getIndentDate() {
		return indentDate;
	}
	public String getIndentNo() {
		return indentNo;
	}
	public String getLocnCode() {
		return locnCode;
	}
	public String getLocnName() {
		return locnName;
	}
	public List<String> getPdtQty() {
		return pdtQty;
	}
	public void setDealerCode(String dealerCode) {
		this.dealerCode = dealerCode;
	}
	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}
	public void setEligibleProducts(List<String> eligibleProducts) {
		this.eligibleProducts = eligibleProducts;
	}
	public void setForDate(String forDate) {
		this.forDate = forDate;
	}
	public void setIndentDate(String indentDate) {
		this.indentDate = indentDate;
	}
	public void setIndentNo(String indentNo) {
		this.indentNo = indentNo;
	}
	public void setLocnCode(String locnCode) {
		this.locnCode = locnCode;
	}
	public void setLocnName(String locnName) {
		this.locnName = locnName;
	}
	public void setPdtQty(List<String> pdtQty) {
		this.pdtQty = pdtQty;
	}
}
