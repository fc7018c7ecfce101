/*
 * Fills the receipt of a transfer between accounts from the Transfer2 in the "transfer" extra. The
 * amount is formatted by TopupTransferFragment.formatAmount and also written out in words, each
 * followed by the currency name.
 */
package com.selbeto.EXC.UI.activities;

import com.selbeto.EXC.Entities.Transfer2;
import com.selbeto.EXC.UI.fragments.TopupTransferFragment;
import com.selbeto.EXC.Utilities.AmountToWords;

/**
 * Receipt of a transfer to an account ("transfer" = Transfer2).
 */
public class TransferToAccountActivity extends ReceiptActivity {

    @Override
    protected void fillReceipt() {
        Transfer2 transfer = (Transfer2) getIntent().getSerializableExtra("transfer");
        setTitle("سند تحويل لحساب");
        // The entry ID serves as the receipt number.
        addRow("رقم السند", transfer.getEntryID());
        addRow("التاريخ", transfer.getDateAsString());
        addRow("من حساب", transfer.getAccountName());
        addRow("إلى حساب", transfer.getExchangerAccountName());
        addRow("المبلغ", TopupTransferFragment.formatAmount(transfer.getAmount()) + " " + transfer.getCurrncyName());
        addRow("المبلغ كتابة", AmountToWords.convert(transfer.getAmount()) + " " + transfer.getCurrncyName());
        addRow("ملاحظات", transfer.getNotes());
    }
}
