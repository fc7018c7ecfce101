/*
 * Sells a currency in two requests that both go through the base class's sendRequest, which sends
 * whatever getRequestBody returns. The price button builds a method request, and its reply sets
 * exchangeAmount and records pricedInputs. The send button builds the order JSON with that
 * exchangeAmount and sends it only while the amount and both currencies still match pricedInputs.
 * onResponseSuccess tells the two replies apart by checking whether requestBody has a null Method.
 */
package com.selbeto.EXC.UI.fragments;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.core.common.network.ApiClient;
import app.ui.base.BaseFragment;
import app.data.BranchRepository;

import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.BuySell;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.GsonBuilder;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import data.local.prefs.PreferenceStore;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for sending a currency sell order, after a server price lookup that fills
 * exchangeAmount for the amount and currencies it was asked for.
 */
public class SellCurrencyFragment extends BaseFragment {
    private Button  sendButton , priceButton;
    private EditText amountField, noteField;
    private TextView priceView, exchangeAmountView;
    private SearchableSpinner currencySpinner, exchangeCurrencySpinner;

    private BuySell buySell;
    /**
     * Set only by a price reply and sent in every later order. It stays 0.0 until the first price
     * arrives.
     */
    Double exchangeAmount = 0.0;
    String requestBody;
    /**
     * A snapshot of priceInputs taken when a price is parsed. It is null until then, so sending is
     * refused until a price has been fetched.
     */
    String pricedInputs;

    public SellCurrencyFragment() {

    }


    /**
     * Gives 0 when parsing fails for any reason, such as empty text. The "0.00" pattern does not
     * round the parsed value, so "12.345" gives 12.345. A leading number followed by other text is
     * still read, so "12abc" gives 12.
     */
    private double parseAmount() {
        double amount = 0;
        try {
            String amountS = amountField.getText().toString();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            amount = decimalFormat.parse(amountS).doubleValue();
        } catch (Exception ignored) {
        }


        return amount;
    }

    /** The amount and currencies as typed; a price is good for the order only while they stay as priced. */
    private String priceInputs() {
        // For example, an amount of 100 with USD and EUR selected gives "100|USD|EUR". Editing any
        // one of the three afterwards makes the string differ.
        return amountField.getText() + "|" + currencySpinner.getSelectedItem() + "|" + exchangeCurrencySpinner.getSelectedItem();
    }

