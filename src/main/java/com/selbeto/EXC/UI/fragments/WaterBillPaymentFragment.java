/*
 * Looks up a water bill by number and pays part or all of it, sending each request through the
 * inherited sendRequest. The show-info button stores a Bill_Search request in requestBody. A reply
 * holding WaterBillID is parsed into bill and shown in the table, and the input layout is hidden.
 * The send button builds a payment from that stored bill plus the entered amount and notes, so a
 * search must have succeeded first. onResponseSuccess tells the two replies apart by whether
 * requestBody contains Bill_Search, and the exit button resets the screen for a new search.
 */
package com.selbeto.EXC.UI.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.core.common.network.ApiClient;
import com.google.gson.GsonBuilder;

import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Entities.WaterBill;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;

import data.local.prefs.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterBillPaymentFragment extends BaseFragment {
    private EditText billNumberInput;
    private Button sendButton;
    private Button showInfoButton;
    private Button exitButton;

    private TextView contractNoView, subscriberNameView, typeOfCustomerView,
            yearView, monthView, branchNoView, totalAmountView;
    private EditText amountInput;
    private EditText notesInput;

    private TableLayout mainTable;
    LinearLayout rootLayout;
    /**
     * The bill from the last successful search; buildPaymentJson copies its identity and period
     * fields into the payment.
     */
    WaterBill bill;
    /**
     * The last request sent; getRequestBody returns it, and onResponseSuccess inspects it to know
     * which reply arrived.
     */
    String requestBody;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_water_payment;
    }


    /**
     * Copies the search result's ids, period, contract, name, cycle, branch and owed total into a
     * new bill. It adds the entered amount, the notes, today's date as MM/dd/yyyy and the account
     * name, then serialises the bill with Gson in pretty-printed form. BillNumber is sent as 0.
     */
    private String buildPaymentJson() {
        WaterBill waterBill = new WaterBill();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        waterBill.setBillNumber(0L);
        waterBill.setP_Year(bill.getP_Year());
        waterBill.setP_Month(bill.getP_Month());
        waterBill.setContract_No(bill.getContract_No());
        waterBill.setName(bill.getName());
        waterBill.setCycle_No(bill.getCycle_No());
        waterBill.setBranch_No(bill.getBranch_No());
        waterBill.setCurrencyName("ريال يمني");
        // The send handler lets only a number through, so this parse does not throw.
        waterBill.setAmount(Double.parseDouble(amountInput.getText().toString()));
        waterBill.setTotal_Amd_Owed(bill.getTotal_Amd_Owed());
        String accountName;
        // When the stored version is marked encrypted, the saved account name is decrypted first;
        // if that fails, the payment goes out with no account name set.
        if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
            try {
                accountName = Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
                waterBill.setAccountName(accountName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SR_TEST", "getTransferJson Exception: " + e.getMessage());
            }
        } else {
            waterBill.setAccountName(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
        }
        waterBill.setTheDate(format.format(new Date()));
        waterBill.setWaterBillID(bill.getWaterBillID());
        waterBill.setSubscriberID(bill.getSubscriberID());
        waterBill.setBillNumber(0L);
        waterBill.setNotes(notesInput.getText().toString());
        GsonBuilder gson = new GsonBuilder();
        gson.setPrettyPrinting();
        String jsonStr = gson.create().toJson(waterBill);
        Log.d("SR_TEST", "getTransferJson: " + jsonStr);
        return jsonStr;
    }

    public static WaterBillPaymentFragment newInstance() {
        WaterBillPaymentFragment fragment = new WaterBillPaymentFragment();
        return fragment;
    }


    /**
     * Reads a JSON array of bill objects. Each element overwrites the same fields, so with several
     * rows the last one wins, and an empty array yields a blank bill. Cycle_No is read as a number
     * and stored as its decimal text. On a missing key or malformed text, the error message is
     * toasted and the partly filled bill is still returned.
     */
    private WaterBill parseBill(String billsJson) {
        WaterBill waterBill = new WaterBill();

        try {
            JSONArray jsonArray = new JSONArray(billsJson);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                waterBill.setWaterBillID(jsonObject.getLong("WaterBillID"));
                waterBill.setSubscriberID(jsonObject.getLong("SubscriberID"));
                waterBill.setWaterBillsPaymentID(jsonObject.getLong("WaterBillsPaymentID"));
                waterBill.setP_Year(jsonObject.getString("P_Year"));
                waterBill.setP_Month(jsonObject.getString("P_Month"));
                waterBill.setTotal_Amd_Owed(jsonObject.getDouble("Total_Amount"));
                waterBill.setCycle_No(jsonObject.getLong("Cycle_No") + "");
                waterBill.setName(jsonObject.getString("Name"));
                waterBill.setContract_No(jsonObject.getString("Contract_No"));
                waterBill.setBranch_No(jsonObject.getString("Branch_No"));
            }
        } catch (JSONException e) {
            AppUtils.showToast(getActivity(), e.getMessage());
        }
        return waterBill;
    }

    @Override
    protected void setupListeners(View view) {
        AppUtils.createCustomDialog(getActivity());
        showInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The table stays hidden until the search reply arrives, so details from an
                // earlier bill are not shown meanwhile.
                mainTable.setVisibility(View.GONE);
                String billNo = billNumberInput.getText().toString();
                // If encryption throws, the bill number is sent as plain text.
                if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
                    try {
                        billNo = Aes256.encrypt(billNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                MethodInfo methodInfo = new MethodInfo("Bill_Search", new Object[]{billNo});
                // requestBody keeps the request text that contains "Bill_Search", and
                // onResponseSuccess relies on that to recognise the search reply.
                requestBody = ApiClient.createMethodRequest(getActivity(), 4, "", "EBS.Android.frmWtr_WaterBillsPayment", "", methodInfo).toString();
                sendRequest();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pattern must match the whole text: 12, 12., 12.5 and .5 pass, while a sign,
                // an exponent, a comma or a lone dot do not. So parseDouble in buildPaymentJson
                // always gets a plain non-negative decimal.
                if (!TextUtils.isEmpty(amountInput.getText()) && amountInput.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    requestBody = ApiClient.buildRequest(getActivity(),
                            0,
                            buildPaymentJson(),
                            "EBS.Android.frmWtr_WaterBillsPayment",
                            "").toString();
                    sendRequest();
                } else {
                    amountInput.setError("الرجاء ادخال مبلغ التسديد");
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the bill-number input; bill and requestBody keep their last values.
                mainTable.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                billNumberInput.setText("");
            }
        });
    }

    @Override
    protected void findViews(View view) {
        sendButton = view.findViewById(R.id.btnSend);
        showInfoButton = view.findViewById(R.id.btnShowInfo);
        billNumberInput = view.findViewById(R.id.edTrnsferNumber);
        contractNoView = view.findViewById(R.id.txtContract_No);
        subscriberNameView = view.findViewById(R.id.txtSubscriber_Name);
        typeOfCustomerView = view.findViewById(R.id.txtTypeOfCustomer);
        yearView = view.findViewById(R.id.txtP_Year);
        monthView = view.findViewById(R.id.txtP_Month);
        totalAmountView = view.findViewById(R.id.txtTotalAmont);
        amountInput = view.findViewById(R.id.edAmount);
        notesInput = view.findViewById(R.id.edNotes);
        branchNoView = view.findViewById(R.id.txtBranchNo);
        mainTable = view.findViewById(R.id.main_root);
        rootLayout = view.findViewById(R.id.root);
        exitButton = view.findViewById(R.id.btnExit);
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected void onResponseSuccess(String response) {
        Log.d("SR_TEST", "onResponseSuccess: " + response);
        // requestBody still holds the request that produced this reply, so its text tells a search
        // from a payment.
        if (requestBody.contains("Bill_Search")) {
            Log.d("SR_TEST", "onResponseSuccess: Bill Search" + response);
            if (response.contains("WaterBillID")) {
                // Backslashes are removed and the text is passed through AppUtils.stripOuterChars
                // before parseBill reads it as a JSON array.
                response = AppUtils.stripOuterChars(response.replace("\\", ""));
                bill = parseBill(response);
                totalAmountView.setText(bill.getTotal_Amd_Owed() + "");
                contractNoView.setText(bill.getContract_No() + "");
                subscriberNameView.setText(bill.getName());
                // The customer-type label shows the bill's cycle number.
                typeOfCustomerView.setText(bill.getCycle_No());
                yearView.setText(bill.getP_Year());
                monthView.setText(bill.getP_Month());
                branchNoView.setText(bill.getBranch_No());
                mainTable.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
            } else {
                // A search reply without WaterBillID is shown as information after the Result:
                // prefix and the backslashes are removed.
                response = AppUtils.stripOuterChars(response.replace("Result:", "")).replace("\\", "");
                AppUtils.showInfoDialog(getContext(), response);
            }
        } else if (response.contains("\"ID")) { // the paid record's "ID" key; a refusal is plain text
            AppUtils.showSuccessDialog(getContext(), "تمت العملية بنجاح");
        } else {
            AppUtils.showErrorDialog(getActivity(), response);
        }
    }

    @Override
    protected String getServiceName() {
        return "topup";
    }
}
