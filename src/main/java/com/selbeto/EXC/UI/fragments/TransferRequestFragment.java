/*
 * Sends a transfer request by posting a JSON object to the AddTransferRequest endpoint through
 * ActivationRequest, not through the base class's request path. That is why getRequestBody returns
 * null and onResponseSuccess does nothing. The send button first checks the transfer number's
 * length. The request is built from the stored phone, device and user ids, the session id and the
 * two text fields. A progress dialog is shown before sending and dismissed in both the success and
 * the error callback.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.base.ActivationRequest;
import app.ui.base.BaseFragment;
import app.common.core.callbacks.ActivationCallbacks;

import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.Gson;

import data.local.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class TransferRequestFragment extends BaseFragment {

    private Button          sendButton;
    private EditText        transferNumberField, noteField;
    /**
     * Created in setupListeners, so it exists before the send button can call
     * submitTransferRequest.
     */
    private Dialog progressDialog;





    public TransferRequestFragment() {

    }


    public static TransferRequestFragment newInstance() {
        return new TransferRequestFragment();
    }


    private void submitTransferRequest() {
        progressDialog.show();

        // ApiConfig reads this static context, so it is set before the URL is built below.
        ApiConfig.context = getActivity().getBaseContext();
        SessionManager session = SessionManager.getInstance();
        Log.i("volley", "validatePhoneNumber");

        Map<String, String> params = new HashMap<>();
        params.put("PhoneNumber", PreferenceStore.getInstance(getActivity()).getString("PhoneNumber"));
        params.put("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
        params.put("UserID", PreferenceStore.getInstance(getActivity()).getString("UserID"));
        params.put("TransferNumber", transferNumberField.getText().toString());
        // The session of the logged-in user is sent with the request.
        params.put("SessionID", "" + session.getSessionId());
        params.put("Notes", noteField.getText().toString());



        Gson gson = new Gson();

        // Gson turns the map into a flat JSON object of string values.
        String json = gson.toJson(params);

        String url = new ApiConfig(getActivity()).baseUrl + "AddTransferRequest";
        Log.d("Test_SR", "sendAgentInfo: url" + url);

        final ActivationRequest activationRequest = new ActivationRequest();

        activationRequest.send(getActivity(), url, json, "checkPN", new ActivationCallbacks.Listener() {

            @Override
            public void onSuccess(String response) {

                progressDialog.dismiss();


                // Any reply containing "true" anywhere counts as success. Any other reply is shown
                // as the error message.
                if (response.contains("true")) {
                    AppUtils.showSuccessDialog(getActivity(), "نجاح");

                } else {
                    AppUtils.showErrorDialog(getActivity() , response);
                }

            }

            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }

        });
    }



    @Override
    protected void setupListeners(View mainView) {
        progressDialog = AppUtils.createCustomDialog(getActivity());

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts only 4 to 12 characters. For example, "123" is rejected, while "1234"
                // and a 12-character number are sent.
                if (transferNumberField.getText().length() > 3 && transferNumberField.getText().length() <= 12) {

                    submitTransferRequest();

                } else {
                    AppUtils.showInfoDialog(getActivity(), "رقم الحوالة غير صحيح");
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


    @Override
    protected String getRequestBody() {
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
