/*
 * Collects an activation code, posts it with the stored device ID and phone number to the
 * Check_ActivationCode endpoint, and acts on the text reply. The host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces, and all navigation goes through its
 * showFragment method. verifyCode shows the progress dialog, and it stays up until onSuccess or
 * onError dismisses it. activationCode carries the sent code from the request to the reply
 * handler.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.base.ActivationRequest;
import app.common.core.callbacks.ActivationCallbacks;

import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.NetworkUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.Gson;

import data.local.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeFragment extends Fragment implements ActivationCallbacks.Listener {
    /**
     * Holds the code last sent by verifyCode, because onSuccess stores it under "Code" and has no
     * other way to know it.
     */
    String activationCode = "";
    private String enteredCode;
    Dialog progressDialog;
    private TextView phoneText;

    private static EditText codeInput;

    private OnFragmentInteractionListener listener;

    /**
     * The host activity implements this; the int tells it which screen to show, here 1 for phone
     * entry and 3 for data loading.
     */
    public interface OnFragmentInteractionListener {
        void showFragment(Fragment fragment, int screenNumber);
    }

    /**
     * The request body is a JSON object of three string fields, and this fragment is passed as the
     * callback, so the result arrives in onSuccess or onError.
     */
    private void verifyCode(String code) {
        progressDialog.show();
        activationCode = code;
        Map<String, String> params = new HashMap();

        params.put("ActivationCode", code);
        params.put("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
        params.put("PhoneNumber", PreferenceStore.getInstance(getActivity()).getString("PhoneNumber"));
        String jsonParams = new Gson().toJson(params);
        String baseUrl = new ApiConfig(getActivity()).baseUrl + "Check_ActivationCode";
        new ActivationRequest().send(getActivity(), baseUrl, jsonParams, "checkCode", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_second, container, false);
        Button btnCheckCode = (Button) view.findViewById(R.id.btn_check_code);
        codeInput = (EditText) view.findViewById(R.id.ed_code);
        phoneText = ((TextView) view.findViewById(R.id.txteditphone));
        progressDialog = AppUtils.createCustomDialog(getActivity());

        ImageView ivWhatsApp = (ImageView) view.findViewById(R.id.imgWhatsApp);

        ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWhatsAppHelp(getActivity());
            }
        });

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the license-requested flag before going back to the phone login screen,
                // so that screen starts from a fresh request.
                PreferenceStore.getInstance(getActivity()).putBoolean("IsLicenseRequested", false);
                listener.showFragment(new PhoneLoginFragment(), 1);
            }
        });

        btnCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it gets the field error
                // instead of a request.
                enteredCode = codeInput.getText().toString().trim();

                if (!TextUtils.isEmpty(enteredCode)) {
                    // Without a network, only an error dialog is shown; no request is sent and the
                    // progress dialog is not opened.
                    if (NetworkUtils.isNetworkAvailable(getActivity().getBaseContext()))
                        verifyCode(enteredCode);
                    else
                        AppUtils.showErrorDialog(getActivity(), "تحقق من اتصالك بشكل جيد بالانترنت");

                } else {
                    codeInput.setError("قم بإدخال رقم التأكيد أولا");
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached from it.
        listener = null;
    }

    @Override
    public void onSuccess(String response) {
        progressDialog.dismiss();
        // The reply is matched by substring, and "false" is checked first, so a reply containing
        // both words counts as a wrong code. A reply with neither word gets the server-problem
        // dialog.
        if (response.contains("false")) {
            AppUtils.showErrorDialog(getActivity(), "رمز التفعيل المدخل خاطئ");

        } else if (response.contains("true")) {
            try {
                JSONObject obj = new JSONObject(response);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            String authToken = "";
            authToken = authToken.replace("success:", "");
            PreferenceStore.getInstance(getActivity()).putString("AuthToken", authToken);
            PreferenceStore.getInstance(getActivity()).putString("Code", activationCode);
            PreferenceStore.getInstance(getActivity()).putString("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
            // The validated flags are written before switching to screen 3, so the next screen can
            // read them.
            PreferenceStore.getInstance(getActivity()).putBoolean("IsValidated", true);
            PreferenceStore.getInstance(getActivity()).putBoolean("from_code_activation", true);
            listener.showFragment(new DataLoadFragment(), 3);

        } else
            AppUtils.showErrorDialog(getActivity(), "حدث مشكلة اثناء الأتصال بالسرفر الرجاء محاولة لاحقا\u064e");
    }

    @Override
    public void onError(String errorMessage) {
        // The transport error text is not shown; the user always gets the same connection-failure
        // dialog.
        progressDialog.dismiss();
        AppUtils.showErrorDialog(getActivity(), "فشل الاتصال بالمخدم");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener makes attach throw at once, rather than
        // failing later at a showFragment call.
        if (context instanceof OnFragmentInteractionListener)
            listener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
}
