/*
 * Lets the user price a currency purchase and then order it, in two steps against the server.
 * setupListeners fills both currency spinners from BranchRepository. It then wires a price button
 * and a send button, and each one stores a body in requestBody before calling sendRequest.
 * onResponseSuccess tells the two replies apart by whether requestBody holds a null Method. A
 * numeric price reply stores amountTotal and a snapshot of the priced inputs in pricedInputs. Send
 * refuses to build an order until that snapshot matches the current inputs, so a price query has
 * to come first.
 */
package com.selbeto.EXC.UI.fragments;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.base.BaseFragment;

import app.data.BranchRepository;
import app.core.common.network.ApiClient;

import com.selbeto.EXC.App.SessionManager;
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

public class BuyCurrencyFragment extends BaseFragment  {

    private SearchableSpinner currencySpinner,exchangeCurrencySpinner;
    private EditText amountInput,noteInput;
    private Button sendButton,getPriceButton;
    private TextView priceText,exchangeAmountText;
    /**
     * Rebuilt from scratch on every send by buildOrderJson and read nowhere else in this class.
     */
    private BuySell request;
    String requestBody;
    /**
     * Price times amount from the latest numeric price reply. It stays 0.0 until such a reply
     * arrives, and it is copied into the order as its exchange amount.
     */
    Double amountTotal =0.0;
    /**
     * Snapshot of priceInputs taken when a price reply parses, and null until then. priceInputs
     * never returns null, so the equality check in send fails until the first price has arrived.
     */
    String pricedInputs;
    public static BuyCurrencyFragment newInstance() {
        return new BuyCurrencyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_request_buying;
    }

    @Override
    protected void findViews(View root) {
        sendButton = root.findViewById(R.id.btnSend);
        getPriceButton = root.findViewById(R.id.btnGetCurrncyPrice);
        amountInput = root.findViewById(R.id.edAmount);
        priceText = root.findViewById(R.id.tvPrice);
        exchangeAmountText = root.findViewById(R.id.tvExchangeAmount);
        currencySpinner = root.findViewById(R.id.spCurrency);
        exchangeCurrencySpinner = root.findViewById(R.id.spExchangeCurrencyName);
        noteInput = root.findViewById(R.id.edNote);
    }

    @Override
    protected void setupListeners(View root) {
        // The repository is opened only long enough to read the currency names for both spinners
        // and is closed right after, so the click listeners never touch it.
        BranchRepository branchRepository = new BranchRepository(getActivity());
        branchRepository.open();
        AppUtils.createCustomDialog(getActivity());
        AppUtils.fillSpinner(getActivity(), currencySpinner, branchRepository.getCurrencyNames());
        AppUtils.fillSpinner(getActivity(), exchangeCurrencySpinner, branchRepository.getCurrencyNames());
        branchRepository.close();
        // The checks run in this order: input validation, then the priced-inputs match, and only
        // then is the order built. So buildOrderJson always sees both spinners selected and a
        // positive amount.
        sendButton.setOnClickListener(v -> {
            if (hasInvalidInput()) return;
            if (!priceInputs().equals(pricedInputs)) {
                Toast.makeText(getActivity(), "قم بعرض السعر أولاً", Toast.LENGTH_LONG).show();
                return;
            }
            requestBody = ApiClient.buildRequest(getActivity(), 0, buildOrderJson(), (SessionManager.isEbsVersion() ? "EBS." : "") + "Android.frmAndroidBuyCurrenciesOrder", "").toString();
            sendRequest();
        });
        getPriceButton.setOnClickListener(v -> {
            if (!hasInvalidInput()) {
                // hasInvalidInput returns true when something is missing, so the request is sent
                // only when it returns false.
                requestBody = ApiClient.createMethodRequest(getActivity(), 4, "", (SessionManager.isEbsVersion()?"EBS.":"")+"Android.frmAndroidBuyCurrenciesOrder", "",new MethodInfo("showBuyPriceCurrency", parseAmount(),currencySpinner.getSelectedItem().toString(),exchangeCurrencySpinner.getSelectedItem().toString(),PreferenceStore.getInstance(getContext()).getInt("BranchId"))).toString();
                sendRequest();
            }
        });
    }

