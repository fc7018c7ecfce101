package com.selbeto.EXC.UI.fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.base.ActivationRequest;
import app.ui.base.BaseFragment;
import app.common.core.network.RequestHandler;

import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Entities.User;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.Gson;

import util.prefs.store.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a transfer-number request straight to the API through ActivationRequest, outside the
 * base-class request flow.
 */
public class TransferRequestFragment extends BaseFragment {

    private Button          sendButton;
    private EditText        transferNumberField, noteField;
    private Dialog progressDialog;





    public TransferRequestFragment() {

    }


    public static TransferRequestFragment newInstance() {
        return new TransferRequestFragment();
    }


    /**
     * The progress dialog stays up until either callback dismisses it.
     */
    private void submitTransferRequest() {
        progressDialog.show();

        // ApiConfig reads this static context, so it is set before the URL is built.
        ApiConfig.context = w().getBaseContext();
        User session = SessionManager.getCurrentUser();
        Log.i("volley", "validatePhoneNumber");

        Map<String, String> params = new HashMap<>();
        params.put("PhoneNumber", PreferenceStore.getInstance(w()).getString("PhoneNumber"));
        params.put("DeviceID", PreferenceStore.getInstance(w()).getString("DeviceID"));
        params.put("UserID", PreferenceStore.getInstance(w()).getString("UserID"));
        params.put("TransferNumber", transferNumberField.getText().toString());
        // A current user session is required here; a null session throws before any request is
        // sent.
        params.put("SessionID", "" + session.getSessionId());
        params.put("Notes", noteField.getText().toString());



        Gson gson = new Gson();

        String json = gson.toJson(params);

        String url = new ApiConfig(w()).baseUrl + "AddTransferRequest";
        Log.d("Test_SR", "sendAgentInfo: url" + url);

        final ActivationRequest activationRequest = new ActivationRequest();

        activationRequest.post(w(), url, json, "checkPN", new RequestHandler.ResponseCallback() {

            @Override
            public void onSuccess(String response) {

                progressDialog.dismiss();


                // Any reply containing the substring "true" counts as success. Everything else is
                // shown as an error text.
                if (response.contains("true")) {
                    AppUtils.showSuccessDialog(w(), "نجاح");

                } else {
                    AppUtils.showErrorDialog(w() , response);
                }

            }

            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                Toast.makeText(D(), errorMessage, Toast.LENGTH_SHORT).show();

            }

        });
    }



    @Override
    protected void setupListeners(View mainView) {
        progressDialog = AppUtils.createCustomDialog(w());

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts transfer numbers of 4 to 12 characters.
                if (transferNumberField.getText().length() > 3 && transferNumberField.getText().length() <= 12) {

                    submitTransferRequest();

                } else {
                    AppUtils.showInfoDialog(w(), "رقم الحوالة غير صحيح");
                }

            }
        });
    }

    @Override
    protected void findViews(View mainView) {
        sendButton = (Button) mainView.findViewById(R.id.btnSend);
        transferNumberField = (EditText) mainView.findViewById(R.id.edTrnsferNumber);
        noteField = (EditText) mainView.findViewById(R.id.edNote);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_request_transfer;
    }


    /**
     * Returns null because this screen posts through ActivationRequest in submitTransferRequest
     * instead.
     */
    @Override
    protected String getResponse() {
        return null;
    }

    @Override
    protected void onResponseSuccess(String s) {

    }

    @Override
    protected String getServiceName() {
        return "topup";
    }

}
