/*
 * Fills the receipt from the Transfer object in the "transfer" extra, adding label and value rows
 * in a fixed order through ReceiptActivity.addRow.
 */
package com.selbeto.EXC.UI.activities;

import com.selbeto.EXC.Entities.Transfer;
import com.selbeto.EXC.UI.fragments.SendTransferFragment;

/**
 * Receipt of a sent transfer, from the Transfer the sent-transfers list copies into "transfer".
 */
public class BondsActivity extends ReceiptActivity {

    @Override
    protected void fillReceipt() {
        // The caller must put a Transfer under "transfer"; the cast and every getter call below
        // assume it is present.
        Transfer transfer = (Transfer) getIntent().getSerializableExtra("transfer");
        setTitle("سند إرسال حوالة");
        addRow("رقم الحوالة", transfer.getPublicNumber());
        addRow("رقم السند", transfer.getReceiptNumber());
        addRow("التاريخ", transfer.getTheCurrentDate());
        // Only the amount goes through SendTransferFragment.formatAmount. The commission row
        // appends its value as is, followed by its own commission currency.
        addRow("المبلغ", SendTransferFragment.formatAmount(transfer.getAmount()) + " " + transfer.getCurrencyName());
        addRow("المبلغ كتابة", transfer.getAmountInWord() + " " + transfer.getCurrencyName());
        addRow("العمولة", transfer.getCenterCommission() + " " + transfer.getCommissionCurrencyName());
        addRow("المرسل", transfer.getSenderName());
        addRow("المستلم", transfer.getReceiverName());
        addRow("المصدر", transfer.getSourceName());
        addRow("الجهة", transfer.getTargetName());
        addRow("ملاحظات", transfer.getNotes());
    }
}
