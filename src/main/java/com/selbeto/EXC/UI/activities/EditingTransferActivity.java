/*
 * Starts from a Serializable record in the "outgoingtransfer" extra and branches on its runtime
 * type. An OutgoingTransfer fills the three edit fields and wires the Save button. save() copies
 * the trimmed fields back into that object, serializes it with Gson and sends it through a
 * RequestPresenter attached to this activity as its DataView. The presenter then drives
 * showLoading, hideLoading, showError and onResponse, which judges success from the reply text.
 * Any other record fills only the info line and hides the form.
 */
package com.selbeto.EXC.UI.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.common.network.ApiClient;
import app.ui.base.DataView;
import app.ui.base.RequestPresenter;

import com.google.gson.Gson;
import com.selbeto.EXC.Entities.OutgoingTransfer;
import com.selbeto.EXC.Entities.Topup;
import com.selbeto.EXC.Entities.Transfer2;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;

import java.io.Serializable;

/**
 * Edits the receiver name, receiver phone and notes of a sent transfer. A top-up or an account
 * transfer (the other records the lists pass here) is shown read-only.
 */
public class EditingTransferActivity extends AppCompatActivity implements DataView {
    /**
     * Set only for an OutgoingTransfer record. save() can run only then, because the Save listener
     * is attached only in that branch.
     */
    private OutgoingTransfer transfer;
    private EditText receiverEdit, receiverPhoneEdit, notesEdit;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing_transfer);
        setTitle("تعديل");
        progressDialog = AppUtils.createCustomDialog(this);
        TextView info = findViewById(R.id.txt_info);
        receiverEdit = findViewById(R.id.ed_receiver_name);
        receiverPhoneEdit = findViewById(R.id.ed_receiver_phone);
        notesEdit = findViewById(R.id.ed_notes);
        Serializable record = getIntent().getSerializableExtra("outgoingtransfer");
        // instanceof is false for null, so a missing extra falls through to hiding the form and
        // leaves the info line empty.
        if (record instanceof OutgoingTransfer) {
            transfer = (OutgoingTransfer) record;
            info.setText("رقم الحوالة: " + transfer.getPublicNumber() + "\nالمبلغ: " + transfer.getAmount() + " " + transfer.getCurrencyName());
            receiverEdit.setText(transfer.getReceiver());
            receiverPhoneEdit.setText(transfer.getReceiverPhone());
            notesEdit.setText(transfer.getNotes());
            findViewById(R.id.btn_save).setOnClickListener(v -> save());
            // Returning here keeps the form visible; every other path ends by hiding it.
            return;
        }
        if (record instanceof Topup) {
            Topup topup = (Topup) record;
            info.setText("الرقم: " + topup.getTheNumber() + "\nالتاريخ: " + topup.getDateAsString() + "\nالمبلغ: " + topup.getAmount());
        } else if (record instanceof Transfer2) {
            Transfer2 transfer2 = (Transfer2) record;
            info.setText("الرقم: " + transfer2.getEntryID() + "\nالتاريخ: " + transfer2.getDateAsString() + "\nالمبلغ: " + transfer2.getAmount());
        }
        findViewById(R.id.edit_form).setVisibility(View.GONE);
    }

    private void save() {
        // Only the receiver name is required; the phone and the notes may be left empty.
        if (AppUtils.isEmpty(receiverEdit)) {
            receiverEdit.setError("قم بإدخال اسم المستلم");
            return;
        }
        // The object taken from the extras is changed in place, so a rejected request still leaves
        // these new values in transfer.
        transfer.setReceiver(receiverEdit.getText().toString().trim());
        transfer.setReceiverPhone(receiverPhoneEdit.getText().toString().trim());
        transfer.setNotes(notesEdit.getText().toString().trim());
        // A new presenter is created and attached on each save, so its callbacks come back to the
        // DataView methods below.
        RequestPresenter presenter = new RequestPresenter(this);
        presenter.attach(this);
        presenter.request("", ApiClient.buildRequest(this, 1, new Gson().toJson(transfer), "EBS.Transfers.frmTransfersReceiving", ""), "edit_transfer");
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void showError(String error) {
        AppUtils.showErrorDialog(this, error);
    }

    @Override
    public void onResponse(String response) {
        // Any reply that contains the text ID anywhere counts as success. Otherwise the reply is
        // stripped of a Result: prefix, of its outer characters and of backslashes, and what
        // remains is shown as the error.
        if (response.contains("ID")) {
            AppUtils.showSuccessDialog(this, "تم تعديل الحوالة");
        } else {
            AppUtils.showErrorDialog(this, AppUtils.stripOuterChars(response.replace("Result:", "")).replace("\\", ""));
        }
    }
}
