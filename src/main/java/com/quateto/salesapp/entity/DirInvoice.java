/*
 * Represents one invoice line with dates, quantities, units, prices, item, shipping location and
 * vehicle, all stored as strings and moved through matching getters and setters with no
 * computation.
 */
package com.quateto.salesapp.entity;

public class DirInvoice {

	private String invoiceDate;
	private String invoiceDetails;
	/**
	 * The invoice quantity and shipped quantity are separate strings with separate unit fields
	 * (invunit and unit); nothing here compares them or converts one into the other.
	 */
	private String invoiceQty;
	private String invunit;
	private String itemDesc;
	private String itemNo;
	private String salesOrderDetails;
	private String shippedQty;
	private String shippingLoc;

	/**
	 * Set on its own and not derived from unitPrice and a quantity. For example, setting unitPrice
	 * to 10 and invoiceQty to 3 leaves totalPrice unchanged, so a caller that changes a price or
	 * quantity must update the total itself.
	 */
	private String totalPrice;
	private String unit;
	private String unitPrice;
	private String vehicleNo;
	
	
	public String getInvoiceDate() {
		return invoiceDate;
	}
	public String getInvoiceDetails() {
		return invoiceDetails;
	}
	public String getInvoiceQty() {
		return invoiceQty;
	}
	public String getInvunit() {
		return invunit;
	}
	public String getItemDesc() {
		return itemDesc;
	}
	public String getItemNo() {
		return itemNo;
	}
	public String getSalesOrderDetails() {
		return salesOrderDetails;
	}
	public String getShippedQty() {
		return shippedQty;
	}
	public String getShippingLoc() {
		return shippingLoc;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public String getUnit() {
		return unit;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public String getVehicleNo() {
		return vehicleNo;
	}
	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}
	public void setInvoiceDetails(String invoiceDetails) {
		this.invoiceDetails = invoiceDetails;
	}
	public void setInvoiceQty(String invoiceQty) {
		this.invoiceQty = invoiceQty;
	}
	public void setInvunit(String invunit) {
		this.invunit = invunit;
	}
	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public void setSalesOrderDetails(String salesOrderDetails) {
		this.salesOrderDetails = salesOrderDetails;
	}
	public void setShippedQty(String shippedQty) {
		this.shippedQty = shippedQty;
	}
	public void setShippingLoc(String shippingLoc) {
		this.shippingLoc = shippingLoc;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}
	
}
