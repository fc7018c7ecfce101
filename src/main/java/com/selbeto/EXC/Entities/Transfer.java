/*
 * Holds a transfer to be sent: callers fill it through setters and Gson writes each field under
 * its @SerializedName key. Most fields have only setters and reach the server solely through
 * serialization; a smaller set also has getters so Java code can read them back. It implements
 * Serializable, and every field is a primitive, String or Date, so an instance can be written
 * whole with Java object serialization.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A transfer to send, sent to the server as JSON; also carries the fields of a printed receipt.
 */
public class Transfer implements Serializable {

    /**
     * ID, PublicNumber and the other long and int fields are primitives, so Gson always writes
     * them. A transfer where only setAmount(250) was called goes out under default Gson settings
     * with "ID":0, "PublicNumber":0 and "Amount":250.0.
     */
    @SerializedName("ID")
    private long id;

    @SerializedName("PublicNumber")
    private long publicNumber;

    /**
     * Sent under the key "Method" as an int; the meaning of each number is decided outside this
     * class.
     */
    @SerializedName("Method")
    private int method;

    @SerializedName("ReceiptNumber")
    private long receiptNumber;

    @SerializedName("SenderName")
    private String senderName;

    @SerializedName("SenderPhone")
    private String senderPhone;

    /**
     * Numeric, so a card id is sent as a JSON number, and as 0 when unset.
     */
    @SerializedName("SenderCardID")
    private long senderCardID;

    @SerializedName("SourceName")
    private String sourceName;

    @SerializedName("ExchangeAccountName")
    private String exchangeAccountName;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("BranchName")
    private String branchName;

    @SerializedName("Amount")
    private double amount;

    /**
     * The text form of the amount, set separately by the caller. Nothing here derives it from the
     * amount field, so the two can disagree if only one is updated.
     */
    @SerializedName("AmountInWord")
    private String amountInWord;

    @SerializedName("CurrencyName")
    private String currencyName;

    @SerializedName("ExchangeCurrencyName")
    private String exchangeCurrencyName;

    /**
     * ExchangeAmount and Amount are independent doubles; this class does no conversion between
     * them, and each is sent as set.
     */
    @SerializedName("ExchangeAmount")
    private double exchangeAmount;

    @SerializedName("TargetName")
    private String targetName;

    @SerializedName("ReceiverName")
    private String receiverName;

    @SerializedName("ReceiverPhone")
    private String receiverPhone;

    @SerializedName("ReceiverCardID")
    private long receiverCardID;

    @SerializedName("TransferPurpose")
    private String transferPurpose;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("SpendingNotes")
    private String spendingNotes;

    /**
     * State is free text, not an enum, so any string the caller sets is sent unchanged.
     */
    @SerializedName("State")
    private String state;

    /**
     * theDate and enterTime are Dates written in the serializing Gson instance's format, while
     * theCurrentDate below is a String sent exactly as the caller wrote it.
     */
    @SerializedName("TheDate")
    private Date theDate;

    @SerializedName("EnterTime")
    private Date enterTime;

    @SerializedName("TheCurrentDate")
    private String theCurrentDate;

    /**
     * The four flags are primitives, so each one is always written and an unset flag goes out as
     * false.
     */
    @SerializedName("Stopped")
    private boolean stopped;

    @SerializedName("Delivered")
    private boolean delivered;

    @SerializedName("Depended")
    private boolean depended;

    /**
     * UsePublicNumber is sent alongside PublicNumber, but this class does not tie the flag to
     * whether a public number was set.
     */
    @SerializedName("UsePublicNumber")
    private boolean usePublicNumber;

    @SerializedName("CommissionCurrencyName")
    private String commissionCurrencyName;

    /**
     * The center and branch commissions are longs holding whole numbers, while the transfer amount
     * is a double.
     */
    @SerializedName("CenterCommission")
    private long centerCommission;

    @SerializedName("BranchCommission")
    private long branchCommission;

    /**
     * CommissionMethod and DebitingMethod are int codes sent as numbers; their values are not
     * checked here.
     */
    @SerializedName("CommissionMethod")
    private int commissionMethod;

    @SerializedName("DebitingMethod")
    private int debitingMethod;

    /**
     * RowVersion has only a setter; it is sent as given, or as 0 when never set.
     */
    @SerializedName("RowVersion")
    private long rowVersion;

    /**
     * TotalID, ChequeID and DespatchID are longs written as 0 when unset, since Gson cannot leave
     * a primitive out.
     */
    @SerializedName("TotalID")
    private long totalID;

    /**
     * Sent as set; this class never changes it on its own.
     */
    @SerializedName("Prints")
    private int prints;

    @SerializedName("ChequeID")
    private long chequeID;

    @SerializedName("DespatchID")
    private long despatchID;

    public void setID(long id) {
        this.id = id;
    }

    public long getPublicNumber() {
        return publicNumber;
    }

    public void setPublicNumber(long publicNumber) {
        this.publicNumber = publicNumber;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public long getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(long receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public void setSenderCardID(long senderCardID) {
        this.senderCardID = senderCardID;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getExchangeAccountName() {
        return exchangeAccountName;
    }

    public void setExchangeAccountName(String exchangeAccountName) {
        this.exchangeAccountName = exchangeAccountName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAmountInWord() {
        return amountInWord;
    }

    public void setAmountInWord(String amountInWord) {
        this.amountInWord = amountInWord;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeCurrencyName(String exchangeCurrencyName) {
        this.exchangeCurrencyName = exchangeCurrencyName;
    }

    public void setExchangeAmount(double exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public void setReceiverCardID(long receiverCardID) {
        this.receiverCardID = receiverCardID;
    }

    public void setTransferPurpose(String transferPurpose) {
        this.transferPurpose = transferPurpose;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSpendingNotes(String spendingNotes) {
        this.spendingNotes = spendingNotes;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTheDate(Date theDate) {
        this.theDate = theDate;
    }

    public void setEnterTime(Date enterTime) {
        this.enterTime = enterTime;
    }

    /**
     * Returns the date text exactly as set; it is not derived from theDate.
     */
    public String getTheCurrentDate() {
        return theCurrentDate;
    }

    public void setTheCurrentDate(String theCurrentDate) {
        this.theCurrentDate = theCurrentDate;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setDepended(boolean depended) {
        this.depended = depended;
    }

    public void setUsePublicNumber(boolean usePublicNumber) {
        this.usePublicNumber = usePublicNumber;
    }

    public String getCommissionCurrencyName() {
        return commissionCurrencyName;
    }

    public void setCommissionCurrencyName(String commissionCurrencyName) {
        this.commissionCurrencyName = commissionCurrencyName;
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

    public void setCommissionMethod(int commissionMethod) {
        this.commissionMethod = commissionMethod;
    }

    public void setDebitingMethod(int debitingMethod) {
        this.debitingMethod = debitingMethod;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setTotalID(long totalID) {
        this.totalID = totalID;
    }

    public void setPrints(int prints) {
        this.prints = prints;
    }

    public void setChequeID(long chequeID) {
        this.chequeID = chequeID;
    }

    public void setDespatchID(long despatchID) {
        this.despatchID = despatchID;
    }
}
