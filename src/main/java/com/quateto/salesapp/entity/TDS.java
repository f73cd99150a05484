/*
 * Holds one record of customer code, month, payment location and amount. Each is a String set and
 * read through plain accessors, with no parsing or checks.
 */
package com.quateto.salesapp.entity;

public class TDS {
    /**
     * Amount and month stay strings, so summing amounts or ordering by month needs parsing outside
     * this class.
     */
    private String amount;
    private String customerCode;
    private String month;
    private String paymentLocation;

    public String getAmount() {
        return amount;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getMonth() {
        return month;
    }

    public String getPaymentLocation() {
        return paymentLocation;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setPaymentLocation(String paymentLocation) {
        this.paymentLocation = paymentLocation;
    }
}
