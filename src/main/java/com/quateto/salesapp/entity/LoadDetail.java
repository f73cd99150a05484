/*
 * Holds one load record: customer code, delivery date, load number, origin, a time split into
 * hours and mins strings, and three arrays for product codes, shortages and allotted quantities.
 * The arrays are stored and returned by reference. Nothing checks that they have equal lengths or
 * that index i refers to the same product in each.
 */
package com.quateto.salesapp.entity;

public class LoadDetail {
    private String customerCode;
    private String deliveryDate;
    private String loadNo;
    private String originLocation;
    /**
     * Hours and minutes are separate strings, so no range check or numeric parsing happens here.
     */
    private String hours;
    private String mins;
    private String[] productCodes;
    private String[] shortages;
    /**
     * Boxed Double, so an element can be null. Assigning an element to a double unboxes it and
     * throws NullPointerException on null.
     */
    private Double[] productAllotQty;

    public String getCustomerCode() {
        return customerCode;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getHours() {
        return hours;
    }

    public String getLoadNo() {
        return loadNo;
    }

    public String getMins() {
        return mins;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public Double[] getProductAllotQty() {
        return productAllotQty;
    }

    public String[] getProductCodes() {
        return productCodes;
    }

    public String[] getShortages() {
        return shortages;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setLoadNo(String loadNo) {
        this.loadNo = loadNo;
    }

    public void setMins(String mins) {
        this.mins = mins;
    }

    public void setOriginLocation(String originLocation) {
        this.originLocation = originLocation;
    }

    public void setProductAllotQty(Double[] productAllotQty) {
        this.productAllotQty = productAllotQty;
    }

    public void setProductCodes(String[] productCodes) {
        this.productCodes = productCodes;
    }

    public void setShortages(String[] shortages) {
        this.shortages = shortages;
    }
}
