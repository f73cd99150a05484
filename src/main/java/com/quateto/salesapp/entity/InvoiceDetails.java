/*
 * A plain holder for one invoice line. The codes, dates, product, supply location, unit and total
 * amount are strings, while quantity and unit price are doubles. No logic links the fields.
 */
package com.quateto.salesapp.entity;

public class InvoiceDetails {
    private String customerCode;
    private String invoiceDate;
    private String invoiceNo;
    /**
     * A primitive double defaults to 0.0, so an unset quantity reads as zero instead of null,
     * unlike the String fields.
     */
    private double invoiceQuantity;
    private String product;
    private String supplyLoc;
    /**
     * Kept as a String and never computed here from invoiceQuantity and unitPrice; the getter
     * returns whatever the setter stored.
     */
    private String totalAmt;
    private String unit;
    private double unitPrice;

    public String getCustomerCode() {
        return customerCode;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public double getInvoiceQuantity() {
        return invoiceQuantity;
    }

    public String getProduct() {
        return product;
    }

    public String getSupplyLoc() {
        return supplyLoc;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public String getUnit() {
        return unit;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setInvoiceQuantity(double invoiceQuantity) {
        this.invoiceQuantity = invoiceQuantity;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSupplyLoc(String supplyLoc) {
        this.supplyLoc = supplyLoc;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
}
