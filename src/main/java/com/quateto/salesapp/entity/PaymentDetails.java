/*
 * Holds one payment record: amount, bank, cheque date and number, location, payment and receipt
 * reference numbers, and remarks. Every field is a String set and read through plain accessors.
 */
package com.quateto.salesapp.entity;

public class PaymentDetails {
    /**
     * Amount is a String, so it is never parsed or checked here. Any formatting from the source is
     * kept as is.
     */
    private String amount;
    private String bankName;
    private String chequeDate;
    private String chequeNo;
    private String location;
    private String paymentRefNo;
    /**
     * The field and its accessors are spelled recieptNo, so callers must use getRecieptNo and
     * setRecieptNo with that spelling.
     */
    private String recieptNo;
    private String remarks;


    public String getAmount() {
        return amount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getChequeDate() {
        return chequeDate;
    }

    public String getChequeNo() {
        return chequeNo;
    }

    public String getLocation() {
        return location;
    }

    public String getPaymentRefNo() {
        return paymentRefNo;
    }

    public String getRecieptNo() {
        return recieptNo;
    }

    public String getRemarks() {
        return remarks;
    }


    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setChequeDate(String chequeDate) {
        this.chequeDate = chequeDate;
    }

    public void setChequeNo(String chequeNo) {
        this.chequeNo = chequeNo;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPaymentRefNo(String paymentRefNo) {
        this.paymentRefNo = paymentRefNo;
    }

    public void setRecieptNo(String recieptNo) {
        this.recieptNo = recieptNo;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
