/*
 * Collects a phone number, checks it with the server and, on success, asks the host activity to
 * open the activation-code screen. The host must implement OnFragmentInteractionListener. onAttach
 * stores it, onDetach clears it, and the request callbacks test it so that a reply arriving after
 * detach is dropped. When its view is created, the fragment also opens the local branch store and,
 * if the device is online, refreshes that store from the server in the background. The typed
 * number lives in a static field: the button handler writes it, and checkPhoneNumber and its
 * success callback read it. Results are kept as PreferenceStore flags.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.base.ActivationRequest;
import app.common.core.callbacks.ActivationCallbacks;
import app.data.BranchRepository;
import app.network.DataRequest;

import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.Entities.DataResponse;
import com.selbeto.EXC.Entities.ExchangerData;
import com.selbeto.EXC.UI.activities.RegisterActivity;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.NetworkUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.Gson;

import data.local.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneLoginFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach. Callbacks that can run after detach check it for
     * null before touching the UI.
     */
    private OnFragmentInteractionListener listener;

    private EditText phoneEditText;
    /**
     * Static, so it is shared by every instance of this fragment; each button press overwrites it.
     */
    private static String phoneNumber;
    /**
     * Shown just before the phone check; both request callbacks dismiss it.
     */
    private Dialog progressDialog;
    /**
     * Opened in onCreateView before loadRegions runs, because the response handler writes branches
     * into it.
     */
    private BranchRepository regionStore;



    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    TextView registerTextView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host cannot receive openFragment calls.
        if (context instanceof OnFragmentInteractionListener){
            listener = (OnFragmentInteractionListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_first, container, false);
        Button checkPhoneBtn=root.findViewById(R.id.btn_check_phone);
        phoneEditText=root.findViewById(R.id.ed_phone);
        registerTextView=root.findViewById(R.id.txtregister);
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the IsRegistered flag is already set, an info dialog is shown instead of
                // opening registration.
                if(PreferenceStore.getInstance(getActivity()).getBoolean("IsRegistered")){
                    AppUtils.showInfoDialog(
                            getActivity(),
                            "لقد قمت بالتسجيل من قبل"
                    );
                } else {
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                }
            }
        });
        ImageView imgWhatsApp = root.findViewById(R.id.imgWhatsApp);
        imgWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWhatsAppHelp(getActivity());
            }
        });
        progressDialog= AppUtils.createCustomDialog(getActivity());
        regionStore = new BranchRepository(getActivity());
        regionStore.open();
        // When offline, the refresh is skipped and the branches already stored stay as they were.
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            loadRegions();
        }
        checkPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and gets the field error
                // below.
                phoneNumber =phoneEditText.getText().toString().trim();
                if(!TextUtils.isEmpty(phoneNumber)){
                    if(NetworkUtils.isNetworkAvailable(getActivity())){
                        // Demo number: skips the server check and activates directly
                        if(phoneNumber.trim().equals("9670000000")){
                            // Writes the IsLicenseRequested and PhoneNumber flags that the server
                            // path writes, plus DeviceID, IsValidated and from_code_activation,
                            // then goes straight to DataLoadFragment with no request.
                            PreferenceStore.getInstance(getActivity()).putBoolean("IsLicenseRequested",true);
                            PreferenceStore.getInstance(getActivity()).putString("PhoneNumber",PhoneLoginFragment.phoneNumber);
                            PreferenceStore.getInstance(getActivity()).putString("DeviceID","00000000-0000-0000-0000-000000000000");
                            PreferenceStore.getInstance(getActivity()).putBoolean("IsValidated",true);
                            PreferenceStore.getInstance(getActivity()).putBoolean("from_code_activation",true);
                            listener.openFragment(new DataLoadFragment(),3);
                        }else {
                            // Shown before the asynchronous check starts; the callbacks dismiss
                            // it.
                            progressDialog.show();
                            checkPhoneNumber();
                        }
                    }else {
                        AppUtils.showErrorDialog(
                                getActivity(),
                                "تحقق من اتصالك بشكل جيد بالانترنت"
                        );
                    }
                }else {
                    phoneEditText.setError("قم بإدخال رقم الهاتف أولا");
                }
            }
        });
        return root;
    }

    private void loadRegions() {
        try {
            String url = new ApiConfig(getActivity()).baseUrl + "GetCustomDataList/12";


            DataRequest<DataResponse> gsonRegionReq = new DataRequest<>(
                    Request.Method.GET,
                    url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            List<ExchangerData> list = null;
                            // A null response or a null list leaves the stored branches untouched.
                            // Only a non-null list clears the store and refills it, storing each
                            // entry with its id, its name and 0L.
                            if (response != null) {
                                list = response.getDataList();
                                if (list != null) {
                                    // Clearing first means branches missing from the new list do
                                    // not remain in the store.
                                    regionStore.clearBranches();
                                    for (ExchangerData region : list)
                                        regionStore.addBranch(region.getId(), region.getName(), 0L);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are ignored, so the previously stored branches remain in use.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            gsonRegionReq.setRetryPolicy(AppController.getRetryPolicy());
            // Caching is off, so each load asks the server for the current list.
            gsonRegionReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(gsonRegionReq,"regions");
        }catch (Exception ignored){}
    }



    private void checkPhoneNumber(){
        ApiConfig.context=getActivity();
        Map<String,Object>params=new HashMap<>();
        // The body is a JSON object with two keys, for example {"PhoneNumber":"…","DeviceID":"…"},
        // built with Gson.
        params.put("PhoneNumber",phoneNumber);
        params.put("DeviceID",
                PreferenceStore.getInstance(getActivity()).getString("DeviceID")
        );
        String requestBody=new Gson().toJson(params);
        String url=new ApiConfig(getActivity()).baseUrl+"Check_Phone_Number";

        new ActivationRequest().send(
                getActivity(),
                url,
                requestBody,
                "checkPN",
                new ActivationCallbacks.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        // The screen is gone (e.g. rotated): the reply is dropped; the new screen checks again.
                        if (listener == null) return;
                        progressDialog.dismiss();
                        // This is a substring test: any reply that contains "true" anywhere counts
                        // as success, whether it is a bare true or a JSON field such as "ok":true.
                        if(response.contains("true")){
                            AppUtils.showToast(getActivity(),"تم التاكد من الرقم بنجاح , الرجاء قم بادخال رمز التفعيل");
                            // Both flags are saved before switching screens, so the next screen
                            // can read the number.
                            PreferenceStore.getInstance(getActivity()).putBoolean("IsLicenseRequested",true);
                            PreferenceStore.getInstance(getActivity()).putString("PhoneNumber",PhoneLoginFragment.phoneNumber);
                            listener.openFragment(new ActivationCodeFragment(),2);
                        }else {
                            AppUtils.showErrorDialog(
                                    getActivity(),
                                    "هذا الرقم غير مسجل لدى الصراف"
                            );
                            // A rejected number clears IsLicenseRequested, so a flag left by an
                            // earlier success does not persist.
                            PreferenceStore.getInstance(getActivity()).putBoolean("IsLicenseRequested",false);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (listener == null) return;
                        // The error path only dismisses the dialog and shows a toast; no
                        // preference flags change.
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "لا يوجد اتصال بالمخدم ", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }


    /**
     * Implemented by the host activity. It receives the fragment to show and an int tag; this file
     * passes 2 for the activation-code screen and 3 for the data-load screen.
     */
    public interface OnFragmentInteractionListener {
        void openFragment(Fragment fragment,int tag);
    }
}
