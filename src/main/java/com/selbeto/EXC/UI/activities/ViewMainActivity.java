package com.selbeto.EXC.UI.activities;

import com.selbeto.EXC.Entities.ViewMain;
import com.selbeto.EXC.UI.fragments.TopupTransferFragment;
import com.selbeto.EXC.Utilities.AmountToWords;

/**
 * One entry of the financial movements ("transfer" = ViewMain); a positive amount is in the
 * agent's favour ("لكم"), otherwise against it ("عليكم").
 */
public class ViewMainActivity extends ReceiptActivity {

    @Override
    protected void fillReceipt() {
        ViewMain entry = (ViewMain) getIntent().getSerializableExtra("transfer");
        // The title is set here because onCreate copies getTitle into the heading right after
        // fillReceipt.
        setTitle(entry.getDocumentName());
        addRow("رقم المستند", entry.getRecordNumber());
        addRow("التاريخ", entry.getTheDate());
        addRow("الحساب", entry.getAccountNumber() + " - " + entry.getAccountName());
        // The sign is carried by the label, so both amount rows use the absolute value. For
        // example, -150 shows "عليكم" 150, and zero also counts as "عليكم".
        addRow(entry.getAmount() > 0 ? "لكم" : "عليكم", TopupTransferFragment.formatAmount(Math.abs(entry.getAmount())) + " " + entry.getCurrencyName());
        addRow("المبلغ كتابة", AmountToWords.convert(Math.abs(entry.getAmount())) + " " + entry.getCurrencyName());
        addRow("ملاحظات", entry.getNotes());
    }
}
