/*
 * Carries one delivery record (customer, invoice, item, load, origin, product, transporter and
 * vehicle details, plus a shipped volume and a shortage value) as a mutable bean with direct
 * getters and setters and no logic between fields.
 */
package com.quateto.salesapp.entity;

public class DeliveryConfirmation {

	private String customerCode;
	private String customerName;
	private String invoiceNo;
	private String itemNo;
	/**
	 * Stored as unparsed text, so its format depends on whoever sets it.
	 */
	private String loadDate;
	private String loadNo;
	private String loadStatus;
	private String originLocation;
	private String prodDesc;
	/**
	 * The only numeric field; it reads 0.0 until setShipmentVolume is called, which cannot be told
	 * apart from a real zero volume.
	 */
	private double shipmentVolume;
	/**
	 * Starts as an empty string rather than null, so getShortage returns non-null text on a fresh
	 * object, though setShortage can still store null.
	 */
	private String shortage = "";
	private String transporterName;
	private String vehicleId;
	
	public String getCustomerCode() {
		return customerCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public String getItemNo() {
		return itemNo;
	}

	public String getLoadDate() {
		return loadDate;
	}

	public String getLoadNo() {
		return loadNo;
	}

	public String getLoadStatus() {
		return loadStatus;
	}

	public String getOriginLocation() {
		return originLocation;
	}

	public String getProdDesc() {
		return prodDesc;
	}

	public double getShipmentVolume() {
		return shipmentVolume;
	}

	public String getShortage() {
		return shortage;
	}

	public String getTransporterName() {
		return transporterName;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public void setLoadDate(String loadDate) {
		this.loadDate = loadDate;
	}

	public void setLoadNo(String loadNo) {
		this.loadNo = loadNo;
	}

	public void setLoadStatus(String loadStatus) {
		this.loadStatus = loadStatus;
	}

	public void setOriginLocation(String originLocation) {
		this.originLocation = originLocation;
	}

	public void setProdDesc(String prodDesc) {
		this.prodDesc = prodDesc;
	}

	/**
	 * Accepts any double, including negative values or NaN; no range is enforced.
	 */
	public void setShipmentVolume(double shipmentVolume) {
		this.shipmentVolume = shipmentVolume;
	}

	public void setShortage(String shortage) {
		this.shortage = shortage;
	}

	public void setTransporterName(String transporterName) {
		this.transporterName = transporterName;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

}
