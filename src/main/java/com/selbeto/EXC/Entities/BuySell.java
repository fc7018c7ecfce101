/*
 * Holds one buy or sell order as plain fields with setters only. Gson reads the fields directly
 * and writes each one under the key in its @SerializedName, so the Java field names never reach
 * the JSON. Callers fill it through the setters and hand it to a Gson instance for sending.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A currency buy or sell order, sent to the server as JSON.
 */
public class BuySell {

    /**
     * Gson always writes primitive fields such as this one. An order built with only
     * setAmount(100) therefore goes out under default Gson settings as
     * {"ID":0,"Amount":100.0,"ExchangeAmount":0.0,"RowVersion":0}, with the unset String and Date
     * fields left out as null.
     */
    @SerializedName("ID")
    private long id;

    @SerializedName("Amount")
    private double amount;

    @SerializedName("Notes")
    private String notes;

    /**
     * Written in whatever date format the serializing Gson instance is configured with.
     */
    @SerializedName("TheDate")
    private Date theDate;

    @SerializedName("EnterTime")
    private Date enterTime;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("BranchName")
    private String branchName;

    @SerializedName("ExchangeAmount")
    private double exchangeAmount;

    @SerializedName("CurrencyName")
    private String currencyName;

    @SerializedName("ExchangeCurrencyName")
    private String exchangeCurrencyName;

    @SerializedName("RowVersion")
    private long rowVersion;

    @SerializedName("Purpose")
    private String purpose;

    @SerializedName("AccountName")
    private String accountName;

    public void setID(long id) {
        this.id = id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTheDate(Date theDate) {
        this.theDate = theDate;
    }

    public void setEnterTime(Date enterTime) {
        this.enterTime = enterTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setExchangeAmount(double exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeCurrencyName(String exchangeCurrencyName) {
        this.exchangeCurrencyName = exchangeCurrencyName;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
