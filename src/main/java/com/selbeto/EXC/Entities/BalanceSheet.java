/*
 * Plain data holder for one statement row. Each getter and setter returns or stores its value
 * unchanged, with no validation, rounding or derived values. Numbers start at 0.0 and texts at
 * null until they are set.
 */
package com.selbeto.EXC.Entities;

/**
 * One row of an account statement, filled by BalanceSheetUtils.
 */
public class BalanceSheet {

    private double dain;
    private double madeen;
    /**
     * Stored as given; nothing here computes it from dain or madeen.
     */
    private double balance;
    /**
     * Kept as text; no date parsing or format check happens here.
     */
    private String theDate;
    private String state;
    private String documentName;
    /**
     * Read and written only through getRECORDNUMBER and setRECORDNUMBER; no accessor carries the
     * field's own name.
     */
    private String recordNumber;
    private String notes;
    private String currencyName;
    /**
     * These come in M/D pairs under four names (yemeny, soody, dolar, drhm), eight doubles in all.
     * Each one is independent of balance and of the other fields.
     */
    private double yemenyM;
    private double yemenyD;
    private double soodyM;
    private double soodyD;
    private double dolarM;
    private double dolarD;
    private double drhmM;
    private double drhmD;

    /**
     * These amounts are doubles, so adding them can carry binary rounding error; for example 0.1 +
     * 0.2 gives 0.30000000000000004.
     */
    public double getDain() {
        return dain;
    }

    public void setDain(double dain) {
        this.dain = dain;
    }

    public double getMadeen() {
        return madeen;
    }

    public void setMadeen(double madeen) {
        this.madeen = madeen;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getTheDate() {
        return theDate;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     * Callers must use this upper-case name; there is no getRecordNumber.
     */
    public String getRECORDNUMBER() {
        return recordNumber;
    }

    public void setRECORDNUMBER(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public double getYemenyM() {
        return yemenyM;
    }

    public void setYemenyM(double yemenyM) {
        this.yemenyM = yemenyM;
    }

    public double getYemenyD() {
        return yemenyD;
    }

    public void setYemenyD(double yemenyD) {
        this.yemenyD = yemenyD;
    }

    public double getSoodyM() {
        return soodyM;
    }

    public void setSoodyM(double soodyM) {
        this.soodyM = soodyM;
    }

    public double getSoodyD() {
        return soodyD;
    }

    public void setSoodyD(double soodyD) {
        this.soodyD = soodyD;
    }

    public double getDolarM() {
        return dolarM;
    }

    public void setDolarM(double dolarM) {
        this.dolarM = dolarM;
    }

    public double getDolarD() {
        return dolarD;
    }

    public void setDolarD(double dolarD) {
        this.dolarD = dolarD;
    }

    public double getDrhmM() {
        return drhmM;
    }

    public void setDrhmM(double drhmM) {
        this.drhmM = drhmM;
    }

    public double getDrhmD() {
        return drhmD;
    }

    public void setDrhmD(double drhmD) {
        this.drhmD = drhmD;
    }
}
