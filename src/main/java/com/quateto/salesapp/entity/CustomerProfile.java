/*
 * Holds one customer's name, four address lines, mobile number, email, sales area and ro as
 * strings. The class has only getters, so callers can read a profile but not change it. Each
 * getter returns its field exactly as stored, or null when it was never filled.
 */
package com.quateto.salesapp.entity;

/**
 * The customer's profile as the server sends it; every field is shown as plain text.
 */
public class CustomerProfile {

    private String customerName;
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    private String mobileNo;
    private String emailId;
    private String salesarea;
    private String ro;

    public String getCustomerName() {
        return customerName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getSalesarea() {
        return salesarea;
    }

    public String getRo() {
        return ro;
    }
}
