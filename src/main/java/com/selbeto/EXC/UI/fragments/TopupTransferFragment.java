/*
 * A screen that sends money from the user's own account to another account, in two server round
 * trips. On Send, the inputs are checked, an optional password prompt is shown, and a
 * GetAccountName request is posted. The returned name is shown in a confirmation dialog. On yes, a
 * transfer is built from the form and stored preferences and posted as a second request, and a
 * success reply opens the transfer receipt. Both replies arrive in onResponseSuccess, which tells
 * them apart by what the current requestJson contains, so requestJson must be set before each
 * sendRequest call.
 */
package com.selbeto.EXC.UI.fragments;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.base.BaseFragment;
import app.data.BranchRepository;
import app.core.common.network.ApiClient;

import app.dialog.MessageDialog;
import app.dialog.FancyDialogBuilder;
import app.dialog.OnDialogConfirmListener;

import data.local.prefs.PreferenceStore;

import com.google.gson.GsonBuilder;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Entities.Transfer2;
import com.selbeto.EXC.UI.activities.TransferToAccountActivity;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own confirmation-dialog listener, so onYes and onNo below are the second step of
 * every send.
 */
public class TopupTransferFragment extends BaseFragment implements MessageDialog.ConfirmListener {

    // UI components
    private Button sendButton;
    /**
     * Amount, destination account and notes inputs; all three must be non-empty before any request
     * is sent.
     */
    private EditText amountField, accountNumberField, notesField;
    /**
     * Shows the amount spelled out in words, refreshed as the amount is typed.
     */
    private TextView amountWordsView;
    /**
     * Filled from the local branch repository's currency names; the selected item's text is sent
     * as the currency name.
     */
    private SearchableSpinner currencySpinner;
    /**
     * Opened only while the spinner is being filled and closed right after.
     */
    private BranchRepository currencyRepo;

    // Data holder for transfer
    private Transfer2 transfer;

    // Json String
    private String requestJson;

    // Account Name loaded from server
    String accountName;


    public static TopupTransferFragment newInstance(){
        return new TopupTransferFragment();
    }

    @Override
    protected String getServiceName() {
        return "topup";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer2;
    }