    /**
     * Returns true at the first problem in a fixed order (currency, exchange currency, amount) and
     * shows only that problem's message. A spinner position below zero means nothing is selected.
     * An amount that fails to parse counts as 0, so text such as "abc" is rejected just like an
     * empty field or "0".
     */
    private boolean hasInvalidInput() {
        if (currencySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار العملة", Toast.LENGTH_LONG).show();
            return true;
        } else if (exchangeCurrencySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار العملة Extra", Toast.LENGTH_LONG).show();
            exchangeCurrencySpinner.requestFocus();
            return true;
        } else if (AppUtils.isEmpty(amountInput) || parseAmount() <= 0) {
            amountInput.requestFocus();
            amountInput.setError("الرجاء ادخال المبلغ");
            amountInput.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Parses with a DecimalFormat that uses the default locale's symbols, so the decimal separator
     * follows the device locale. The pattern does not round while parsing: "12.345" gives 12.345.
     * Parsing stops at the first character it cannot use, so "12.5abc" gives 12.5. Any failure,
     * including text with no leading number, yields 0.
     */
    private double parseAmount() {
        double parsedAmount = 0;
        try {
            String text = amountInput.getText().toString();
            DecimalFormat format = new DecimalFormat("0.00");
            parsedAmount = format.parse(text).doubleValue();
        } catch (Exception e) {
        }
        return parsedAmount;
    }

    /** The amount and currencies as typed; a price is good for the order only while they stay as priced. */
    private String priceInputs() {
        return amountInput.getText() + "|" + currencySpinner.getSelectedItem() + "|" + exchangeCurrencySpinner.getSelectedItem();
    }

    /**
     * Builds a new order on each call: ID and RowVersion fixed at 0, an empty purpose, the current
     * moment from new Date(), and user, branch and account names read from PreferenceStore.
     */
    private String buildOrderJson() {
        request = new BuySell();
        request.setID(0);
        request.setAmount(parseAmount());
        request.setNotes(noteInput.getText().toString());
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        request.setTheDate(new Date());
        request.setEnterTime(null);
        request.setUserName(PreferenceStore.getInstance(getActivity()).getString("UserName"));
        request.setBranchName(PreferenceStore.getInstance(getActivity()).getString("BranchName"));
        // amountTotal is the price reply's figure: send runs only while the amount and currencies
        // are still the priced ones.
        request.setExchangeAmount(amountTotal);
        // Send validates first, so both spinners have a selected item here.
        request.setCurrencyName(currencySpinner.getSelectedItem().toString());
        request.setExchangeCurrencyName(exchangeCurrencySpinner.getSelectedItem().toString());
        request.setRowVersion(0);
        request.setPurpose("");
        request.setAccountName(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
        // serializeNulls keeps fields such as the null EnterTime in the JSON as explicit nulls
        // rather than dropping them. Pretty printing only adds whitespace.
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        builder.setPrettyPrinting();
        return builder.create().toJson(request);
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected void onResponseSuccess(String response) {

        Log.d("SR_TEST", "onResponseSuccess: " + response);

        // A null reply shows nothing at all.
        if (response != null) {
            // requests without a method are order submissions, the others are price queries
            if (requestBody.contains("\"Method\":null")) {
                // Any order reply that contains the text "ID" counts as a successful submission.
                // Any other text is shown to the user as received.
                if (response.contains("ID"))
                    AppUtils.showSuccessDialog(getContext(), "تم ارسال الطلب");
                else
                    AppUtils.showInfoDialog(getContext(), response);
            } else if(!requestBody.contains("\"Method\":null")) {
                // strip the JSON wrapping so only the price value is left
                response = response.replace("[","").replace("]","").replace("/","").replace("\\","").replace("\"","").replace("Result","").replace("}","") .replace("{","").replace(":","");
                // The price is multiplied by parseAmount, the amount the query sent. For example,
                // a price of 3.75 and an amount of 100 give 375.0. A reply that is not a number
                // (a refusal) is shown instead.
                try {
                    amountTotal = Double.parseDouble(response) * parseAmount();
                } catch (NumberFormatException e) {
                    AppUtils.showInfoDialog(getContext(), response.trim());
                    return;
                }
                // Recorded only after the price has parsed, so a refused price leaves the previous
                // snapshot and amountTotal in place.
                pricedInputs = priceInputs();
                // Shows the stripped reply text, not the parsed number, while the second line
                // shows the product computed above.
                priceText.setText("السعر: " + response);
                exchangeAmountText.setText("مبلغ القيمة: " + amountTotal);

            } else {
                AppUtils.showInfoDialog(getContext(), response);
            }
        }
    }

    @Override
    protected String getServiceName() {
        // Price queries and orders use the same service name and differ only in their body.
        return "topup";
    }
}
