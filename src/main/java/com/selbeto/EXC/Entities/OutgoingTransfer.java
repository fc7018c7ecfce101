/*
 * Holds one sent transfer as plain getter and setter fields. It implements Serializable, so a
 * whole instance can go through Java object serialization. Unlike the other entity classes it has
 * no @SerializedName annotations, so if Gson maps it, the JSON keys must match the field names
 * exactly, such as "transferID" and "centerCommission".
 */
package com.selbeto.EXC.Entities;

import java.io.Serializable;

/**
 * A sent transfer as listed or queried from the server.
 */
public class OutgoingTransfer implements Serializable {

    /**
     * An int, so it holds values up to 2,147,483,647, while the public and bill numbers use long.
     */
    private int transferID;
    private long publicNumber;
    /**
     * Amount is a double, but centerCommission below is a long, so the commission holds whole
     * numbers only.
     */
    private double amount;
    private String currencyName;
    private String receiver;
    /**
     * The date is kept as a String, so whatever text is stored comes back unchanged from
     * getTheDate, with no parsing or formatting.
     */
    private String theDate;
    private String sender;
    private String target;
    private String notes;
    private String senderPhone;
    private String receiverPhone;
    /**
     * rowVersion and regions have setters but no getters, so nothing in this class reads them
     * back; they leave the object only through serialization or reflection.
     */
    private long rowVersion;
    private long billNumber;
    private long centerCommission;
    private String commissionCurrencyName;
    private String regions;
    private String source;
    /**
     * Every field here is a primitive or a String. A new field of a non-serializable type would
     * make writing the object throw NotSerializableException unless it is marked transient.
     */
    private String purpose;

    public int getTransferID() {
        return transferID;
    }

    public void setTransferID(int transferID) {
        this.transferID = transferID;
    }

    public long getPublicNumber() {
        return publicNumber;
    }

    public void setPublicNumber(long publicNumber) {
        this.publicNumber = publicNumber;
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

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTheDate() {
        return theDate;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public long getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(long billNumber) {
        this.billNumber = billNumber;
    }

    public long getCenterCommission() {
        return centerCommission;
    }

    public void setCenterCommission(long centerCommission) {
        this.centerCommission = centerCommission;
    }

    public String getCommissionCurrencyName() {
        return commissionCurrencyName;
    }

    public void setCommissionCurrencyName(String commissionCurrencyName) {
        this.commissionCurrencyName = commissionCurrencyName;
    }

    public void setRegions(String regions) {
        this.regions = regions;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
