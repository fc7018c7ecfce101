/*
 * Carries a bill both ways: Gson fills it from a search reply and writes it back out as the
 * payment, each field under the key in its @SerializedName. The getters and setters are named with
 * underscores to mirror those keys, while the fields themselves use camel case. Fields such as
 * BillNumber, Amount, AccountName and Notes have only setters, so Java code cannot read them back;
 * they leave the object only through serialization.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

/**
 * An electricity bill as found by a search, and the payment sent for it as JSON.
 */
public class ElectricityBill {

    /**
     * The three IDs are longs. A missing key reads as 0 rather than null, and 0 is also written
     * when a caller never sets them.
     */
    @SerializedName("ElectricityBillID")
    private long electricityBillID;

    @SerializedName("SubscriberID")
    private long subscriberID;

    @SerializedName("ElectricityBillsPaymentID")
    private long electricityBillsPaymentID;

    /**
     * Year and month are kept as text exactly as the JSON gives them, so no number parsing happens
     * on read.
     */
    @SerializedName("P_Year")
    private String pYear;

    @SerializedName("P_Month")
    private String pMonth;

    /**
     * A double, so a JSON number with a fraction keeps its fraction; a missing key leaves 0.0.
     */
    @SerializedName("Total_Amd_Owed")
    private double totalAmdOwed;

    @SerializedName("Type_Of_Customer")
    private String typeOfCustomer;

    @SerializedName("Name")
    private String name;

    @SerializedName("Contract_No")
    private String contractNo;

    @SerializedName("Branch_No")
    private String branchNo;

    @SerializedName("BillNumber")
    private long billNumber;

    @SerializedName("CurrencyName")
    private String currencyName;

    @SerializedName("Amount")
    private double amount;

    @SerializedName("AccountName")
    private String accountName;

    /**
     * Text, not a Date, so Gson passes it through with no date format applied; the caller supplies
     * it already formatted.
     */
    @SerializedName("TheDate")
    private String theDate;

    @SerializedName("Notes")
    private String notes;

    public long getElectricityBillID() {
        return electricityBillID;
    }

    public void setElectricityBillID(long electricityBillID) {
        this.electricityBillID = electricityBillID;
    }

    public long getSubscriberID() {
        return subscriberID;
    }

    public void setSubscriberID(long subscriberID) {
        this.subscriberID = subscriberID;
    }

    public void setElectricityBillsPaymentID(long electricityBillsPaymentID) {
        this.electricityBillsPaymentID = electricityBillsPaymentID;
    }

    /**
     * Returns the pYear field; the underscore in the method name follows the JSON key "P_Year",
     * not the field name.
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

    public double getTotal_Amd_Owed() {
        return totalAmdOwed;
    }

    public void setTotal_Amd_Owed(double totalAmdOwed) {
        this.totalAmdOwed = totalAmdOwed;
    }

    public String getType_Of_Customer() {
        return typeOfCustomer;
    }

    public void setType_Of_Customer(String typeOfCustomer) {
        this.typeOfCustomer = typeOfCustomer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContract_No() {
        return contractNo;
    }

    public void setContract_No(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getBranch_No() {
        return branchNo;
    }

    public void setBranch_No(String branchNo) {
        this.branchNo = branchNo;
    }

    public void setBillNumber(long billNumber) {
        this.billNumber = billNumber;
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