    /**
     * Creates a new BuySell on every call and stores it in the buySell field. The user and branch
     * names come from PreferenceStore, and the amount from parseAmount.
     */
    private String buildBuySellJson() {

        buySell = new BuySell();

        buySell.setID(0L);
        buySell.setAmount(parseAmount());
        buySell.setNotes(noteField.getText().toString());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();

        buySell.setTheDate(date);
        buySell.setEnterTime(null);

        buySell.setUserName(PreferenceStore.getInstance(getActivity()).getString("UserName"));
        buySell.setBranchName(PreferenceStore.getInstance(getActivity()).getString("BranchName"));

        buySell.setExchangeAmount(exchangeAmount);
        buySell.setCurrencyName(currencySpinner.getSelectedItem().toString());
        buySell.setExchangeCurrencyName(exchangeCurrencySpinner.getSelectedItem().toString());
        buySell.setRowVersion(0L);
        buySell.setPurpose("");

        // The account name is encrypted only when the stored flag is set. If encryption throws,
        // the exception is logged and setAccountName is not called.
        if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false)) {
            try {
                buySell.setAccountName(Aes256.encrypt(PreferenceStore.getInstance(getActivity()).getString("AccountName")));
            } catch (Exception ex) {


                ex.printStackTrace();
                Log.d("SR_TEST", "getTransferJson Exception: " + ex.getMessage());
            }
        } else {
            buySell.setAccountName(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
        }

        // serializeNulls writes null fields such as EnterTime as explicit nulls instead of leaving
        // them out.
        GsonBuilder builder = new GsonBuilder()
                .serializeNulls()
                .setPrettyPrinting();

        return builder.create().toJson(buySell);
    }

    public static SellCurrencyFragment newInstance() {
        return new SellCurrencyFragment();
    }


    /**
     * The checks run in order, and only the first failure is reported. A selected position below
     * zero means neither spinner has a selection.
     */
    private boolean hasInvalidInput() {
        if (currencySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار العملة", Toast.LENGTH_LONG).show();
            return true;
        }
        if (exchangeCurrencySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار العملة Extra", Toast.LENGTH_LONG).show();
            exchangeCurrencySpinner.requestFocus();
            return true;
        }


        // The amount must be non-empty and parse to more than zero, so text like "abc", which
        // parses to 0, is rejected too.
        if (AppUtils.isEmpty(amountField) || parseAmount() <= 0) {
            amountField.requestFocus();
            amountField.setError("الرجاء ادخال المبلغ");
            amountField.requestFocus();
            return true;
        }

        return false;
    }

    @Override
    protected void setupListeners(View mainView) {

        // The repository is opened only long enough to fill both spinners from the same currency
        // name list.
        BranchRepository branchRepository = new BranchRepository(getActivity());
        branchRepository.open();
        AppUtils.createCustomDialog(getActivity());
        AppUtils.fillSpinner(getActivity(), currencySpinner, branchRepository.getCurrencyNames());
        AppUtils.fillSpinner(getActivity(), exchangeCurrencySpinner, branchRepository.getCurrencyNames());
        branchRepository.close();

        // Sends the sell order itself
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasInvalidInput()) return;
                // Blocks an order whose amount or currencies changed after the last price, because
                // exchangeAmount was worked out for the priced inputs.
                if (!priceInputs().equals(pricedInputs)) {
                    Toast.makeText(getActivity(), "قم بعرض السعر أولاً", Toast.LENGTH_LONG).show();
                    return;
                }
                // getRequestBody hands this request string back to the base class, so it must be
                // assigned before sendRequest runs.
                requestBody = ApiClient.buildRequest(getActivity(), 0, buildBuySellJson(),
                        SessionManager.isEbsVersion() ? "EBS.Android.frmAndroidSellCurrenciesOrder"
                                : "Android.frmAndroidSellCurrenciesOrder", "").toString();
                sendRequest();
            }
        });

        // Asks the server for the sell price of the selected currency pair
        priceButton.setOnClickListener(view -> {
            if (!hasInvalidInput()) {
                requestBody = ApiClient.createMethodRequest(getActivity(), 4, "",
                        SessionManager.isEbsVersion() ? "EBS.Android.frmAndroidSellCurrenciesOrder"
                                : "Android.frmAndroidSellCurrenciesOrder", "",
                        new MethodInfo("showSellPriceCurrency",
                                new Object[]{parseAmount(), currencySpinner.getSelectedItem().toString(),
                                        exchangeCurrencySpinner.getSelectedItem().toString(),
                                        PreferenceStore.getInstance(getContext()).getInt("BranchId")})).toString();
                sendRequest();
            }
        });

    }

    @Override
    protected void findViews(View mainView) {
        sendButton = (Button) mainView.findViewById(R.id.btnSend);
        priceButton = (Button) mainView.findViewById(R.id.btnGetCurrncyPrice);
        amountField = (EditText) mainView.findViewById(R.id.edAmount);
        priceView = (TextView) mainView.findViewById(R.id.tvPrice);
        exchangeAmountView = (TextView) mainView.findViewById(R.id.tvExchangeAmount);
        currencySpinner = (SearchableSpinner) mainView.findViewById(R.id.spCurrency);
        exchangeCurrencySpinner = (SearchableSpinner) mainView.findViewById(R.id.spExchangeCurrencyName);
        noteField = (EditText) mainView.findViewById(R.id.edNote);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_request_buying;
    }


    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected void onResponseSuccess(String response) {
        Log.d("SR_TEST", "onResponseSuccess: "+response);
        if (response != null) {
            // A request without a method is the order itself; otherwise the reply carries a price
            if (requestBody.contains("\"Method\":null")) {

                // An order is reported as sent only when the reply contains "ID". Any other reply
                // to an order shows nothing.
                if (response.contains("ID")) {
                    AppUtils.showSuccessDialog(getContext() , "تم ارسال الطلب");
                }

            } else if (!requestBody.contains("\"Method\":null")) {
                // This strips JSON punctuation and the "Result" key, so a reply like
                // {"Result":"3.75"} becomes "3.75". Any other leftover text (a refusal) is shown
                // instead.
                response = response.replace("[", "").replace("]", "").replace("/", "").replace("\\", "")
                        .replace("\"", "").replace("Result", "").replace("}", "").replace("{", "")
                        .replace(":", "");
                Double exchangePrice;
                try {
                    exchangePrice = Double.parseDouble(response);
                } catch (NumberFormatException e) {
                    AppUtils.showInfoDialog(getContext() , response.trim());
                    return;
                }
                // The amount is read through parseAmount, as the query sent it. Example: a price of
                // 3.75 and an amount of 100 give 375.0, which the next order sends.
                exchangeAmount = (exchangePrice * parseAmount());
                // Recorded only after the price parses, so a refusal keeps the previous snapshot
                // and exchangeAmount.
                pricedInputs = priceInputs();
                priceView.setText("السعر: " + response);

                exchangeAmountView.setText("مبلغ القيمة: " + String.valueOf(exchangeAmount));

            } else {
                AppUtils.showInfoDialog(getContext() , response);
            }
        }
    }

    @Override
    protected String getServiceName() {
        return "topup";
    }

}
