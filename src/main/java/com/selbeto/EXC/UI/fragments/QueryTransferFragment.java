/*
 * Works through two panels: root holds the transfer-number field and main_root holds the details
 * table. A search reply containing "ID" swaps them, and btnExit swaps them back. The parsed search
 * result is kept in outgoingTransfer, and the send button turns it into a TransfersDelivering
 * body, so send depends on an earlier successful search. A delivery reply is parsed into
 * transfersDelivering, which the success dialog later copies into an Intent for
 * TransferDeliveringActivity. When the IsVersionEncrypted preference is set, the number is
 * encrypted before the search and the stored source and account names are decrypted before
 * delivery.
 */
package com.selbeto.EXC.UI.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.dialog.FancyDialogBuilder;
import app.dialog.OnDialogConfirmListener;
import app.ui.base.BaseFragment;

import app.core.common.network.ApiClient;

import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Entities.OutgoingTransfer;
import com.selbeto.EXC.Entities.TransfersDelivering;
import com.selbeto.EXC.UI.activities.TransferDeliveringActivity;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.GsonBuilder;

import data.local.prefs.PreferenceStore;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Looks up a transfer by number, shows its details, then submits a delivery request built from the
 * found transfer. Which of the two requests is in flight is told apart by the text of
 * requestBody.
 */
public class QueryTransferFragment extends BaseFragment {

    private Button sendButton;
    private Button showInfoButton;
    private TextView txtNumber,txtSender,txtSenderMobile,txtReciverMobile
            ,txtAmount,txtCurrency,txtNote,txtDate,txtTarget,txtReciver;
    /**
     * Search panel holding the number field. It is hidden while details are shown and shown again
     * by btnExit.
     */
    LinearLayout root;
    /**
     * Details table filled from a search reply. It is hidden at the start of every new search so
     * stale details disappear.
     */
    private TableLayout main_root;
    private EditText edTransferNumber;
    private Button btnExit;
    /**
     * Set only by a search reply containing "ID". btnExit does not clear it, so a send after
     * exiting still uses the last transfer found.
     */
    OutgoingTransfer outgoingTransfer;
    /**
     * Set by a delivery reply. It is read when the dialog button is pressed, not when the dialog
     * is built.
     */
    TransfersDelivering transfersDelivering;
    /**
     * onResponseSuccess checks this text for "Transfer_Search" to decide which reply it is
     * handling, so it must still hold the body of the request being answered.
     */
    String requestBody;

    public static QueryTransferFragment newInstance() {
        return new QueryTransferFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query_transfer;
    }

    @Override
    protected void findViews(View root) {
        sendButton = root.findViewById(R.id.btnSend);
        showInfoButton = root.findViewById(R.id.btnShowInfo);
        edTransferNumber = root.findViewById(R.id.edTrnsferNumber);
        txtNumber = root.findViewById(R.id.txtNumber);
        txtSender = root.findViewById(R.id.txtSender);
        txtAmount = root.findViewById(R.id.txtAmount);
        txtReciver = root.findViewById(R.id.txtReciver);
        txtCurrency = root.findViewById(R.id.txtCurrency);
        txtDate = root.findViewById(R.id.txtDate);
        txtNote = root.findViewById(R.id.txtNote);
        txtTarget = root.findViewById(R.id.txtTarget);
        txtReciverMobile = root.findViewById(R.id.txtReciverMobile);
        txtSenderMobile = root.findViewById(R.id.txtSenderMobile);
        main_root = root.findViewById(R.id.main_root);
        this.root = root.findViewById(R.id.root);
        btnExit = root.findViewById(R.id.btnExit);

    }

