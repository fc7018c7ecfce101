/*
 * Searches an electricity bill by its number and then pays it, using the request cycle inherited
 * from BaseFragment. The search and send buttons each store a request in requestBody before
 * calling sendRequest, getRequestBody hands that text out, and onResponseSuccess checks it to tell
 * a search reply from a payment reply. A search reply with bill data is parsed by parseBill into
 * the bill field and shown in the result table. Sending builds the payment JSON from that bill
 * plus the typed amount and notes, so a payment relies on a successful search made earlier.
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
import com.selbeto.EXC.Entities.ElectricityBill;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;

import data.local.prefs.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricityPaymentFragment extends BaseFragment
{
    private EditText billNumberInput;
    private Button sendButton;
    private Button searchButton;
    private Button exitButton;
    private TextView contractNoLabel;
    private TextView subscriberNameLabel;
    private TextView customerTypeLabel;
    private TextView pYearLabel;
    private TextView pMonthLabel;
    private TextView branchNoLabel;
    private TextView totalAmountLabel;
    /**
     * Last outgoing request; overwritten by each search or send and read back when its reply
     * arrives.
     */
    String requestBody;
    private EditText amountInput;
    private EditText notesInput;
    private TableLayout mainTable;
    LinearLayout rootLayout;


    /**
     * Set only by a successful search and read by buildPaymentJson when paying.
     */
    ElectricityBill bill;
    public static ElectricityPaymentFragment newInstance() {
        ElectricityPaymentFragment fragment = new ElectricityPaymentFragment();
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_electricity_payment;
    }

    @Override
    protected String getServiceName() {
        return "topup";
    }

    @Override
    protected void findViews(View v) {
        sendButton = v.findViewById(R.id.btnSend);
        searchButton = v.findViewById(R.id.btnShowInfo);
        billNumberInput = v.findViewById(R.id.edTrnsferNumber);
        contractNoLabel = (TextView) v.findViewById(R.id.txtContract_No);
        subscriberNameLabel = (TextView) v.findViewById(R.id.txtSubscriber_Name);
        customerTypeLabel = (TextView) v.findViewById(R.id.txtTypeOfCustomer);
        pYearLabel = (TextView) v.findViewById(R.id.txtP_Year);
        pMonthLabel = (TextView) v.findViewById(R.id.txtP_Month);
        totalAmountLabel = (TextView) v.findViewById(R.id.txtTotalAmont);
        amountInput = (EditText) v.findViewById(R.id.edAmount);
        notesInput = (EditText) v.findViewById(R.id.edNotes);
        branchNoLabel = (TextView) v.findViewById(R.id.txtBranchNo);

        mainTable = v.findViewById(R.id.main_root);
        rootLayout = v.findViewById(R.id.root);
        exitButton = v.findViewById(R.id.btnExit);
    }

    @Override
    protected void setupListeners(View v) {
        AppUtils.createCustomDialog(getActivity());
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result table is hidden before each new search, so an old bill stays off
                // screen until a new one is parsed.
                mainTable.setVisibility(View.GONE);
                String billNo = billNumberInput.getText().toString();
                // When encryption is on, the bill number is encrypted; if that throws, the plain
                // number is sent.
                if(PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted",false)){
                    try {
                        billNo = Aes256.encrypt(billNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Calls the server method Bill_Search with the bill number as its only argument.
                requestBody = ApiClient.createMethodRequest(getActivity(), 4, "", "EBS.Android.frmElc_ElectricityBillsPayment", "", new MethodInfo("Bill_Search", new Object[]{billNo})).toString();
                sendRequest();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty amount or one that is no number (such as a lone ".") is refused here.
                if(TextUtils.isEmpty(amountInput.getText()) || !amountInput.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")){
                    amountInput.setError("الرجاء ادخال مبلغ التسديد");
                    return;
                }
                // buildPaymentJson reads the bill field, so this path expects a bill from an
                // earlier search.
                requestBody = ApiClient.buildRequest(getActivity(), 0, buildPaymentJson(), "EBS.Android.frmElc_ElectricityBillsPayment", "").toString();
                sendRequest();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the search form and clears the bill number field.
                mainTable.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                billNumberInput.setText("");
            }
        });
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected void onResponseSuccess(String response) {
        Log.d("SR_TEST", "onResponseSuccess: " + response);
        // requestBody holds the last outgoing request, so matching "Bill_Search" tells a search
        // reply from a payment reply.
        if(requestBody.contains("Bill_Search")){
            Log.d("SR_TEST", "onResponseSuccess: Bill Search" + response);
            // A reply holding the ElectricityBillID key is bill data; any other search reply is
            // shown as a message.
            if(response.contains("ElectricityBillID")){
                // Backslashes are stripped first so that escaped quotes become plain JSON that
                // JSONArray can read.
                response  = response.replace("\\","");
                response = AppUtils.stripOuterChars(response);
                bill = parseBill(response);
                // The empty-string concatenation turns the numeric values into text for the
                // labels.
                totalAmountLabel.setText("" + bill.getTotal_Amd_Owed());
                contractNoLabel.setText("" + bill.getContract_No());
                subscriberNameLabel.setText(bill.getName());
                customerTypeLabel.setText(bill.getType_Of_Customer());
                pYearLabel.setText(bill.getP_Year());
                pMonthLabel.setText(bill.getP_Month());
                branchNoLabel.setText(bill.getBranch_No());
                mainTable.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
            }else {
                // The "Result:" prefix is removed before the text is cleaned and shown in an info
                // dialog.
                response = response.replace("Result:", "");
                response = AppUtils.stripOuterChars(response);
                response = response.replace("\\", "");
                AppUtils.showInfoDialog(getContext(), response);
            }
        }else if(response.contains("\"ID")){ // the paid record's "ID" key; a refusal is plain text
            AppUtils.showSuccessDialog(getContext(), "تمت العملية بنجاح");
        }else {
            // Any payment reply without the ID key is shown as an error.
            AppUtils.showErrorDialog(getActivity(), response);
        }
    }

    /**
     * Each row writes into the same object, so with several rows the last one wins; an empty array
     * returns a blank bill, and a parse error shows a toast and returns whatever was filled before
     * it.
     */
    private ElectricityBill parseBill(String response) {
        ElectricityBill bill = new ElectricityBill();
        JSONArray billsArray;
        try {
            billsArray = new JSONArray(response);
            for (int i = 0; i < billsArray.length(); i++) {
                JSONObject row = billsArray.getJSONObject(i);
                bill.setElectricityBillID(row.getLong("ElectricityBillID"));
                bill.setSubscriberID(row.getLong("SubscriberID"));
                bill.setElectricityBillsPaymentID(row.getLong("ElectricityBillsPaymentID"));
                bill.setP_Year(row.getString("P_Year"));
                bill.setP_Month(row.getString("P_Month"));
                bill.setTotal_Amd_Owed(row.getDouble("Total_Amd_Owed"));
                // The customer type is read as a number and stored as text.
                bill.setType_Of_Customer(row.getLong("Type_Of_Customer") + "");
                bill.setName(row.getString("Name"));
                bill.setContract_No(row.getString("Contract_No"));
                bill.setBranch_No(row.getString("Branch_No"));
            }
        } catch (JSONException e) {
            AppUtils.showToast(getActivity(), e.getMessage());
        }

        return bill;
    }

    private String buildPaymentJson() {
        ElectricityBill electricityBill = new ElectricityBill();
        // The payment date is sent as MM/dd/yyyy, taken from the device clock at send time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        electricityBill.setBillNumber(0);
        electricityBill.setP_Year(bill.getP_Year());
        electricityBill.setP_Month(bill.getP_Month());
        electricityBill.setContract_No(bill.getContract_No());
        electricityBill.setName(bill.getName());
        electricityBill.setType_Of_Customer(bill.getType_Of_Customer());
        electricityBill.setBranch_No(bill.getBranch_No());
        electricityBill.setCurrencyName("ريال يمني");
        // The amount already passed the regex check in the send listener, so ".5" parses to 0.5
        // here.
        electricityBill.setAmount(Double.parseDouble(amountInput.getText().toString()));
        electricityBill.setTotal_Amd_Owed(bill.getTotal_Amd_Owed());
        // If encrypting the account name throws, it is left unset in the payment JSON.
        if(PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted",false)){
            try {
                electricityBill.setAccountName(Aes256.encrypt(PreferenceStore.getInstance(getActivity()).getString("AccountName")));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SR_TEST", "getTransferJson Exception: " + e.getMessage());
            }
        }else {
            electricityBill.setAccountName(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
        }
        electricityBill.setTheDate(dateFormat.format(new Date()));
        electricityBill.setElectricityBillID(bill.getElectricityBillID());
        electricityBill.setSubscriberID(bill.getSubscriberID());

        electricityBill.setBillNumber(0);
        electricityBill.setNotes(notesInput.getText().toString());
        // Pretty printing only adds whitespace, and Gson's default skips fields that are null.
        GsonBuilder gson = new GsonBuilder();
        gson.setPrettyPrinting();
        String json = gson.create().toJson(electricityBill);
        Log.d("SR_TEST", "getTransferJson: " + json);
        return json;
    }
}
