/*
 * Runs a subscriber top-up screen: the user picks a service type (and, for two providers, a fixed
 * class), enters a phone number and an amount, and sends the request through the base fragment's
 * sendRequest. findViews and setupListeners wire the widgets and open a BranchRepository that
 * feeds both spinners; getRequestBody turns three shared flags into one of three JSON bodies
 * (balance inquiry, commission quote or add top-up), and onResponseSuccess reads the same flags
 * and the stored jsonBody to decide how to show the reply. An accepted commission quote chains
 * into a second, Add request. The contact icon fills the phone field from the device contacts.
 */
package com.selbeto.EXC.UI.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.base.BaseFragment;
import app.data.BranchRepository;
import app.core.common.network.ApiClient;
import app.dialog.MessageDialog;
import com.google.gson.GsonBuilder;
import data.local.prefs.PreferenceStore;

import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Entities.Topup;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.PermissionHelper;
import com.selbeto.EXC.bin_yazid.R;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class TopUpFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    private Button sendButton;
    private Button balanceButton;
    private Spinner serviceSpinner;
    private Spinner classSpinner;
    private EditText amountEdit;
    private EditText phoneEdit;
    private Topup topup;
    private BranchRepository repository;
    /**
     * Class value taken from the txtID view of the selected class row; reset to empty when a
     * service without fixed classes is chosen, and sent as the top-up's class name.
     */
    private String className = "";
    /**
     * True while the selected service is one of the fixed-class providers: the amount field is
     * hidden, amount validation is skipped and getAmount returns 0.
     */
    boolean hasFixedAmount = false;
    /**
     * Set by the balance button and cleared when its reply (or an empty reply) arrives; while
     * true, getRequestBody builds the balance query and onResponseSuccess shows the reply as plain
     * info.
     */
    boolean isBalanceInquiry = false;
    /**
     * Set in the confirm dialog only when the commission customer list matches; it selects the
     * commission-quote request and is cleared when the quote is accepted.
     */
    boolean isCommissionTopup = false;
    /**
     * Last request body built, kept so onResponseSuccess can recognise a commission reply by the
     * method name it contains.
     */
    String jsonBody ;
    TextInputLayout amountLayout;
    public TopUpFragment() {
    }

    public static TopUpFragment newInstance() {
        return new TopUpFragment();
    }

    /**
     * Returns true and flags the first failing field; checks run in the order service, amount,
     * phone, so only one error shows at a time. A position below zero means the spinner has no
     * selection, for example when the repository returned no service types.
     */
    private boolean hasInvalidInput(){

        if (serviceSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار فئة التسديد", Toast.LENGTH_LONG).show();
            return true;
        }
        if (AppUtils.isEmpty(amountEdit)&&!hasFixedAmount) {
            amountEdit.requestFocus();
            amountEdit.setError("الرجاء ادخال المبلغ");
            amountEdit.requestFocus();
            return true;
        }
        if (AppUtils.isEmpty(phoneEdit)) {
            phoneEdit.setError("الرجاء إدخال رقم الهاتف");
            phoneEdit.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    protected void setupListeners(View root) {
        // The repository stays open because later onItemSelected calls load class lists from it;
        // onDestroyView closes it.
        repository =  new BranchRepository(getActivity());
        repository.open();
        AppUtils.fillSpinner(getActivity(),serviceSpinner,repository.getServiceTypes());
        serviceSpinner.setOnItemSelectedListener(this);
        classSpinner.setOnItemSelectedListener(new ClassSelectedListener());

        sendButton.setOnClickListener(v -> {
            if (!hasInvalidInput()) {
                // When the setting is missing the default true applies, so the password prompt
                // shows unless it was turned off; onFailure leaves the form as it is.
                if (AppController.getSharedPreferencesForSettings().getBoolean("ask_confirm_password", true)) {
                    AppUtils.showPasswordConfirmDialog(getActivity(), new AppUtils.PasswordConfirmListener() {
                        @Override
                        public void onConfirm() {

                            showConfirmDialog();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }else {
                    showConfirmDialog();
                }
            }
        });

        balanceButton.setOnClickListener(v -> {
            // Inquire balance logic
            if (!(phoneEdit.getText().toString().isEmpty())) {
                isBalanceInquiry = true;
                submitTransaction();
            }
        });

        root.findViewById(R.id.imgContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.request(getContext(),
                        Manifest.permission.READ_CONTACTS,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Permission is granted
                                Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                // Request code 0 is the code onActivityResult matches; a denied
                                // permission does nothing.
                                startActivityForResult(pickContact, 0);
                            }

                            @Override
                            public void onDenied() {

                            }
                        });

            }
        });
    }

    /**
     * Parses the amount text with a DecimalFormat using the default locale's symbols. Any parse
     * failure is swallowed and yields 0, and fixed-amount services always give 0. parse reads a
     * leading number and ignores the rest: with '.' as the decimal separator, "12.5" gives 12.5,
     * "12abc" gives 12 and "abc" gives 0.
     */
    private double getAmount() {
        double amount = 0;
        try {
            String amountStr = hasFixedAmount ? "0" : amountEdit.getText().toString();
            DecimalFormat df = new DecimalFormat("0.00");
            amount = df.parse(amountStr).doubleValue();
        } catch (Exception ignored) {
        }
        return amount;
    }


    @Override
    protected void findViews(View root) {
        sendButton = root.findViewById(R.id.btnSend);
        balanceButton = root.findViewById(R.id.btnInfoBalance);
        serviceSpinner = root.findViewById(R.id.spnServiceType);
        classSpinner = root.findViewById(R.id.spnClasses);
        amountEdit = root.findViewById(R.id.edAmount);
        phoneEdit = root.findViewById(R.id.edPhone);
        amountLayout = root.findViewById(R.id.edamount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_top_up;
    }



    /**
     * Creates a fresh Topup on each call and fills it from the form and the stored session values
     * (account, full name, user, branch); serializeNulls keeps null fields in the pretty-printed
     * JSON.
     */
    private String buildTopupJson() {
        topup = new Topup();
        topup.setAmount(getAmount());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        topup.setTheDate(new Date());
        // With the encrypted flag set, account and full name are sent AES-encrypted; if encryption
        // throws, the exception is only logged and any field it did not reach stays unset.
        if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
            try {
                topup.setDebitAccount(Aes256.encrypt(PreferenceStore.getInstance(getActivity()).getString("AccountName")));
                topup.setSubscriberName(Aes256.encrypt(PreferenceStore.getInstance(getActivity()).getString("FullName")));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SR_TEST", "getTransferJson Exception: " + e.getMessage());
            }
        }else {
            topup.setDebitAccount(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
            topup.setSubscriberName(PreferenceStore.getInstance(getActivity()).getString("FullName"));
        }
        topup.setUser(PreferenceStore.getInstance(getActivity()).getString("UserName"));
        // A missing BranchId yields the string "0".
        topup.setBranch(PreferenceStore.getInstance(getActivity()).getInt("BranchId",0)+"");

        // This throws if the service spinner has no selection; on the send path, hasInvalidInput
        // guards against that.
        topup.setServiceName(this.serviceSpinner.getSelectedItem().toString());
        topup.setSubscriberNumber(this.phoneEdit.getText().toString().trim());
        // Region, top-up amount and offer are always sent as empty strings; the amount itself goes
        // through setAmount.
        topup.setRegionName("");
        topup.setTopUpAmount("");
        topup.setClassName(this.className);
        topup.setOfferName("");

        GsonBuilder gson = new GsonBuilder();
        gson.serializeNulls();
        gson.setPrettyPrinting();
        String json = gson.create().toJson(topup);
        Log.i("TEST_LOG", "getTransferJson: "+json);

        return json;
    }
    private void clearInputs() {
        try {
            // Only the amount and phone fields are cleared; the spinner selections remain for the
            // next top-up.
            AppUtils.clearTexts(amountEdit, phoneEdit);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getRequestBody() {
        // Exactly one of three bodies is built, in this priority: balance inquiry, then commission
        // quote (only for services without a fixed amount), then the plain Add top-up. The result
        // is also stored in jsonBody.
        if (isBalanceInquiry) {
            String phone = phoneEdit.getText().toString();
            String service = serviceSpinner.getSelectedItem().toString();

            // ✅ تشفير المدخلات إذا كانت الحماية مفعلة
            if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
                try {
                    // If encryption throws after the phone succeeds, the phone is sent encrypted
                    // and the service as plain text; the error is only printed.
                    phone = Aes256.encrypt(phone);
                    service = Aes256.encrypt(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The first assignment is always overwritten by the if/else. The form name depends
            // only on SessionManager.isEbsVersion().
            String methodName = "EBS.SubscriberTopup.frmSubscriberTopup";
            if (SessionManager.isEbsVersion()){
                methodName = "EBS.SubscriberTopup.frmSubscriberTopup";
            } else {
                methodName = "SubscriberTopup.frmSubscriberTopup";
            }

            jsonBody = ApiClient.createMethodRequest(
                    getActivity(),
                    4,
                    "",
                    methodName,
                    "",
                    new MethodInfo("GetCustomerBalance", new Object[]{phone, service})
            ).toString();
            Log.d("SR_TEST", "jsonBody: balance "+jsonBody);
        }else if (isCommissionTopup&&!hasFixedAmount){
            // The raw amount text is sent, not the parsed getAmount value, so the server gets what
            // was typed (encrypted when enabled).
            String amount = amountEdit.getText().toString();
            String service = serviceSpinner.getSelectedItem().toString();

            // ✅ تشفير المدخلات إذا كانت الحماية مفعلة
            if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
                try {
                    amount = Aes256.encrypt(amount);
                    service = Aes256.encrypt(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unlike these method calls, the Add branch below always uses the EBS-prefixed form
            // name.
            String methodName = "EBS.SubscriberTopup.frmSubscriberTopup";
            if (SessionManager.isEbsVersion()){
                methodName = "EBS.SubscriberTopup.frmSubscriberTopup";
            } else {
                methodName = "SubscriberTopup.frmSubscriberTopup";
            }

            jsonBody = ApiClient.createMethodRequest(
                    getActivity(),
                    4,
                    "",
                    methodName,
                    "",
                    new MethodInfo("GetAmountCommission", new Object[]{amount, service})
            ).toString();
            Log.d("SR_TEST", "jsonBody: isComission "+jsonBody);
        }else {
            // العملية العادية (إضافة تسديد)
            jsonBody = ApiClient.buildRequest(
                    getActivity(),
                    0, // What: Add
                    buildTopupJson(),
                    "EBS.SubscriberTopup.frmSubscriberTopup",
                    ""
            ).toString();
            Log.d("SR_TEST", "jsonBody: Add "+jsonBody);
        }
        return jsonBody;
    }


    @Override
    protected void onResponseSuccess(String response) {
        Log.d("SR_TEST", "onResponseSuccess: "+response);
        if (!TextUtils.isEmpty(response)) {

            // The stored request body, not the response, marks a commission quote, and this check
            // comes before the flag checks. Each replace removes that text wherever it appears, so
            // a reply of ["1050"] is shown as 1050.
            if (jsonBody.contains("GetAmountCommission")) {
                MessageDialog.newInstance("تأكيد الشحن", "اجمالي المبلغ النهائي  " + response.replace("[","").replace("]","").replace("/","").replace("\\","").replace("\"","").replace("Result","").replace("}","").replace("{","") + " ريال ", new MessageDialog.ConfirmListener() {
                    @Override
                    public void onYes(MessageDialog dialog) {
                        // The flag is cleared before the Add request is built so that the next
                        // response is not treated as a commission reply. jsonBody is set here
                        // directly and is not rebuilt through getRequestBody.
                        isCommissionTopup=false;
                        dialog.dismiss();
                        jsonBody = ApiClient.buildRequest(
                                getActivity(),
                                0, // What: Add
                                buildTopupJson(),
                                "EBS.SubscriberTopup.frmSubscriberTopup",
                                ""
                        ).toString();
                        submitTransaction();
                    }

                    @Override
                    public void onNo(MessageDialog dialog) {
                        dialog.dismiss();
                    }
                }).show(getActivity().getSupportFragmentManager(), "dialog");

            } else
            // ✅ التحقق من نوع العملية بناءً على الاستجابة أو طبيعة الطلب
            if (isBalanceInquiry) {
                // رد استعلام الرصيد
                AppUtils.showInfoDialog(getActivity(), response);
                // Cleared only after the balance reply is shown, so a later press of the send
                // button builds an Add body again.
                isBalanceInquiry = false;
            } else if (response.contains("\"ID")) { // the top-up record's "ID" key; a refusal is plain text
                // نجاح عملية التسديد
                AppUtils.showSuccessDialog(getActivity(), "تمت العملية بنجاح");
                clearInputs();
            } else {
                // استجابة غير معروفة أو خطأ داخلي قادم من السيرفر
                AppUtils.showErrorDialog(getActivity(), response);
            }
        } else {
            // An empty reply also ends a balance inquiry, so the next request is not treated as
            // one.
            isBalanceInquiry = false;
            AppUtils.showMessageDialog(getActivity(), "حدث مشكلة اثناء  , الرجاء التأكد من صحة البيانات", response);
        }
    }


    /**
     * Builds a custom confirmation dialog from topup_confirm_dialog with its own Yes and No
     * buttons instead of the AlertDialog's standard buttons.
     */
    final void showConfirmDialog() {
        // define an alert dialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.topup_confirm_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);


        String phoneLine = "رقم الهاتف : " + phoneEdit.getText().toString();
        String amountLine = " المبلغ  : " + amountEdit.getText().toString() + " ريال ";

        // Fixed-amount services hide the amount field, so only the phone line is shown.
        if (hasFixedAmount) {
            tvConfirm.setText(phoneLine);
        } else {
            tvConfirm.setText(phoneLine + "\n" + amountLine);
        }
        txtTitle.setText("تأكيد التسديد");


        Button btnYes = dialogView.findViewById(R.id.btnYes);
        Button btnNo = dialogView.findViewById(R.id.btnNo);

        final AlertDialog dialog = builder.create();
        dialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The commission path is taken only when the customer array resource lists this
                // entry; the flag is not set back to false here, so once set it stays until a
                // quote is accepted.
                if (Arrays.asList(getResources().getStringArray(R.array.array_for_customers_have_commission_topup)).contains("example_client")){
                    isCommissionTopup = true;
                }
                submitTransaction();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    protected String getServiceName() {
        // Service name returned to BaseFragment for this screen.
        return "topup";
    }

    /**
     * Both the send flow and the balance button end here; which body goes out depends on the flags
     * read in getRequestBody.
     */
    private void submitTransaction() {
        sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 0 is the contact picker started from the contact icon
        if (requestCode == 0 && data != null) {
            // The picked contact's URI points at a phone row, so the DATA column holds the number;
            // getColumnIndexOrThrow throws if that column is missing.
            Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int phoneIndex = cursor
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA);

                String num = cursor.getString(phoneIndex);
                // strip formatting characters and the country prefix
                String number = num.replace("-", "");
                number = number.replace(")", "");
                number = number.replace("(", "");
                number = number.replace("+967", "");
                number = number.replace(" ", "");
                number = number.replace("00967", "");
                phoneEdit.setText(number);
            }
            // The cursor is closed even when it had no rows.
            if (cursor != null) cursor.close();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            String item = parent.getItemAtPosition(position).toString();

            // Matched by substring on the displayed name, with two spellings for each of two
            // providers; both branches set the same state and load the classes for that exact
            // item.
            if(item.contains("سبأفون") || item.contains("سبافون")){
                hasFixedAmount = true;
                classSpinner.setVisibility(View.VISIBLE);
                AppUtils.setTwoValuesSpinner(getActivity(),classSpinner,repository.getServiceClasses(item));
                this.amountLayout.setVisibility(View.GONE);

            }else if(item.contains("إم تي إن") || item.contains("ام تي ان")){
                hasFixedAmount = true;
                this.classSpinner.setVisibility(View.VISIBLE);
                AppUtils.setTwoValuesSpinner(getActivity(),classSpinner,repository.getServiceClasses(item));
                this.amountLayout.setVisibility(View.GONE);

            }else {
                hasFixedAmount = false;
                // Clearing className keeps a class chosen for an earlier provider out of the Add
                // JSON.
                className = "";
                this.classSpinner.setVisibility(View.GONE);
                this.amountLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // Any failure, such as a repository error, is shown as a toast and the selection
            // handling stops there.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDestroyView() {
        // the repository opened in setupListeners serves the spinners until the view goes
        repository.close();
        super.onDestroyView();
    }
    class  ClassSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The class value comes from the txtID view inside the selected row, not from the
            // adapter item, so it depends on the row layout that setTwoValuesSpinner uses.
            TextView txtTextID = view.findViewById(R.id.txtID);
            className = txtTextID.getText().toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}

    }

}
