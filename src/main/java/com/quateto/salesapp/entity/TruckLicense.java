/*
 * Holds one truck licence record for a customer: truck number, licence text and a validity window.
 * Getters and setters store and return each String unchanged.
 */
package com.quateto.salesapp.entity;

public class TruckLicense {
    private String customerCode;
    private String license;
    private String truckNo;
    /**
     * validFrom and validTo are free strings; nothing here checks their format or that the start
     * falls before the end.
     */
    private String validFrom;
    private String validTo;

    public String getCustomerCode() {
        return customerCode;
    }

    public String getLicense() {
        return license;
    }

    public String getTruckNo() {
        return truckNo;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setTruckNo(String truckNo) {
        this.truckNo = truckNo;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }
}
