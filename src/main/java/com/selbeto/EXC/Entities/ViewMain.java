/*
 * Carries one account entry's fields as plain properties that a caller fills through setters and
 * reads back through getters, with no checks and no derived values. It implements Serializable, so
 * a filled instance can travel as an Intent extra or inside a Bundle, and every field is an int,
 * double, long or String, all of which Java serializes directly.
 */
package com.selbeto.EXC.Entities;

import java.io.Serializable;

/**
 * One account entry as listed from the server.
 */
public class ViewMain implements Serializable {

    private int id;
    /**
     * The amount carries no currency of its own; currencyName must be read alongside it to display
     * it.
     */
    private double amount;
    private String currencyName;
    /**
     * The account ID and the account number are separate values, and setting one leaves the other
     * unchanged.
     */
    private long accountID;
    private long accountNumber;
    private String accountName;
    /**
     * The date is kept as the string it was given in; nothing here parses or checks its format.
     */
    private String theDate;
    private String documentName;
    private long recordNumber;
    private String branchName;
    private String notes;

    public void setID(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public long getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(long accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getTheDate() {
        return theDate;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public long getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(long recordNumber) {
        this.recordNumber = recordNumber;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
