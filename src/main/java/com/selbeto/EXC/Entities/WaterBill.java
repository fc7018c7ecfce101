/*
 * Maps one water bill to and from JSON. Each @SerializedName annotation ties a field to the exact
 * key Gson reads or writes, so the Java field names never appear in the JSON. Gson reads and
 * writes the field values directly rather than through the accessors. Fields that have only
 * setters are therefore still written out when the object is serialized.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

/**
 * A water bill as found by a search, and the payment sent for it as JSON.
 */
public class WaterBill {

    /**
     * Gson matches keys case-sensitively, so only the key WaterBillID fills this field; a key with
     * different casing leaves it at 0.
     */
    @SerializedName("WaterBillID")
    private long waterBillID;

    @SerializedName("SubscriberID")
    private long subscriberID;

    @SerializedName("WaterBillsPaymentID")
    private long waterBillsPaymentID;

    @SerializedName("BillNumber")
    private long billNumber;

    /**
     * The year and the month are kept as text, and no numeric parsing or range check happens in
     * this class.
     */
    @SerializedName("P_Year")
    private String pYear;

    @SerializedName("P_Month")
    private String pMonth;

    @SerializedName("Contract_No")
    private String contractNo;

    @SerializedName("Name")
    private String name;

    @SerializedName("Cycle_No")
    private String cycleNo;

    @SerializedName("Branch_No")
    private String branchNo;

    /**
     * If the key is absent, Gson leaves this field at 0.0, so a zero can mean either nothing owed
     * or no value sent.
     */
    @SerializedName("Total_Amd_Owed")
    private double totalAmdOwed;

    @SerializedName("CurrencyName")
    private String currencyName;

    @SerializedName("Amount")
    private double amount;

    @SerializedName("AccountName")
    private String accountName;

    @SerializedName("TheDate")
    private String theDate;

    @SerializedName("Notes")
    private String notes;

    public long getWaterBillID() {
        return waterBillID;
    }

    public void setWaterBillID(long waterBillID) {
        this.waterBillID = waterBillID;
    }

    public long getSubscriberID() {
        return subscriberID;
    }

    public void setSubscriberID(long subscriberID) {
        this.subscriberID = subscriberID;
    }

    public void setWaterBillsPaymentID(long waterBillsPaymentID) {
        this.waterBillsPaymentID = waterBillsPaymentID;
    }

    public void setBillNumber(long billNumber) {
        this.billNumber = billNumber;
    }

    /**
     * The accessor names follow the JSON keys, not the field names. Only the annotations decide
     * serialization, so renaming these methods does not change the JSON.
     */
    public String getP_Year() {
        return pYear;
    }

    public void setP_Year(String pYear) {
        this.pYear = pYear;
    }

    public String getP_Month() {
        return pMonth;
    }

    public void setP_Month(String pMonth) {
        this.pMonth = pMonth;
    }

    public String getContract_No() {
        return contractNo;
    }

    public void setContract_No(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCycle_No() {
        return cycleNo;
    }

    public void setCycle_No(String cycleNo) {
        this.cycleNo = cycleNo;
    }

    public String getBranch_No() {
        return branchNo;
    }

    public void setBranch_No(String branchNo) {
        this.branchNo = branchNo;
    }

    public double getTotal_Amd_Owed() {
        return totalAmdOwed;
    }

    public void setTotal_Amd_Owed(double totalAmdOwed) {
        this.totalAmdOwed = totalAmdOwed;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