    @Override
    protected void findViews(View root) {
        sendButton = root.findViewById(R.id.btnSend);

        amountField = root.findViewById(R.id.edAmount);
        accountNumberField = root.findViewById(R.id.edAccountNumber);
        notesField = root.findViewById(R.id.edNotes);

        currencySpinner = root.findViewById(R.id.spCurrency);
        amountWordsView = root.findViewById(R.id.txtAmountWord);

        amountField.addTextChangedListener(new TextWatcher() {

            // Holds the last converted text between edits.
            String amountWords = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field is blank after trimming, the words view is left unchanged and
                // still shows the previous amount.
                if (s.toString().trim()
                        .length() > 0) {
                        try { // entered data is not a number
                            // For example, typing "12.5" converts 12.5; a value that cannot be
                            // parsed or converted lands in the catch and only shows a toast.
                            amountWords = AmountToWords.convert(Double
                                    .parseDouble(s.toString()));
                            amountWordsView
                                    .setText(amountWords);

                        } catch (Exception error) {
                            Toast.makeText(getActivity(), "\u0627\u0644\u0628\u0645\u0628\u0644\u063a \u0627\u0644\u0645\u062f\u062e\u0644 \u062e\u0627\u0637\u0626", Toast.LENGTH_LONG).show();
                        }

                }
            }
        });

    }

    @Override
    protected void setupListeners(View view) {
        // The repository is opened, read for both the names list and the default currency, then
        // closed in that order.
        currencyRepo = new BranchRepository(getActivity());
        currencyRepo.open();
        ArrayAdapter<String> curAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,currencyRepo.getCurrencyNames());
        curAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(curAdapter);
        // Preselects the repository's default currency so a fresh form already passes the currency
        // check.
        AppUtils.selectSpinnerItem(getActivity(), currencySpinner, currencyRepo.getDefaultCurrency());
        currencyRepo.close();

        sendButton.setOnClickListener(v1 -> {

            // hasInvalidInput returns true when a check fails, so true means stop.
            if (hasInvalidInput())
                return;

            // The password prompt is on unless the setting exists and is false; either way the
            // next step is lookupAccountName.
            if (AppController.getSharedPreferencesForSettings().getBoolean("ask_confirm_password", true)) {
                AppUtils.showPasswordConfirmDialog(getActivity(), new AppUtils.PasswordConfirmListener() {
                    @Override
                    public void onConfirm() {
                        lookupAccountName();
                    }
                });
            } else {
                lookupAccountName();
            }
        });
    }

    /**
     * Checks run in a fixed order (currency, amount, account number, notes) and stop at the first
     * failure, which gets a toast or a field error and focus.
     */
    private boolean hasInvalidInput() {

        // check currency
        if (currencySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "\u0642\u0645 \u0628\u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u0639\u0645\u0644\u0629", Toast.LENGTH_LONG).show();
            return true;
        }

        // check amount
        if (AppUtils.isEmpty(amountField)) {
            amountField.requestFocus();
            amountField.setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u062f\u062e\u0627\u0644 \u0627\u0644\u0645\u0628\u0644\u063a");
            amountField.requestFocus();
            return true;
        }

        // check account number
        if (AppUtils.isEmpty(accountNumberField)) {
            accountNumberField.setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0625\u062f\u062e\u0627\u0644 \u0631\u0642\u0645 \u0627\u0644\u062d\u0633\u0627\u0628");
            accountNumberField.requestFocus();
            return true;
        }

        // check notes
        if (AppUtils.isEmpty(notesField)) {
            notesField.setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0625\u062f\u062e\u0627\u0644 \u0627\u0644\u0645\u0644\u0627\u062d\u0638\u0627\u062a");
            notesField.requestFocus();
            return true;
        }

        return false;
    }


    /**
     * Step one of a transfer: refuses a transfer to the user's own stored account number,
     * otherwise asks the server for the destination account's name.
     */
    final void lookupAccountName() {

        String accountNumber = accountNumberField.getText().toString();
        String myAccountNumber = PreferenceStore.getInstance(getActivity())
                .getString("AccountNumber");

        // The comparison uses the plain number as typed, before any encryption.
        if(accountNumber.equals(myAccountNumber)){
            AppUtils.showWarning(getActivity(), "\u0644\u0627 \u064a\u0645\u0643\u0646\u0643 \u0627\u0644\u062a\u062d\u0648\u064a\u0644 \u0645\u0646 \u062d\u0633\u0627\u0628\u0643 \u0625\u0644\u0649 \u0646\u0641\u0633 \u062d\u0633\u0627\u0628\u0643" );
            return;
        }

        // encrypt account number according to encryption preference
        if (PreferenceStore.getInstance(getActivity())
                .getBoolean("IsVersionEncrypted", false))
            try {
                // If encryption throws, the exception is only printed and the unencrypted number
                // is sent.
                accountNumber = Aes256.encrypt(accountNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // get account name
        requestJson = ApiClient.createMethodRequest(getActivity(),
                4,
                "",
                SessionManager.isEbsVersion() ? "EBS.Accounts.frmAccounts"
                        : "Accounts.frmAccounts",
                "",
                new MethodInfo("GetAccountName", new Object[]{accountNumber})
        ).toString();
        // requestJson now contains "GetAccountName", which is how onResponseSuccess recognises
        // this reply.
        sendRequest();

    }

    /**
     * Groups thousands with commas and keeps at most two decimals using US symbols, e.g.
     * 1234567.891 gives "1,234,567.89" and 1500 gives "1,500".
     */
    public static String formatAmount(double amount) {
        return new DecimalFormat("###,###.##", new DecimalFormatSymbols(
                Locale.US)).format(amount);
    }

    @Override
    protected String getRequestBody() {
        return requestJson;
    }

    @Override
    protected void onResponseSuccess(String response) {
        // The name lookup is told apart from the transfer reply only by the text of the last
        // request sent.
        if(requestJson.contains("GetAccountName")){

            // Pulls the bare name out of the reply by deleting JSON punctuation and the word
            // Result, e.g. {"Result":"name"} becomes "name"; the same characters are also removed
            // from inside the name itself.
            String accName = response.replace("[", "")
                    .replace("]", "")
                    .replace("/", "")
                    .replace("\\", "")
                    .replace("\"", "")
                    .replace("Result", "")
                    .replace("}", "")
                    .replace("{", "")
                    .replace(":", "")
                    .trim();

            accountName = accName;

            // A reply such as {"Result":null} reduces to "null", meaning no account has that
            // number.
            if (accName.contains("null")) {
                AppUtils.showInfoDialog(getActivity(), "\u0644\u0627 \u064a\u0648\u062c\u062f \u062d\u0633\u0627\u0628 \u0628\u0647\u0630\u0627 \u0627\u0644\u0631\u0642\u0645");
            } else {
                // The amount is read again from the field and formatted, so the dialog shows what
                // will be sent; this fragment receives the yes or no.
                MessageDialog.newInstance("\u062a\u062d\u0648\u064a\u0644 \u0644\u062d\u0633\u0627\u0628"," \u0627\u0633\u0645 \u0627\u0644\u062d\u0633\u0627\u0628 " + accName + " \u0627\u0644\u0645\u0628\u0644\u063a : " + formatAmount(getAmount()) + " " + currencySpinner.getSelectedItem().toString() + " \u0647\u0644 \u062a\u0631\u063a\u0628 \u0628\u0627\u0644\u062a\u062d\u0648\u064a\u0644 \u061f " , this)
                        .show(getActivity().getSupportFragmentManager(), "dialog");
            }

        }
        else if (!TextUtils.isEmpty(response)) {
            // The success path is taken only when the reply contains "ID" and both escaped
            // markers; any other non-empty reply is shown to the user as is.
            if (!response.contains("ID") || !response.contains("\u0627\u0644\u0631\u0642\u0645") || !response.contains("\u0645\u0646 \u062d\u0633\u0627\u0628")) {
                AppUtils.showInfoDialog(getActivity(), response);
            } else {
                // Fills the entry ID and date into the transfer built in onYes before the receipt
                // can be opened.
                parseTransferResponse(response);
                new FancyDialogBuilder(getContext())
                        .setTitle("\u0646\u062c\u0627\u062d")
                        .setMessage("\u062a\u0645\u062a \u0627\u0644\u0639\u0645\u0644\u064a\u0629 \u0628\u0646\u062c\u0627\u062d")
                        .setBackgroundColor(R.color.dialogSuccessBackgroundColor)
                        .setIcon(R.drawable.ic_success, R.color.white)
                        .setPositiveButtonBackground(R.color.dialogSuccessBackgroundColor)
                        .setPositiveButtonText("\u0639\u0631\u0636 \u0633\u0646\u062f \u0627\u0644\u062a\u062d\u0648\u064a\u0644")
                        .setCancelable(true)
                        .setOnPositiveClickListener(new OnDialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Opens the receipt with the transfer object as it stands after
                                // parsing.
                                openTransferDetails();
                            }
                        })
                        .show();
            }
        } else {
            // An empty reply to the transfer request gets a generic error dialog.
            AppUtils.showMessageDialog(getActivity(), "\u062d\u062f\u062b \u0645\u0634\u0643\u0644\u0629 \u0627\u062b\u0646\u0627\u0621 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u062d\u0648\u0627\u0644\u0629 , \u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u0635\u062d\u0629 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a", response);
        }
    }

    /**
     * Removes backslashes, passes the text through AppUtils.stripOuterChars and parses the result
     * as a JSON array. Each element overwrites the entry ID and date, so the last element wins; a
     * JSONException is only logged.
     */
    public void parseTransferResponse(String transferJSON) {

        String jStr = AppUtils.stripOuterChars(transferJSON.replace("\\", ""));

        JSONObject jsonObj = null;
        try {
            JSONArray jsonArr = new JSONArray(jStr);

            for (int i = 0; i < jsonArr.length(); i++) {
                jsonObj = jsonArr.getJSONObject(i);

                // The escaped keys are the field names the server uses for the entry number and
                // date.
                transfer.setEntryID(jsonObj.getLong("\u0627\u0644\u0631\u0642\u0645"));
                // Keeps just the first ten characters of the server's date string.
                transfer.setDateAsString(jsonObj.getString("\u0627\u0644\u062a\u0627\u0631\u064a\u062e").substring(0, 10));
            }

        } catch (JSONException e) {
            Log.i("volley", "Error JSONException>>" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for text that cannot be parsed, e.g. "abc", so formatting and the transfer never
     * fail on a bad amount.
     */
    private double getAmount() {
        double an;
        try {
            an = Double.parseDouble(amountField.getText().toString());
        } catch (Exception e) {
            an = 0;
        }
        return an;
    }

    /**
     * Builds a fresh transfer on every call, replacing the one a previous send left behind.
     */
    private String buildTransferJson() {
        transfer = new Transfer2();

        // The sender's stored account name is encrypted under the same preference as the account
        // number; if encryption fails, the name is left unset.
        if (PreferenceStore.getInstance(getActivity())
                .getBoolean("IsVersionEncrypted", false))
            try {
                transfer.setAccountName(Aes256.encrypt(PreferenceStore
                        .getInstance(getActivity()).getString("AccountName")));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SR_TEST", "getTransferJson Exception: " + e.getMessage());
            }
        else
            transfer.setAccountName(PreferenceStore
                    .getInstance(getActivity()).getString("AccountName"));

        // Unlike in lookupAccountName, the destination number goes into the transfer unencrypted.
        transfer.setExchangerAccountNumber(accountNumberField.getText().toString());
        // Uses the name saved from the lookup reply, so this must run after that reply arrives.
        transfer.setExchangerAccountName(accountName);
        transfer.setUserName(PreferenceStore.getInstance(getActivity()).getString("UserName"));
        transfer.setBranchName(PreferenceStore.getInstance(getActivity()).getString("BranchName"));
        transfer.setDepended(true);
        transfer.setCurrncyName(currencySpinner.getSelectedItem().toString());
        transfer.setEntrTime(null);
        // Entry ID 0 and number "0" are what is posted; the entry ID from the server reply is
        // filled in later by parseTransferResponse.
        transfer.setEntryID(0);
        transfer.setFromCostCenterName("");
        transfer.setToCostCenterName("");
        transfer.setNotes(notesField.getText().toString());
        transfer.setPrints(0);
        transfer.setRowVersion(0);
        transfer.setTheDate(new Date());
        transfer.setTheNumber("0");
        transfer.setAmount(getAmount());

        GsonBuilder gson = new GsonBuilder();
        // With serializeNulls, fields left null, such as the entry time, still appear in the JSON
        // as null.
        gson.serializeNulls();
        gson.setPrettyPrinting();

        return gson.create().toJson(transfer);
    }

    /**
     * Step two: replaces requestJson with the transfer request, so the next reply takes the
     * transfer branch of onResponseSuccess.
     */
    @Override
    public void onYes(MessageDialog dialog) {
        dialog.dismiss();

        requestJson = ApiClient.buildRequest(getActivity(),
                0,
                buildTransferJson(),
                SessionManager.isEbsVersion() ? "EBS.Accounts.frmSimpleTies" : "Accounts.frmSimpleTies",
                ""
        ).toString();

        // The log line runs after sendRequest and prints the body just sent.
        sendRequest();

        Log.d("SR_TEST", "Json Body : " + requestJson );
    }

    /**
     * Declining only closes the dialog; the form keeps its values and nothing is sent.
     */
    @Override
    public void onNo(MessageDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Passes the transfer to the receipt screen under the extra key "transfer".
     */
    void openTransferDetails(){
        startActivity(new Intent(getActivity(), TransferToAccountActivity.class)
                .putExtra("transfer", transfer));
    }
}
