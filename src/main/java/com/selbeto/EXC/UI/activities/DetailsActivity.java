/*
 * Builds the details receipt entirely from Intent extras, read by key; the purpose row is added
 * only when that extra is present.
 */
package com.selbeto.EXC.UI.activities;

/**
 * Details of one transfer row, as the list adapters pass them in the extras.
 */
public class DetailsActivity extends ReceiptActivity {

    @Override
    protected void fillReceipt() {
        setTitle("تفاصيل الحوالة");
        // Missing number or amount extras show as 0 and 0.0 instead of failing. A missing string
        // extra reaches addRow as null.
        addRow("رقم الحوالة", getIntent().getLongExtra("TransferNumber", 0));
        addRow("المبلغ", getIntent().getDoubleExtra("TransferAmount", 0) + " " + getIntent().getStringExtra("TransferCurrency"));
        addRow("المرسل", getIntent().getStringExtra("TransferSender"));
        addRow("المستلم", getIntent().getStringExtra("TransferReciver"));
        addRow("التاريخ", getIntent().getStringExtra("TransferDate"));
        addRow("الجهة", getIntent().getStringExtra("TransferTarget"));
        if (getIntent().hasExtra("TransferPurpose")) {
            addRow("الغرض", getIntent().getStringExtra("TransferPurpose"));
        }
        addRow("ملاحظات", getIntent().getStringExtra("TransferNote"));
    }
}
