/*
 * Holds one payout request's number, entry time, notes, numeric state and reason as plain get/set
 * properties. Nothing here checks that a value passed to setState is one of the codes the class
 * comment lists.
 */
package com.selbeto.EXC.Entities;

/**
 * A payout request as read by TransferParser; State is 0 pending, 1 approved, 2 rejected.
 */
public class TrnsferRequset {

    private long transferNumber;
    private String enterTime;
    private String notes;
    /**
     * Defaults to 0, so a request built without a call to setState reads as pending under the
     * class comment's coding.
     */
    private int state;
    private String reason;

    public long getTransferNumber() {
        return transferNumber;
    }

    public void setTransferNumber(long transferNumber) {
        this.transferNumber = transferNumber;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
