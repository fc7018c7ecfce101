/*
 * Holds one paid-out transfer in both directions. Callers fill it with setters and Gson writes
 * each field under its @SerializedName key, and Gson also fills it from a reply for the list.
 * Getters cover the amounts, currencies, commission, sender, receiver, dates and notes. Fields
 * such as user, branch, state and prints have only setters and leave the object only through
 * serialization. It implements Serializable, and every field is a primitive, String or Date.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A transfer paid out (delivered), sent to the server as JSON and read back for the list.
 */
public class TransfersDelivering implements Serializable {

    /**
     * TransferID is an int with only a setter, so Java code cannot read it back from this object,
     * and values above 2,147,483,647 do not fit.
     */
    @SerializedName("TransferID")
    private int transferID;

    /**
     * PublicNumber is a long and is always written; 0 is sent when it was never set.
     */
    @SerializedName("PublicNumber")
    private long publicNumber;

    @SerializedName("Amount")
    private double amount;

    @SerializedName("CurrencyName")
    private String currencyName;

    /**
     * ExchangeAmount and Amount are independent doubles. This class does no conversion between
     * CurrencyName and ExchangeCurrencyName, so each value is sent and returned as set.
     */
    @SerializedName("ExchangeAmount")
    private double exchangeAmount;

    @SerializedName("ExchangeCurrencyName")
    private String exchangeCurrencyName;

    @SerializedName("ExchangeAccountName")
    private String exchangeAccountName;

    @SerializedName("BillNumber")
    private long billNumber;

    /**
     * Commissions are longs holding whole numbers, while the amounts are doubles. CommissionMethod
     * below is an int code whose meaning is decided outside this class.
     */
    @SerializedName("CenterCommission")
    private long centerCommission;

    @SerializedName("BranchCommission")
    private long branchCommission;

    @SerializedName("CommissionCurrencyName")
    private String commissionCurrencyName;

    @SerializedName("CommissionMethod")
    private int commissionMethod;

    /**
     * CommissionTotalName, DespatchName, TotalName and CostCenterName are setter-only names sent
     * as text; a null one is left out under default Gson settings.
     */
    @SerializedName("CommissionTotalName")
    private String commissionTotalName;

    @SerializedName("SenderName")
    private String senderName;

    @SerializedName("ReceiverName")
    private String receiverName;

    @SerializedName("ReceiverCardID")
    private long receiverCardID;

    @SerializedName("SourceName")
    private String sourceName;

    @SerializedName("TargetName")
    private String targetName;

    /**
     * TheDate and TransferDate are Strings that their getters return unchanged, while EnterTime
     * below is a Date written in the serializing Gson instance's format.
     */
    @SerializedName("TheDate")
    private String theDate;

    @SerializedName("TransferDate")
    private String transferDate;

    @SerializedName("EnterTime")
    private Date enterTime;

    /**
     * Notes has a getter but TransferNotes has only a setter, so only the first can be read back
     * in Java.
     */
    @SerializedName("Notes")
    private String notes;

    @SerializedName("TransferNotes")
    private String transferNotes;

    /**
     * MethodName is an int, so it goes out as a JSON number, and as 0 when unset.
     */
    @SerializedName("MethodName")
    private int methodName;

    /**
     * A primitive flag, always written, and false when unset.
     */
    @SerializedName("Depended")
    private boolean depended;

    /**
     * State is free text sent unchanged.
     */
    @SerializedName("State")
    private String state;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("BranchName")
    private String branchName;

    /**
     * Prints is sent as set; nothing in this class changes it.
     */
    @SerializedName("Prints")
    private int prints;

    @SerializedName("DespatchName")
    private String despatchName;

    @SerializedName("TotalName")
    private String totalName;

    /**
     * DebitingMethod is an int code that is always written, and 0 when unset.
     */
    @SerializedName("DebitingMethod")
    private int debitingMethod;

    /**
     * TransferDelivering is a String field in a class of the same name; it is sent under its key
     * as whatever text the caller set.
     */
    @SerializedName("TransferDelivering")
    private String transferDelivering;

    @SerializedName("CostCenterName")
    private String costCenterName;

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

    public double getExchangeAmount() {
        return exchangeAmount;
    }

    public void setExchangeAmount(double exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public String getExchangeCurrencyName() {
        return exchangeCurrencyName;
    }

    public void setExchangeCurrencyName(String exchangeCurrencyName) {
        this.exchangeCurrencyName = exchangeCurrencyName;
    }

    public String getExchangeAccountName() {
        return exchangeAccountName;
    }

    public void setExchangeAccountName(String exchangeAccountName) {
        this.exchangeAccountName = exchangeAccountName;
    }

    /**
     * Returns the bill number as read or set; 0 means none was present in the reply or set by a
     * caller.
     */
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

    public void setBranchCommission(long branchCommission) {
        this.branchCommission = branchCommission;
    }

    public String getCommissionCurrencyName() {
        return commissionCurrencyName;
    }

    public void setCommissionCurrencyName(String commissionCurrencyName) {
        this.commissionCurrencyName = commissionCurrencyName;
    }

    public void setCommissionMethod(int commissionMethod) {
        this.commissionMethod = commissionMethod;
    }

    public void setCommissionTotalName(String commissionTotalName) {
        this.commissionTotalName = commissionTotalName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverCardID(long receiverCardID) {
        this.receiverCardID = receiverCardID;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTheDate() {
        return theDate;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    public void setEnterTime(Date enterTime) {
        this.enterTime = enterTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTransferNotes(String transferNotes) {
        this.transferNotes = transferNotes;
    }

    public void setMethodName(int methodName) {
        this.methodName = methodName;
    }

    public void setDepended(boolean depended) {
        this.depended = depended;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setPrints(int prints) {
        this.prints = prints;
    }

    public void setDespatchName(String despatchName) {
        this.despatchName = despatchName;
    }

    public void setTotalName(String totalName) {
        this.totalName = totalName;
    }

    public void setDebitingMethod(int debitingMethod) {
        this.debitingMethod = debitingMethod;
    }

    public void setTransferDelivering(String transferDelivering) {
        this.transferDelivering = transferDelivering;
    }

    public void setCostCenterName(String costCenterName) {
        this.costCenterName = costCenterName;
    }
}
