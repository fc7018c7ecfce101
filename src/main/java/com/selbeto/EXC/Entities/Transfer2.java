/*
 * Holds an account-to-account transfer. Callers fill it with setters and Gson writes each field
 * under its @SerializedName key, and Gson also fills the same class from a reply for the list.
 * Only some fields have getters; the rest leave the object only through serialization. It
 * implements Serializable, and every field is a primitive, String or Date.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A transfer between accounts, sent to the server as JSON and read back for the list.
 */
public class Transfer2 implements Serializable {

    /**
     * EntryID is a long and is written as 0 when never set, since Gson always emits primitive
     * fields.
     */
    @SerializedName("EntryID")
    private long entryID;

    /**
     * TheNumber is text, not a number, so Gson sends and reads it as a JSON string.
     */
    @SerializedName("TheNumber")
    private String theNumber;

    @SerializedName("Amount")
    private double amount;

    /**
     * The key is spelled "CurrncyName" and the accessors use the same spelling. Gson maps only
     * this exact key, so a reply that spells it any other way leaves the field null.
     */
    @SerializedName("CurrncyName")
    private String currncyName;

    @SerializedName("AccountName")
    private String accountName;

    @SerializedName("ExchangerAccountName")
    private String exchangerAccountName;

    @SerializedName("ExchangerAccountNumber")
    private String exchangerAccountNumber;

    @SerializedName("Notes")
    private String notes;

    /**
     * The date is held twice. dateAsString is text that its getter returns unchanged, while
     * theDate is a Date with only a setter, written in the serializing Gson instance's format.
     */
    @SerializedName("DateAsString")
    private String dateAsString;

    @SerializedName("TheDate")
    private Date theDate;

    /**
     * The key is spelled "EntrTime" with a setter of the same spelling; the Date goes out in the
     * Gson instance's date format.
     */
    @SerializedName("EntrTime")
    private Date entrTime;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("BranchName")
    private String branchName;

    /**
     * A primitive flag, so it is always written and goes out as false when unset.
     */
    @SerializedName("Depended")
    private boolean depended;

    @SerializedName("FromCostCenterName")
    private String fromCostCenterName;

    @SerializedName("ToCostCenterName")
    private String toCostCenterName;

    @SerializedName("Prints")
    private int prints;

    @SerializedName("RowVersion")
    private long rowVersion;

    public long getEntryID() {
        return entryID;
    }

    public void setEntryID(long entryID) {
        this.entryID = entryID;
    }

    public void setTheNumber(String theNumber) {
        this.theNumber = theNumber;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrncyName() {
        return currncyName;
    }

    public void setCurrncyName(String currncyName) {
        this.currncyName = currncyName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getExchangerAccountName() {
        return exchangerAccountName;
    }

    public void setExchangerAccountName(String exchangerAccountName) {
        this.exchangerAccountName = exchangerAccountName;
    }

    public void setExchangerAccountNumber(String exchangerAccountNumber) {
        this.exchangerAccountNumber = exchangerAccountNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDateAsString() {
        return dateAsString;
    }

    public void setDateAsString(String dateAsString) {
        this.dateAsString = dateAsString;
    }

    public void setTheDate(Date theDate) {
        this.theDate = theDate;
    }

    public void setEntrTime(Date entrTime) {
        this.entrTime = entrTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setDepended(boolean depended) {
        this.depended = depended;
    }

    public void setFromCostCenterName(String fromCostCenterName) {
        this.fromCostCenterName = fromCostCenterName;
    }

    public void setToCostCenterName(String toCostCenterName) {
        this.toCostCenterName = toCostCenterName;
    }

    public void setPrints(int prints) {
        this.prints = prints;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }
}
