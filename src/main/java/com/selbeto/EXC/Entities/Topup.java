/*
 * Carries one balance top-up in both directions. Callers fill it with setters and Gson writes each
 * field under its @SerializedName key, and Gson also fills it from a reply for the top-up list.
 * Only the number, amount, date text, service name and subscriber number have getters, so those
 * are the fields Java code can read back. It implements Serializable, so an instance can be passed
 * whole through Java object serialization.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A balance top-up: sent to the server as JSON, and read back for the top-up list.
 */
public class Topup implements Serializable {

    /**
     * An int, unlike the long ids of other entities, so a reply value above 2,147,483,647 does not
     * fit here.
     */
    @SerializedName("TheNumber")
    private int theNumber;

    @SerializedName("Amount")
    private double amount;

    /**
     * The same date is held twice. theDate is a Date with only a setter, written in the
     * serializing Gson instance's date format, while dateAsString is plain text that
     * getDateAsString returns unchanged.
     */
    @SerializedName("TheDate")
    private Date theDate;

    @SerializedName("DateAsString")
    private String dateAsString;

    @SerializedName("DebitAccount")
    private String debitAccount;

    @SerializedName("SubscriberName")
    private String subscriberName;

    @SerializedName("User")
    private String user;

    @SerializedName("Branch")
    private String branch;

    @SerializedName("ServiceName")
    private String serviceName;

    @SerializedName("SubscriberNumber")
    private String subscriberNumber;

    @SerializedName("RegionName")
    private String regionName;

    /**
     * TopUpAmount is text while Amount is a double, and this class never compares or converts
     * between them, so a caller sets each one separately.
     */
    @SerializedName("TopUpAmount")
    private String topUpAmount;

    @SerializedName("ClassName")
    private String className;

    @SerializedName("OfferName")
    private String offerName;

    public int getTheNumber() {
        return theNumber;
    }

    public void setTheNumber(int theNumber) {
        this.theNumber = theNumber;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTheDate(Date theDate) {
        this.theDate = theDate;
    }

    public String getDateAsString() {
        return dateAsString;
    }

    public void setDateAsString(String dateAsString) {
        this.dateAsString = dateAsString;
    }

    public void setDebitAccount(String debitAccount) {
        this.debitAccount = debitAccount;
    }

    public void setSubscriberName(String subscriberName) {
        this.subscriberName = subscriberName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSubscriberNumber() {
        return subscriberNumber;
    }

    public void setSubscriberNumber(String subscriberNumber) {
        this.subscriberNumber = subscriberNumber;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setTopUpAmount(String topUpAmount) {
        this.topUpAmount = topUpAmount;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }
}
