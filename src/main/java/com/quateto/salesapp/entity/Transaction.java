/*
 * Holds one account transaction row as plain text fields: invoice number and date, customer code,
 * supply location, cheque number, and debit and credit amounts. Each setter stores its argument
 * unchanged and each getter returns it as is, with no parsing, checking or defaults, so every
 * field stays null until it is set.
 */
package com.quateto.salesapp.entity;

public class Transaction {
    private String chequeNo;
    /**
     * Amounts are kept as String, so any arithmetic or sorting needs the caller to parse them; an
     * empty or non-numeric value passes through here untouched.
     */
    private String creditAmount;
    private String customerCode;
    private String debitAmount;
    private String invoiceDate;
    private String invoiceNo;
    private String supplyLoc;

    public String getChequeNo() {
        return chequeNo;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getDebitAmount() {
        return debitAmount;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getSupplyLoc() {
        return supplyLoc;
    }

    public void setChequeNo(String chequeNo) {
        this.chequeNo = chequeNo;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setSupplyLoc(String supplyLoc) {
        this.supplyLoc = supplyLoc;
    }
}
