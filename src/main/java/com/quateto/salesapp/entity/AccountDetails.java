/*
 * Carries eight text values for an account entry (bank name, cheque number, crAmount, drAmount,
 * invoice date and reference, location and sales order reference) through plain getters and
 * setters, with no validation or link between fields.
 */
package com.quateto.salesapp.entity;

public class AccountDetails {

	private  String bankName;
	private  String chequeNo;
	/**
	 * Both amounts are kept as strings, so any sum or comparison needs parsing first; nothing here
	 * checks that they hold numbers, and an unset amount reads back as null.
	 */
	private  String crAmount;
	private  String drAmount;
	private  String invoiceDate;
	private  String invoiceRefNo;
	private  String location;
	private  String salesOrderRefNo;

	
	public String getBankName() {
		return bankName;
	}
	
	public String getChequeNo() {
		return chequeNo;
	}
	public String getCrAmount() {
		return crAmount;
	}
	public String getDrAmount() {
		return drAmount;
	}
	public String getInvoiceDate() {
		return invoiceDate;
	}
	public String getInvoiceRefNo() {
		return invoiceRefNo;
	}
	public String getLocation() {
		return location;
	}
	public String getSalesOrderRefNo() {
		return salesOrderRefNo;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setChequeNo(String chequeNo) {
		this.chequeNo = chequeNo;
	}
	public void setCrAmount(String crAmount) {
		this.crAmount = crAmount;
	}
	public void setDrAmount(String drAmount) {
		this.drAmount = drAmount;
	}
	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}
	public void setInvoiceRefNo(String invoiceRefNo) {
		this.invoiceRefNo = invoiceRefNo;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setSalesOrderRefNo(String salesOrderRefNo) {
		this.salesOrderRefNo = salesOrderRefNo;
	}
}
