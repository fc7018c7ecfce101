/*
 * Fills the credit notice from the TransfersDelivering in the "transfer" extra: number, date,
 * account, exchange amount in figures and in words, and a description naming the transfer's public
 * number and its receiver.
 */
package com.selbeto.EXC.UI.activities;

import com.selbeto.EXC.Entities.TransfersDelivering;
import com.selbeto.EXC.Utilities.AmountToWords;

/**
 * Credit notice of a paid-out transfer: the amount put to the agent's account ("transfer" extra).
 */
public class TransferDeliveringActivity extends ReceiptActivity {

    @Override
    protected void fillReceipt() {
        TransfersDelivering t = (TransfersDelivering) getIntent().getSerializableExtra("transfer");
        setTitle("سند إشعار دائن");
        addRow("رقم السند", t.getBillNumber());
        addRow("التاريخ", t.getTheDate());
        addRow("الحساب", t.getExchangeAccountName());
        addRow("المبلغ", t.getExchangeAmount() + " " + t.getExchangeCurrencyName());
        // AmountToWords rounds to hundredths and writes any fraction as "... من مائة".
        addRow("المبلغ كتابة", AmountToWords.convert(t.getExchangeAmount()) + " " + t.getExchangeCurrencyName());
        addRow("البيان", "صرف الحوالة رقم " + t.getPublicNumber() + " للمستلم " + t.getReceiverName());
    }
}
