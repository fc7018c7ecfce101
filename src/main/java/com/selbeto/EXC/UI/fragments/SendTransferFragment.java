/*
 * Drives a money-transfer form: the user picks a target, currency and amount, enters receiver and
 * optional sender details, and the transfer is sent to a remote service in two rounds. The send
 * button validates the form, may ask for a password, and first requests the commission; that reply
 * opens a confirm dialog, and its yes handler serializes a Transfer and posts it. Each outgoing
 * call stores its request text in pendingRequest before sendRequest runs. The base class reads
 * that text back through getRequestBody, and onResponseSuccess picks the reply handler by which
 * method name the text contains. Lookup lists come from a local BranchRepository that is opened
 * during setup and closed with the view, and choosing a province or region narrows the lists in
 * the other spinners.
 */
package com.selbeto.EXC.UI.fragments;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.base.BaseFragment;
import app.data.BranchRepository;
import app.core.common.network.ApiClient;
import app.dialog.MessageDialog;
import data.local.prefs.PreferenceStore;

import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Entities.Transfer;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.Utilities.PermissionHelper;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.GsonBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the selection listener for the region and province spinners and as the yes/no listener
 * of the confirm dialog shown before a transfer is posted.
 */
public class SendTransferFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, MessageDialog.ConfirmListener {

    private SearchableSpinner targetSpinner, currencySpinner, regionSpinner, provinceSpinner, purposeSpinner;
    private ImageView receiverNameImage, targetInfoImage, contactImage;
    private EditText amountEdit, receiverEdit, senderPhoneEdit, senderEdit, notesEdit;
    private AutoCompleteTextView receiverPhoneEdit;
    private Button sendButton, commissionButton;
    private BranchRepository lookups;
    private TextView commissionText, amountWordText;
    /**
     * Holds the body of the latest request; it must be set before each sendRequest call, because
     * getRequestBody and the dispatch in onResponseSuccess both read it, so a newer request
     * changes how any earlier reply is routed.
     */
    String pendingRequest;
    private TextInputLayout senderLayout, senderPhoneLayout;
    /**
     * Written by onItemSelected from the repository ids of the chosen region and province.
     */
    private int selectedRegionId, selectedProvinceId;
    private boolean fetchingCommission = false; // true when only fetching commission, false when sending
    /**
     * Resource string arrays; when either one contains the tag string checked below, the matching
     * sender field is shown and its value is taken from the form instead of from stored
     * preferences. Only the sender name is validated.
     */
    String[] senderNameFields, senderPhoneFields;

