/*
 * Fills the receiver's receipt for a paid-out transfer from the "transfer" extra. It shows three
 * amounts, each with its own currency name: the transfer amount, the amount paid out, and the
 * commission.
 */
package com.selbeto.EXC.UI.activities;

import com.selbeto.EXC.Entities.TransfersDelivering;

/**
 * Receipt of a paid-out transfer as handed to the receiver ("transfer" extra).
 */
public class TransferDeliveringActivity2 extends ReceiptActivity {

    @Override
    protected void fillReceipt() {
        TransfersDelivering t = (TransfersDelivering) getIntent().getSerializableExtra("transfer");
        setTitle("سند استلام حوالة");
        addRow("رقم الحوالة", t.getPublicNumber());
        addRow("رقم السند", t.getBillNumber());
        // Two dates: when the transfer was made and, on the next row, when it was paid out.
        addRow("تاريخ الحوالة", t.getTransferDate());
        addRow("تاريخ الصرف", t.getTheDate());
        addRow("المصدر", t.getSourceName());
        addRow("الجهة", t.getTargetName());
        addRow("المرسل", t.getSenderName());
        addRow("المستلم", t.getReceiverName());
        addRow("مبلغ الحوالة", t.getAmount() + " " + t.getCurrencyName());
        addRow("مبلغ الصرف", t.getExchangeAmount() + " " + t.getExchangeCurrencyName());
        addRow("العمولة", t.getCenterCommission() + " " + t.getCommissionCurrencyName());
        // Null notes show as an empty cell, through addRow.
        addRow("ملاحظات", t.getNotes());
    }
}
