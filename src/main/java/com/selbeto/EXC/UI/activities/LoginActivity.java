/*
 * Makes sure a random DeviceID exists in PreferenceStore, then picks the first screen from two
 * stored flags. Without IsValidated, the activation flow runs in the container and resumes at the
 * activation-code step if IsLicenseRequested is set; otherwise the login form shows. The flow's
 * fragments move between steps through openFragment and showFragment, and reveal the form through
 * onDataLoaded. login() encrypts the password and posts a JSON body to the Login endpoint. On a
 * true Result it stores the user's profile values and the session, then opens MainActivity and
 * closes itself.
 */
package com.selbeto.EXC.UI.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.common.core.callbacks.ActivationCallbacks;
import app.ui.base.ActivationRequest;

import com.google.gson.Gson;
import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.UI.fragments.ActivationCodeFragment;
import com.selbeto.EXC.UI.fragments.DataLoadFragment;
import com.selbeto.EXC.UI.fragments.PhoneLoginFragment;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;

import data.local.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Until the device is activated it hosts the activation flow (phone check, activation
 * code, data load); after that it shows the user name and password form and opens the home menu.
 */
public class LoginActivity extends AppCompatActivity implements PhoneLoginFragment.OnFragmentInteractionListener,
        ActivationCodeFragment.OnFragmentInteractionListener, DataLoadFragment.OnDataLoadListener {
    private View loginForm;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        PreferenceStore store = PreferenceStore.getInstance(this);
        // The ID is generated once and reused afterwards, so every later login sends the same
        // DeviceID.
        if (store.getString("DeviceID") == null) {
            store.putString("DeviceID", UUID.randomUUID().toString());
        }
        loginForm = findViewById(R.id.login_form);
        userNameEdit = findViewById(R.id.ed_username);
        passwordEdit = findViewById(R.id.ed_password);
        progressDialog = AppUtils.createCustomDialog(this);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        // On recreation the FragmentManager restores the fragment that was shown, so adding one
        // here would replace it with a fresh copy.
        if (savedInstanceState != null) {
            return;
        }
        if (!store.getBoolean("IsValidated", false)) {
            openFragment(store.getBoolean("IsLicenseRequested", false)
                    ? new ActivationCodeFragment() : new PhoneLoginFragment(), 1);
        } else {
            showLoginForm();
        }
    }

    @Override
    public void openFragment(Fragment fragment, int tag) {
        // The form is hidden whenever a step fragment is shown, so only one of the two is visible
        // at a time.
        loginForm.setVisibility(View.GONE);
        // The integer becomes the fragment's string tag, and replace removes whatever fragment was
        // in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, String.valueOf(tag)).commit();
    }

    @Override
    public void showFragment(Fragment fragment, int screenNumber) {
        openFragment(fragment, screenNumber);
    }

    @Override
    public void onDataLoaded() {
        showLoginForm();
    }

    private void showLoginForm() {
        // The current step is hidden, not removed, so it stays in the FragmentManager behind the
        // form.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().hide(current).commit();
        }
        loginForm.setVisibility(View.VISIBLE);
    }

    private void login() {
        String userName = userNameEdit.getText().toString().trim();
        // Unlike the user name, the password is not trimmed, so leading and trailing spaces count
        // as part of it.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            userNameEdit.setError("قم بإدخال اسم المستخدم");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError("قم بإدخال كلمة المرور");
            return;
        }
        final PreferenceStore store = PreferenceStore.getInstance(this);
        final String encryptedPassword;
        // Any encryption failure stops the login before a request is sent and shows the
        // exception's message.
        try {
            encryptedPassword = Aes256.encrypt(password);
        } catch (Exception e) {
            AppUtils.showErrorDialog(this, e.getMessage());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("UserName", userName);
        params.put("Password", encryptedPassword);
        // DeviceID comes from onCreate, and PhoneNumber is whatever the activation flow stored. If
        // getString returns null for it, Gson's default settings drop that key from the JSON.
        params.put("DeviceID", store.getString("DeviceID"));
        params.put("PhoneNumber", store.getString("PhoneNumber"));
        // The dialog is dismissed in both callbacks, including when the reply fails to parse.
        progressDialog.show();
        new ActivationRequest().send(this, new ApiConfig(this).baseUrl + "Login", new Gson().toJson(params), "login",
                new ActivationCallbacks.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject reply = new JSONObject(response);
                            // optBoolean gives false when Result is missing or cannot be read as a
                            // boolean, so such a reply counts as a failed login.
                            if (!reply.optBoolean("Result")) {
                                AppUtils.showErrorDialog(LoginActivity.this, reply.optString("Message", "اسم المستخدم أو كلمة المرور غير صحيحة"));
                                return;
                            }
                            for (String key : new String[]{"UserID", "UserName", "FullName", "AccountName", "AccountNumber", "BranchName", "SourceName"}) {
                                // getString and getInt throw JSONException if any of these keys is
                                // missing, and control jumps to the catch. Values stored before
                                // the failing key stay written.
                                store.putString(key, reply.getString(key));
                            }
                            store.putInt("BranchId", reply.getInt("BranchId"));
                            store.putBoolean("IsVersionEncrypted", reply.getBoolean("IsVersionEncrypted"));
                            // The encrypted form of the password is stored, not the typed text.
                            store.putString("Password", encryptedPassword);
                            SessionManager.getInstance().setSession(reply.getString("SessionID"), reply.getString("AccessToken"));
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // finish() takes the login screen off the back stack, so Back from the
                            // menu does not return here.
                            finish();
                        } catch (JSONException e) {
                            AppUtils.showErrorDialog(LoginActivity.this, "حدث مشكلة اثناء الأتصال بالسرفر الرجاء محاولة لاحقا");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        progressDialog.dismiss();
                        // The callback's message is not shown; every transport failure shows the
                        // same fixed text.
                        AppUtils.showErrorDialog(LoginActivity.this, "فشل الاتصال بالمخدم");
                    }
                });
    }
}