    /**
     * Sends the commission query for the current target, amount and currency, which is the first
     * step of a send; with fetchingCommission false, the reply opens the confirm dialog. In
     * encrypted mode the target, amount and currency are encrypted, while the account name goes
     * out as stored, the same stored value that buildTransferJson decrypts in that mode. If
     * encryption throws, fields already assigned keep their encrypted text, the rest stay plain,
     * and the request is still sent.
     */
    final void requestCommission() {
        String eAccountName = PreferenceStore.getInstance(getActivity()).getString("AccountName");
        String eTargetName = targetSpinner.getSelectedItem().toString();
        String eAmount = amountEdit.getText().toString();
        String eCurrncyName = currencySpinner.getSelectedItem().toString();
        if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
            try {
                eAccountName = PreferenceStore.getInstance(getActivity()).getString("AccountName");
                eTargetName = Aes256.encrypt(targetSpinner.getSelectedItem().toString());
                eAmount = Aes256.encrypt(amountEdit.getText().toString());
                eCurrncyName = Aes256.encrypt(currencySpinner.getSelectedItem().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The method name GetTransferCommission inside this text is what onResponseSuccess matches
        // to route the reply.
        pendingRequest = ApiClient.createMethodRequest(getActivity(), 4, "", "EBS.Transfers.frmTransfersReceiving", "", new MethodInfo("GetTransferCommission", new Object[]{eTargetName, eAmount, eCurrncyName, eAccountName})).toString();
        this.sendRequest();
    }

    /**
     * Runs after a transfer is accepted; the sender fields, the purpose spinner and the province
     * spinner are left as they are. Any exception from the helpers is shown as a long toast
     * instead of propagating.
     */
    private void clearInputs() {
        try {
            AppUtils.clearTexts(amountEdit, notesEdit, receiverEdit, receiverPhoneEdit);
            AppUtils.resetSpinners(currencySpinner, regionSpinner, targetSpinner);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses US symbols, thousands separators and at most two decimals: 1234567.891 gives
     * "1,234,567.89", 1000 gives "1,000" and 2.5 gives "2.5".
     */
    public static String formatAmount(double amount) {

        DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat("###,###.##", symbol);
        return formatter.format(amount);
    }

    /**
     * Returns 0 for empty or non-numeric text, so callers treat unparsable input the same as zero,
     * and both validators reject it through their <= 0 check.
     */
    private double getAmountValue() {
        double amount = 0;
        try {
            amount = Double.parseDouble(amountEdit.getText().toString());
        } catch (Exception ignore) {
        }

        return amount;
    }

    /**
     * Builds the Transfer that onYes posts and keeps it in mTransfer, so readTransferJson can
     * later fill in the server's values. Most numeric and flag fields are sent as fixed defaults,
     * and the user-facing values come from the form and from stored preferences. In encrypted mode
     * the stored full name, source name and account name are decrypted first; if one decryption
     * throws, the fields after it in that block stay unset and the method carries on.
     */
    private String buildTransferJson() {
        mTransfer = new Transfer();

        // Public number and receipt number start at 0; readTransferJson replaces them with values
        // from the send reply.
        mTransfer.setPublicNumber(0);

        mTransfer.setID(0);
        mTransfer.setMethod(3);
        mTransfer.setReceiptNumber(0);

        if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
            try {

                // When the tag is present, the sender name comes from the editable field, which
                // findViews prefilled with the stored full name.
                if (Arrays.asList(senderNameFields).contains("bin_yazid")) {
                    mTransfer.setSenderName(senderEdit.getText().toString());
                } else {
                    mTransfer.setSenderName(Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("FullName")));
                }


                mTransfer.setSourceName(Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("SourceName")));
                Log.d("SR_TEST", "getTransferJson   mTransfer.setSourceName : true ");
                mTransfer.setExchangeAccountName(Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("AccountName")));
                Log.d("SR_TEST", "getTransferJson   setExchangeAccountName: true ");
                Log.d("SR_TEST", "getTransferJson getExchangeAccountName");

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SR_TEST", "getTransferJson Exception: " + e.getMessage());
            }

        } else {
            if (Arrays.asList(senderNameFields).contains("bin_yazid")) {
                mTransfer.setSenderName(senderEdit.getText().toString());
            } else {
                mTransfer.setSenderName(PreferenceStore.getInstance(getActivity()).getString("FullName"));
            }
            mTransfer.setSourceName(PreferenceStore.getInstance(getActivity()).getString("SourceName"));
            mTransfer.setExchangeAccountName(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
        }

        // The sender phone follows the same tag rule, using senderPhoneFields, and is not
        // decrypted in either mode.
        mTransfer.setSenderPhone(Arrays.asList(senderPhoneFields).contains("bin_yazid") ? senderPhoneEdit.getText().toString() : PreferenceStore.getInstance(getActivity()).getString("PhoneNumber"));
        mTransfer.setUserName(PreferenceStore.getInstance(getActivity()).getString("UserName"));

        mTransfer.setAmount(getAmountValue());
        mTransfer.setTargetName(targetSpinner.getSelectedItem().toString());
        mTransfer.setBranchName(PreferenceStore.getInstance(getActivity()).getString("BranchName"));
        mTransfer.setReceiverName(receiverEdit.getText().toString());
        mTransfer.setReceiverPhone(receiverPhoneEdit.getText().toString());
        // Position 0 of the purpose spinner counts as no purpose, so an empty string is sent.
        if (purposeSpinner.getSelectedItemPosition() > 0) mTransfer.setTransferPurpose(purposeSpinner.getSelectedItem().toString());
        else mTransfer.setTransferPurpose("");
        mTransfer.setNotes(notesEdit.getText().toString());
        mTransfer.setCurrencyName(currencySpinner.getSelectedItem().toString());
        // Exchange currency and exchange amount mirror the transfer currency and amount, so no
        // conversion happens on the client.
        mTransfer.setExchangeCurrencyName(currencySpinner.getSelectedItem().toString());
        mTransfer.setExchangeAmount(getAmountValue());

        mTransfer.setState("fales");
        // The transfer date is the device's current time at the moment of confirmation.
        mTransfer.setTheDate(new Date());
        mTransfer.setEnterTime(null);
        mTransfer.setSpendingNotes("");

        mTransfer.setStopped(false);
        mTransfer.setSenderCardID(0);
        mTransfer.setReceiverCardID(0);
        mTransfer.setCommissionCurrencyName("");
        mTransfer.setCenterCommission(0);
        mTransfer.setBranchCommission(0);
        mTransfer.setCommissionMethod(0);
        mTransfer.setRowVersion(0);
        mTransfer.setTotalID(0);
        mTransfer.setDelivered(false);
        mTransfer.setDebitingMethod(0);
        mTransfer.setPrints(0);
        mTransfer.setChequeID(0);
        mTransfer.setDespatchID(0);
        mTransfer.setTotalID(0);
        mTransfer.setUsePublicNumber(false);
        mTransfer.setDepended(true);

        // serializeNulls keeps null fields such as EnterTime in the JSON as explicit nulls instead
        // of dropping them.
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        builder.setPrettyPrinting();
        String json = builder.create().toJson(mTransfer);

        Log.d("SR_TEST", "getTransferJson Sending Transfet");

        return json;
    }

    public static SendTransferFragment newInstance() {
        return new SendTransferFragment();
    }

    /**
     * Parses the send reply, a JSON array of rows keyed by Arabic column names, into mTransfer.
     * All backslashes are removed first, and the result goes through AppUtils.stripOuterChars
     * before parsing. Each row overwrites the same fields, so with several rows the last one wins.
     * On a parse error the fields already written stay, and only a log entry is made.
     */
    private void readTransferJson(String response) {
        String responseClean = response.replace("\\", "");
        String unquoted = AppUtils.stripOuterChars(responseClean);
        try {
            JSONArray jsonArray = new JSONArray(unquoted);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                long RID = obj.getLong("الرقم العام");
                String reference = obj.get("الإكسبرس المرجعي").toString();
                String notes = obj.get("ملاحظات").toString();

                // Public number: the reference number if present, else a 5-12 digit number found in the notes,
                // else the general number
                if (reference.equals("null") || reference.equals("")) {
                    if (notes.equals("null") || notes.equals("")) {
                        mTransfer.setPublicNumber(RID);

                    } else {
                        String notesDigits = AppUtils.extractDigits(notes);
                        // Example: notes digits "123456" (six long) become public number 123456,
                        // while "1234" (four) or a 13-digit string fall back to the general
                        // number.
                        boolean hasFiveToTwelveDigits = notesDigits.matches("[0-9]+") && notesDigits.length() > 4 && notesDigits.length() < 13;
                        if (hasFiveToTwelveDigits) {
                            mTransfer.setPublicNumber(Long.parseLong(notesDigits));

                        } else {
                            mTransfer.setPublicNumber(obj.getLong("الرقم العام"));
                        }
                    }
                } else {
                    // A reference that is present but not purely digits makes Long.parseLong throw
                    // NumberFormatException, which the catch below handles like a JSONException.
                    mTransfer.setPublicNumber(Long.parseLong(obj.get("الإكسبرس المرجعي").toString()));
                }

                mTransfer.setAmount((obj.getDouble("مبلغ الحوالة")));
                mTransfer.setCurrencyName(obj.getString("عملة الحوالة"));

                // حساب العموله
                long commission = obj.getLong("عمولة الفرع") + obj.getLong("عمولة المركز");

                // The branch and center commissions are summed into the center commission field.
                // getLong drops any fractional part of each value before the addition, so 150.75
                // and 50 give 200.
                mTransfer.setCenterCommission(commission);
                mTransfer.setCommissionCurrencyName(obj.getString("عملة العمولة"));
                mTransfer.setNotes(obj.getString("ملاحظات"));
                mTransfer.setAmountInWord(AmountToWords.convert(mTransfer.getAmount()));
                mTransfer.setTheCurrentDate(DateUtils.currentDate());
                // The receipt number key is optional and defaults to 0 when absent.
                long receiptNumber = obj.has("رقم السند") ? obj.getLong("رقم السند") : 0;
                mTransfer.setReceiptNumber(receiptNumber);

            }

        } catch (JSONException | NumberFormatException e) {
            Log.i("volley", "Error JSONException>>" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the form is invalid, so callers go on only when it returns false. Checks
     * stop at the first failure, which shows a toast or sets a field error and moves focus to that
     * field.
     */
    private boolean validateTransfer() {
        // A position below 0 means the spinner has no selection.
        if (targetSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار الجهة", Toast.LENGTH_LONG).show();
            return true;
        }

        if (currencySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار العملة", Toast.LENGTH_LONG).show();
            currencySpinner.requestFocus();
            return true;
        }

        if (AppUtils.isEmpty(amountEdit)) {
            amountEdit.requestFocus();
            amountEdit.setError("الرجاء ادخال المبلغ");
            amountEdit.requestFocus();
            return true;
        }

        if (getAmountValue() <= 0) {
            amountEdit.requestFocus();
            amountEdit.setError("غير مسموح بإدخال القيمة 0 ");
            amountEdit.requestFocus();
            return true;
        }

        if (AppUtils.isEmpty(receiverEdit)) {
            receiverEdit.setError("الرجاء إدخال اسم المستلم");
            receiverEdit.requestFocus();
            return true;
        }
        // A name must split on single spaces into at least four parts and be at least 10
        // characters long. "Ali Bin Ahmed Saleh" passes with four parts and 19 characters, while
        // "A B C D" has four parts but only 7 characters and fails.
        if (receiverEdit.getText().toString().split(" ").length < 4 || receiverEdit.length() < 10) {
            // The receiver name must have at least four parts
            receiverEdit.setError("الرجاء ادخال اسم المستلم الرباعي");
            receiverEdit.requestFocus();
            return true;
        }

        // The sender name is checked the same way, but only when the tag enables the sender field,
        // which matches where buildTransferJson reads it.
        if (Arrays.asList(senderNameFields).contains("bin_yazid")) {
            if (AppUtils.isEmpty(senderEdit)) {
                senderEdit.setError("الرجاء إدخال اسم المرسل");
                senderEdit.requestFocus();
                return true;
            }
            if (senderEdit.getText().toString().split(" ").length < 4 || senderEdit.length() < 10) {
                senderEdit.setError("الرجاء ادخال اسم المرسل الرباعي");
                senderEdit.requestFocus();
                return true;
            }

        }

        return false;
    }

    /**
     * Runs the same target, currency and amount checks as validateTransfer without the name rules,
     * and likewise returns true when a check fails.
     */
    private boolean validateCommissionRequest() {
        if (targetSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار الجهة", Toast.LENGTH_LONG).show();
            return true;
        }

        if (currencySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار العملة", Toast.LENGTH_LONG).show();
            currencySpinner.requestFocus();
            return true;
        }

        if (AppUtils.isEmpty(amountEdit)) {
            amountEdit.requestFocus();
            amountEdit.setError("الرجاء ادخال المبلغ");
            amountEdit.requestFocus();
            return true;
        }

        if (getAmountValue() <= 0) {
            amountEdit.requestFocus();
            amountEdit.setError("غير مسموح بإدخال القيمة 0 ");
            Toast.makeText(getActivity(), "" + getAmountValue(), Toast.LENGTH_LONG).show();
            amountEdit.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Binds the views, loads the two tag arrays that the validators and buildTransferJson read,
     * and wires the contact picker, the target-info and receiver-name lookup buttons, and the
     * amount-to-words watcher.
     */
    @Override
    protected void findViews(View root) {
        sendButton = root.findViewById(R.id.btnSend);
        commissionButton = root.findViewById(R.id.btnGetCommission);
        commissionText = root.findViewById(R.id.txtCommission);
        targetSpinner = root.findViewById(R.id.spTarget);
        currencySpinner = root.findViewById(R.id.spCurrency);
        regionSpinner = root.findViewById(R.id.spRiegon);
        provinceSpinner = root.findViewById(R.id.spProvinces);
        purposeSpinner = root.findViewById(R.id.spnPurpose);
        senderLayout = root.findViewById(R.id.layout_ed_sender);
        senderPhoneLayout = root.findViewById(R.id.layout_ed_phone_sender);
        amountWordText = root.findViewById(R.id.txtAmountWord);
        senderNameFields = getResources().getStringArray(R.array.array_for_customers_have_sender_name_avilable);
        senderPhoneFields = getResources().getStringArray(R.array.array_for_customers_have_sender_phone_avilable);

        regionSpinner.setOnItemSelectedListener(this);
        provinceSpinner.setOnItemSelectedListener(this);
        amountEdit = root.findViewById(R.id.edAmount);
        receiverEdit = root.findViewById(R.id.edreciver);
        receiverPhoneEdit = root.findViewById(R.id.edphonereciver);
        notesEdit = root.findViewById(R.id.ednote);
        senderEdit = root.findViewById(R.id.edsendr);
        senderPhoneEdit = root.findViewById(R.id.edphonesendr);
        targetInfoImage = root.findViewById(R.id.imgInfoTarget);//get target info image button
        receiverNameImage = root.findViewById(R.id.imgRecievimgName);//get receiving name image button

        contactImage = root.findViewById(R.id.imgContact);
        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for contacts permission; on grant it opens the phone picker with request
                // code 0, which onActivityResult checks, and a denial does nothing.
                PermissionHelper.request(getContext(),
                        Manifest.permission.READ_CONTACTS,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // A permission is granted, launch contact picker
                                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(contactPickerIntent, 0);
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }
        });


        // get taget info
        targetInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eTargetName = targetSpinner.getSelectedItem().toString();
                if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
                    try {
                        eTargetName = Aes256.encrypt(eTargetName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sends GetTargetInfo for the selected target, encrypted in encrypted mode;
                // onResponseSuccess shows the cleaned reply in an info dialog.
                pendingRequest = ApiClient.createMethodRequest(getActivity(), 4, "", "EBS.Transfers.frmTransfersReceiving", "", new MethodInfo("GetTargetInfo", new Object[]{eTargetName})).toString();
                sendRequest();

            }
        });
        //get receiving name
        receiverNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String eReceiverPhone = receiverPhoneEdit.getText().toString();
                if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
                    try {
                        eReceiverPhone = Aes256.encrypt(eReceiverPhone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Looks up a receiver name by the typed receiver phone, encrypted in encrypted
                // mode; a reply containing FullName fills the receiver field.
                pendingRequest = ApiClient.createMethodRequest(getActivity(), 4, "", "EBS.Transfers.frmTransfersReceiving", "", new MethodInfo("GetRercevingName", new Object[]{eReceiverPhone})).toString();
                sendRequest();

            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            String amountInWords = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Converts each non-blank edit to words. Text that Double.parseDouble rejects,
                // such as "1.2.3", only shows a toast and leaves the last words text in place, and
                // blank text changes nothing.
                if (s.toString().trim().length() > 0) {

                    try {
                        amountInWords = AmountToWords.convert(Double.parseDouble(s.toString()));
                        amountWordText.setText(amountInWords);

                    } catch (Exception ex) {

                        Toast.makeText(getActivity(), "البمبلغ المدخل خاطئ", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_anim_buttom);

        regionSpinner.setAnimation(outAnimation);
        targetSpinner.setAnimation(outAnimation);
        currencySpinner.setAnimation(outAnimation);

        targetSpinner.setTitle(getString(R.string.chose_target));
        regionSpinner.setTitle(getString(R.string.chose_riegon));
        currencySpinner.setTitle(getString(R.string.chose_currncy));
        currencySpinner.setPositiveButton("موافق");
        targetSpinner.setPositiveButton("موافق");
        regionSpinner.setPositiveButton("موافق");
        // The sender name and phone inputs are made visible only when their arrays contain the
        // tag; otherwise they keep the visibility set by the layout.
        if (Arrays.asList(senderNameFields).contains("bin_yazid"))
            senderLayout.setVisibility(View.VISIBLE);
        if (Arrays.asList(senderPhoneFields).contains("bin_yazid"))
            senderPhoneLayout.setVisibility(View.VISIBLE);

        // Prefills the sender field with the stored full name, decrypted in encrypted mode, so the
        // user starts from a ready value when that field is shown.
        if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
            try {
                senderEdit.setText(Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("FullName")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            senderEdit.setText(PreferenceStore.getInstance(getActivity()).getString("FullName"));
        }
    }

    /**
     * Opens the lookup repository that onItemSelected also uses, fills all five spinners, and
     * wires the send and commission buttons. The repository stays open until onDestroyView closes
     * it.
     */
    @Override
    protected void setupListeners(View root) {
        lookups = new BranchRepository(getActivity());
        lookups.open();

        AppUtils.fillSpinner(getActivity(), regionSpinner, lookups.getRegions());
        AppUtils.fillSpinner(getActivity(), provinceSpinner, lookups.getProvinces());
        AppUtils.fillSpinner(getActivity(), currencySpinner, lookups.getCurrencyNames());
        AppUtils.fillSpinner(getActivity(), purposeSpinner, lookups.getPurposes());
        AppUtils.fillSpinner(getActivity(), targetSpinner, lookups.getTargets());

        sendButton.setOnClickListener(v -> {
            if (!validateTransfer()) {
                // The password prompt stays on unless that setting is turned off; in both cases
                // requestCommission runs only after validation passes, and its reply leads to the
                // confirm dialog.
                if (AppController.getSharedPreferencesForSettings().getBoolean("ask_confirm_password", true)) {
                    fetchingCommission = false; // explicitly false for send
                    AppUtils.showPasswordConfirmDialog(getActivity(), () -> {
                        requestCommission();
                    });
                } else {
                    requestCommission();
                }
            }
        });

        // Sends the same commission query as requestCommission but with fetchingCommission set, so
        // the reply only fills commissionText and no transfer is offered.
        commissionButton.setOnClickListener(v -> {
            if (!validateCommissionRequest()) {
                fetchingCommission = true; // true when only fetching commission
                String eAccountName = PreferenceStore.getInstance(getActivity()).getString("AccountName");
                String eTargetName = targetSpinner.getSelectedItem().toString();
                String eAmount = amountEdit.getText().toString();
                String eCurrncyName = currencySpinner.getSelectedItem().toString();
                if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
                    try {
                        eAccountName = PreferenceStore.getInstance(getActivity()).getString("AccountName");
                        eTargetName = Aes256.encrypt(targetSpinner.getSelectedItem().toString());
                        eAmount = Aes256.encrypt(amountEdit.getText().toString());
                        eCurrncyName = Aes256.encrypt(currencySpinner.getSelectedItem().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingRequest = ApiClient.createMethodRequest(getActivity(), 4, "", "EBS.Transfers.frmTransfersReceiving", "",
                        new MethodInfo("GetTransferCommission", new Object[]{eTargetName, eAmount, eCurrncyName, eAccountName})).toString();

                sendRequest();
            }
        });

        // Reads the default currency setting and logs it; Integer.parseInt throws
        // NumberFormatException if the stored value is not a whole number.
        if (AppController.getSharedPreferencesForSettings().getBoolean("enable_currency", true)) {
            Integer defaultCurrencyID = Integer.parseInt(AppController.getSharedPreferencesForSettings().getString("currency_list", "1"));//Integer.parseInt() parse it to integer
            Log.d("SR_TEST", "AppController.getSharedPreferencesForSettings().: " + AppController.getSharedPreferencesForSettings().getString("currency_list", "1"));

        }
    }

    /**
     * Closes the repository opened in setupListeners.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lookups.close();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sending_transfer;
    }

    /**
     * Gives the base class whichever request was stored last.
     */
    @Override
    protected String getRequestBody() {
        return pendingRequest;
    }

    /**
     * Routes the reply by the method name in pendingRequest, checked in this order. Any other
     * non-empty reply is treated as the result of posting a transfer, and an empty one shows an
     * error dialog. The lookup branches strip JSON punctuation by plain text replacement instead
     * of parsing.
     */
    @Override
    protected void onResponseSuccess(String response) {

        if (pendingRequest.contains("GetTransferCommission")) {
            // Example: [{"Result":"500"}] loses its brackets, quotes, the word Result and its
            // braces, leaving ":500".
            String comms = response
                    .replace("[", "")
                    .replace("]", "")
                    .replace("/", "")
                    .replace("\\", "")
                    .replace("\"", "")
                    .replace("Result", "")
                    .replace("}", "")
                    .replace("{", "");
            // True only after the commission button, which shows the text and resets the flag;
            // false after the send button, which opens the confirm dialog instead.
            if (fetchingCommission) {
                // Only show commission in UI textview
                commissionText.setText(comms);
                fetchingCommission = false;
            } else {
                MessageDialog.newInstance("إرسال حوالة", "مبلغ الحوالة  : " + formatAmount(getAmountValue())
                                + " " + currencySpinner.getSelectedItem().toString()
                                + "\n" + "عمولة الحوالة : " + comms + " هل ترغب بإرسال الحوالة ؟ ", SendTransferFragment.this)
                        .show(getActivity().getSupportFragmentManager(), "dialog");
            }

        } else if (pendingRequest.contains("GetTargetInfo")) {
            Log.d("SR_TEST", "onResponseSuccess: " + response);
            // Example: [{"TargetName":"X"}] becomes "X", because the label is removed after the
            // quotes and braces are gone.
            String targetInfo = response
                    .replace("[", "")
                    .replace("]", "")
                    .replace("/", "")
                    .replace("\\", "")
                    .replace("\"", "")
                    .replace("Result", "")
                    .replace("}", "")
                    .replace("{", "")
                    .replace("TargetName:", "");
            AppUtils.showInfoDialog(getActivity(), targetInfo);
        } else if (pendingRequest.contains("GetRercevingName")) {
            Log.d("SR_TEST", "onResponseSuccess: " + response);

            // Example: [{"FullName":"Ali"}] becomes "Ali". The field is filled only when the raw
            // reply contains FullName, so any other reply leaves the typed name unchanged.
            String receiverName = response
                    .replace("[", "")
                    .replace("]", "")
                    .replace("/", "")
                    .replace("\\", "")
                    .replace("\"", "")
                    .replace("FullName:", "")
                    .replace("}", "")
                    .replace("{", "");

            if (response.contains("FullName")) {
                receiverEdit.setText(receiverName);
            }
        } else if (!TextUtils.isEmpty(response)) {
            // A post counts as accepted only when the reply contains ID, Delivered and the Arabic
            // approval word; readTransferJson runs before the success dialog and before the inputs
            // are cleared. Any other text is shown unchanged in an info dialog.
            if (response.contains("ID") && response.contains("Delivered") && response.contains("معتمدة")) {
                readTransferJson(response);
                AppUtils.showSuccessDialog(getActivity(), "تم ارسال الحوالة بنجاح");
                clearInputs();
            } else {

                AppUtils.showInfoDialog(getActivity(), response);
            }
        } else {
            AppUtils.showMessageDialog(getActivity(), "حدث مشكلة اثناء ارسال الحوالة , الرجاء التأكد من صحة البيانات", response);
        }
        Log.d("volley", "onResponseSuccesslast: " + response);

    }

    @Override
    protected String getServiceName() {
        return "send_transfer";
    }

    /**
     * Second step of a send: posts the serialized Transfer as a type 0 request and replaces
     * pendingRequest, so the reply reaches the transfer branch of onResponseSuccess.
     */
    @Override
    public void onYes(MessageDialog dialog) {
        dialog.dismiss();

        pendingRequest = ApiClient.buildRequest(getActivity(), 0, buildTransferJson(), "EBS.Transfers.frmTransfersReceiving", "").toString();
        sendRequest();
    }

    @Override
    public void onNo(MessageDialog dialog) {
        dialog.dismiss();
    }


    /**
     * Created by buildTransferJson and updated by readTransferJson; it stays null until the first
     * confirmed send.
     */
    private Transfer mTransfer;

    /**
     * Handles the contact picker result; request code 0 matches the picker launch in findViews,
     * and a null intent is ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        //Check whether the requestCode matches what you started the activity with.
        if (reqCode == 0) {

            if (data != null) {
                Cursor cursor = getActivity().getContentResolver()
                        .query(data.getData(),
                                null,
                                null,
                                null,
                                null);
                if (cursor != null && cursor.moveToFirst()) {
                    String phone = cursor.getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));


                    // Removes dashes, parentheses, spaces and both international prefix forms
                    // wherever they occur. For example, "+967 77-123 4567" becomes "771234567",
                    // because "+967" is removed before the spaces are stripped.
                    phone = phone.replace("-", "")
                            .replace(")", "")
                            .replace("(", "")
                            .replace("+967", "")
                            .replace(" ", "")
                            .replace("00967", "");

                    // The display name comes from the same picked row and replaces any receiver
                    // name already typed.
                    String name = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    receiverEdit.setText(name);
                    receiverPhoneEdit.setText(phone);
                }
                // Closes the cursor whether or not a row was read.
                if (cursor != null) cursor.close();

            }

        }

    }

    /**
     * Narrows the chained lists: a province refills the region spinner, and a region refills the
     * target spinner with that region's targets or, for the all-regions entry, with every target.
     * Any exception from the lookups or fills shows a toast saying the chosen region has no
     * targets.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long rowId) {
        try {
            String selectedItem = null;
            switch (parent.getId()) {
                case R.id.spRiegon:
                    selectedItem = parent.getItemAtPosition(index).toString();
                    // This literal entry stands for all regions and skips the region id lookup.
                    if (selectedItem.equals("الكل")) {
                        ArrayList<String> branches = lookups.getTargets();
                        AppUtils.fillSpinner(getActivity(), targetSpinner, branches);
                    } else {
                        selectedRegionId = lookups.getRegionId(selectedItem);
                        ArrayList<String> regionTargets = lookups.getTargetsByRegion(selectedRegionId);
                        AppUtils.fillSpinner(getActivity(), targetSpinner, regionTargets);
                    }
                    break;
                case R.id.spProvinces:
                    selectedItem = parent.getItemAtPosition(index).toString();
                    selectedProvinceId = lookups.getProvinceId(selectedItem);
                    ArrayList<String> regions = lookups.getRegionsByProvince(selectedProvinceId);
                    AppUtils.fillSpinner(getActivity(), regionSpinner, regions);
                    break;

            }


        } catch (Exception ex) {
            Toast.makeText(getActivity(), "لا توجد جهات في هذه المنطقة المحددة اختر جهة أخرى", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