    @Override
    protected void setupListeners(View root) {
        AppUtils.createCustomDialog(getActivity());
        showInfoButton.setOnClickListener(v -> {
            main_root.setVisibility(View.GONE);
            String versionsTransferNumber = edTransferNumber.getText().toString();
            // The flag defaults to false. When encryption throws, the stack trace is printed and
            // the plain number is sent instead.
            if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
                try {
                    versionsTransferNumber = Aes256.encrypt(versionsTransferNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The method name Transfer_Search placed in this body is the text onResponseSuccess
            // later looks for in requestBody.
            requestBody = ApiClient.createMethodRequest(getActivity(), 4, "", (SessionManager.isEbsVersion() ? "EBS." : "") + "Android.frmTransfersDelivering", "", new MethodInfo("Transfer_Search", versionsTransferNumber)).toString();
            sendRequest();

        });
        sendButton.setOnClickListener(v -> {
            // buildTransferJson reads outgoingTransfer without a null check, so this needs a prior
            // search reply that contained "ID".
            requestBody = ApiClient.buildRequest(getActivity(), 0, buildTransferJson(), (SessionManager.isEbsVersion() ? "EBS." : "") + "Android.frmTransfersDelivering", "").toString();
            sendRequest();
        });
        btnExit.setOnClickListener(v -> {
            main_root.setVisibility(View.GONE);
            this.root.setVisibility(View.VISIBLE);
            edTransferNumber.setText("");
        });

    }

    /**
     * Copies the identity, amount, currency, parties and notes from outgoingTransfer and fills the
     * rest with fixed values. The exchange amount and exchange currency equal the transfer's own
     * amount and currency, so no conversion happens, and both commissions are 0 in the transfer's
     * currency. EnterTime is the moment of the click.
     */
    private String buildTransferJson(){
        double amount=outgoingTransfer.getAmount();
        TransfersDelivering transfer = new TransfersDelivering();
        transfer.setPublicNumber(outgoingTransfer.getPublicNumber());
        transfer.setTargetName(outgoingTransfer.getTarget());
        transfer.setAmount(outgoingTransfer.getAmount());
        transfer.setCurrencyName(outgoingTransfer.getCurrencyName());
        transfer.setReceiverName(outgoingTransfer.getReceiver());
        transfer.setSenderName(outgoingTransfer.getSender());
        transfer.setEnterTime(new Date());
        // If either decryption throws, any setter after the failing call is skipped. Those fields
        // then go out as the new object left them.
        if(PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted",false)) {
            try {
                transfer.setSourceName(Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("SourceName")));
                transfer.setExchangeAccountName(Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("AccountName")));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SR_TEST", "getTransferJson Exception: " + e.getMessage());
            }
        }
        else{
            transfer.setSourceName(PreferenceStore.getInstance(getActivity()).getString("SourceName"));
            transfer.setExchangeAccountName(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
        }
        // Both the transfer date and the date come from the search result's date, which
        // parseTransfer may have set to an empty string.
        transfer.setTransferDate(outgoingTransfer.getTheDate());
        transfer.setTheDate(outgoingTransfer.getTheDate());
        transfer.setTransferNotes(outgoingTransfer.getNotes());
        transfer.setTransferID(outgoingTransfer.getTransferID());
        transfer.setBillNumber(0);
        transfer.setMethodName(3);
        transfer.setDepended(true);
        transfer.setState("fales");
        transfer.setExchangeAmount(amount);
        transfer.setExchangeCurrencyName(outgoingTransfer.getCurrencyName());
        transfer.setBranchCommission(0);
        transfer.setCenterCommission(0);
        transfer.setCommissionCurrencyName(outgoingTransfer.getCurrencyName());
        transfer.setCommissionMethod(0);
        transfer.setCommissionTotalName("");
        transfer.setNotes(outgoingTransfer.getNotes());
        transfer.setUserName(PreferenceStore.getInstance(getActivity()).getString("UserName"));
        transfer.setBranchName(PreferenceStore.getInstance(getActivity()).getString("BranchName"));
        transfer.setPrints(0);
        transfer.setDespatchName("");
        transfer.setTotalName("");
        transfer.setDebitingMethod(0);
        transfer.setTransferDelivering("");
        transfer.setReceiverCardID(0);
        transfer.setCostCenterName("");
        // Unlike the buy order, nulls are not serialized here, so any field that is still null is
        // left out of the JSON entirely.
        GsonBuilder b = new GsonBuilder();
        b.setPrettyPrinting();
        String transferJson = b.create().toJson(transfer);
        Log.d("SR_TEST", "getTransferJson: " + transferJson);
        return transferJson;
    }
    /**
     * Reads every row of the reply into one object, so with several rows the last one wins, and an
     * empty array yields an object with nothing set. JSONTokener.nextValue decodes a reply that
     * arrives as a quoted JSON string into its text. A reply that is already an array is turned
     * back into text by toString, so both forms parse as a JSONArray. A missing column read with a
     * get method throws, shows a toast and returns null. Only ID uses optInt and falls back to 0.
     */
    private TransfersDelivering parseDelivering(String jsonResponse){
        TransfersDelivering transfersDelivering = new TransfersDelivering();
        try {
            JSONArray command = new JSONArray(new JSONTokener(jsonResponse).nextValue().toString());
            for (int i = 0; i < command.length(); i++) {
                JSONObject cmd = command.getJSONObject(i);
                transfersDelivering.setTransferID(cmd.optInt("ID"));
                transfersDelivering.setPublicNumber(cmd.getLong("الرقم العام"));
                transfersDelivering.setAmount(cmd.getDouble("مبلغ الحوالة"));
                transfersDelivering.setExchangeAmount(cmd.getDouble("مبلغ الصرف"));
                transfersDelivering.setExchangeCurrencyName(cmd.getString("عملة الصرف"));
                transfersDelivering.setCurrencyName(cmd.getString("عملة الحوالة"));
                transfersDelivering.setReceiverName(cmd.getString("المستلم"));
                transfersDelivering.setBillNumber(cmd.getLong("رقم السند"));
                // getLong truncates fractions before the two values are added, so 2.5 and 1.5 give
                // 2 + 1 = 3, not 4.
                transfersDelivering.setCenterCommission(cmd.getLong("عمولة الفرع")+
                        cmd.getLong("فارق العمولة"));
                transfersDelivering.setCommissionCurrencyName(cmd.getString("عملة العمولة"));
                // keep only the date part before the "T" time separator
                String theDate = cmd.getString("التاريخ");
                // a value without "T" is kept whole
                theDate = theDate.split("T")[0];
                // The transfer date is cut at the first "T" in the same way as the date above.
                String transferDate = cmd.getString("تاريخ الحوالة");
                transferDate = transferDate.split("T")[0];
                transfersDelivering.setTheDate(theDate);
                transfersDelivering.setSenderName(cmd.getString("المرسل"));
                transfersDelivering.setExchangeAccountName(cmd.getString("حساب الصرف"));
                transfersDelivering.setTransferDate(transferDate);
                transfersDelivering.setTargetName(cmd.getString("الجهة"));
                transfersDelivering.setSourceName(cmd.getString("المصدر"));
                transfersDelivering.setNotes(cmd.getString("ملاحظات"));

            }
        }
        catch (JSONException j){
            AppUtils.showToast(getActivity() , j.getMessage());
            return null;
        }
        return transfersDelivering;
    }

    /**
     * Uses the same decoding and last-row-wins loop as parseDelivering. On a JSONException it
     * shows a toast but still returns the object, holding whatever columns were read before the
     * failure, rather than null. It reads the phone numbers and none of the commission or exchange
     * columns.
     */
    private OutgoingTransfer parseTransfer(String jsonResponse){
        Log.d("SR_TEST","OutgoingTransfer: parseResponse: " + jsonResponse);
        OutgoingTransfer outgoingTransfer = new OutgoingTransfer();
        try {
            JSONArray command = new JSONArray(new JSONTokener(jsonResponse).nextValue().toString());
            for (int i = 0; i < command.length(); i++) {
                JSONObject cmd = command.getJSONObject(i);
                int id = cmd.optInt("ID");
                outgoingTransfer.setTransferID(id);
                Log.d("SR_TEST","parseResponse: ID " + id);
                outgoingTransfer.setPublicNumber(cmd.getLong("الرقم العام"));
                outgoingTransfer.setAmount(cmd.getDouble("مبلغ الحوالة"));
                outgoingTransfer.setCurrencyName(cmd.getString("عملة الحوالة"));
                outgoingTransfer.setReceiver(cmd.getString("المستلم"));
                // a value holding the column title itself means there is no date
                String date = cmd.getString("التاريخ").contains("التاريخ") ? ""
                        : cmd.getString("التاريخ").split("T")[0];
                outgoingTransfer.setTheDate(date);
                outgoingTransfer.setSender(cmd.getString("المرسل"));
                outgoingTransfer.setTarget(cmd.getString("الجهة"));
                outgoingTransfer.setNotes(cmd.getString("ملاحظات"));
                outgoingTransfer.setSenderPhone(cmd.getString("هاتف المرسل"));
                outgoingTransfer.setReceiverPhone(cmd.getString("هاتف المستلم"));

            }
        }
        catch (JSONException j){
            AppUtils.showToast(getActivity() , j.getMessage());
        }
        return outgoingTransfer;
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected void onResponseSuccess(String response) {
        Log.d("SR_TEST", "onResponseSuccess: " + response);
        if (requestBody.contains("Transfer_Search")) {
            // A search reply counts as a hit whenever its text contains "ID". On a hit the fields
            // are filled, the details table is shown and the search panel is hidden.
            if (response.contains("ID")) {
                // parseTransfer decodes the escaped JSON string, so that it parses as an array.
                outgoingTransfer = parseTransfer(response);
                txtAmount.setText(""+outgoingTransfer.getAmount());
                txtCurrency.setText(outgoingTransfer.getCurrencyName());
                txtDate.setText(String.valueOf(outgoingTransfer.getTheDate()));
                txtNote.setText(outgoingTransfer.getNotes());
                txtReciver.setText(outgoingTransfer.getReceiver());
                txtReciverMobile.setText(""+outgoingTransfer.getReceiverPhone());
                txtSender.setText(outgoingTransfer.getSender());
                txtSenderMobile.setText(outgoingTransfer.getSenderPhone());
                txtTarget.setText(outgoingTransfer.getTarget());
                txtNumber.setText(""+outgoingTransfer.getPublicNumber());
                main_root.setVisibility(View.VISIBLE);
                root.setVisibility(View.GONE);
            } else
                AppUtils.showInfoDialog(getContext(), AppUtils.stripOuterChars(response.replace("Result:", "")).replace("\\", ""));

        } else {
            // A delivery counts as done only when the reply contains "TransferID". Any other reply
            // is shown in an error dialog as received.
            if(response.contains("ID") && response.contains("TransferID")){
                // parseDelivering may return null. The dialog button then opens no receipt.
                transfersDelivering = parseDelivering(response);
                FancyDialogBuilder fancyDialogBuilder = new FancyDialogBuilder(getContext());
                fancyDialogBuilder.setTitle("نجاح")
                        .setMessage("تم صرف الحوالة بنجاح")
                        .setBackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setIcon(R.drawable.ic_success, R.color.white)
                        .setPositiveButtonBackground(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonText("عرض سند الصرف")
                        .setCancelable(true)
                        .setOnPositiveClickListener(new OnDialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (transfersDelivering != null) startDeliveringActivity();
                            }
                        }).show();
            }
            else
                AppUtils.showErrorDialog(getActivity(), response);
        }
    }



    @Override
    protected String getServiceName() {
        // Searches and deliveries use the same service name as the buy screen and differ only in
        // their body.
        return "topup";
    }
    /**
     * Copies only the fields listed here into a fresh object. Notes, transfer ID and the other
     * fields stay as a new TransfersDelivering has them. It must only run while
     * transfersDelivering is non-null, which the dialog checks. The putExtra overloads that take
     * an object need it to be Serializable or Parcelable.
     */
    void startDeliveringActivity(){
        TransfersDelivering t =new TransfersDelivering();
        t.setPublicNumber(transfersDelivering.getPublicNumber());
        t.setAmount(transfersDelivering.getAmount());
        t.setBillNumber(transfersDelivering.getBillNumber());
        t.setCurrencyName(transfersDelivering.getCurrencyName());
        t.setCenterCommission(transfersDelivering.getCenterCommission());
        t.setCommissionCurrencyName(transfersDelivering.getCommissionCurrencyName());
        t.setSenderName(transfersDelivering.getSenderName());
        t.setReceiverName(transfersDelivering.getReceiverName());
        t.setSourceName(transfersDelivering.getSourceName());
        t.setTargetName(transfersDelivering.getTargetName());
        t.setTheDate(transfersDelivering.getTheDate());
        t.setExchangeCurrencyName(transfersDelivering.getExchangeCurrencyName());
        t.setExchangeAmount(transfersDelivering.getExchangeAmount());
        t.setExchangeAccountName(transfersDelivering.getExchangeAccountName());
        t.setTransferDate(transfersDelivering.getTransferDate());
        startActivity(new Intent(getActivity(), TransferDeliveringActivity.class).putExtra("transfer",t));
    }

}
