/*
 * Last registration step: it collects a username and a password typed twice, checks them, and
 * sends the account data to the server. The field map comes in through the constructor, already
 * filled by earlier steps. The upload click adds UserName and the Aes256-encrypted password to it
 * and passes it to registerAccount, which posts it as JSON through ActivationRequest while a
 * progress dialog is shown. A reply containing true stores IsRegistered as true and shows a
 * success dialog whose button closes the host activity; any other reply is shown in an error
 * dialog.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.core.callbacks.ActivationCallbacks;

import app.dialog.FancyDialogBuilder;
import app.dialog.OnDialogConfirmListener;
import app.ui.base.ActivationRequest;

import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.Gson;

import data.local.prefs.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RegisterThirdFragment extends Fragment {
    /**
     * Supplied by the second constructor. The click handler writes into this same map, so the
     * caller's map gains UserName and UserPassword.
     */
    HashMap<String, String> userData;

    EditText usernameField, passwordField, repasswordField;
    Button uploadButton;

    public RegisterThirdFragment() {
        // Required empty public constructor
    }

    public RegisterThirdFragment(HashMap<String, String> userData) {
        this.userData = userData;
    }


    /**
     * Gson turns every map entry into one flat JSON object, for example
     * {"UserName":"user1","UserPassword":"..."} plus the earlier steps' fields, and the result is
     * posted to the OpenAccountRequest endpoint. Both callbacks dismiss the progress dialog before
     * showing anything else.
     */
    private void registerAccount(final HashMap<String, String> params) {

        final Dialog progressDialog = AppUtils.createCustomDialog(getActivity());
        progressDialog.show();

        Gson gson = new Gson();

        String body = gson.toJson(params);

        String url = new ApiConfig(getActivity()).baseUrl + "OpenAccountRequest";

        Log.d("SR_TEST", "url: " + url);

        new ActivationRequest().send(getActivity(), url, body, "checkPN", new ActivationCallbacks.Listener() {
            @Override
            public void onSuccess(String response) {
                Log.d("SR_TEST", "onSuccess: " + response);
                progressDialog.dismiss();
                // The match is case-insensitive and can be anywhere in the reply, so True, or a
                // JSON field holding true, both count as success. Any other text is shown in the
                // error dialog as received.
                if (response.toLowerCase().contains("true")) {
                    PreferenceStore.getInstance(getContext()).putBoolean("IsRegistered", true);
                    FancyDialogBuilder builder = new FancyDialogBuilder(getActivity());
                    builder.setTitle("نجاح");
                    builder.setMessage("تمت عملية التسجيل بنجاح");
                    builder.setBackgroundColor(R.color.dialogSuccessBackgroundColor);
                    builder.setIcon(R.drawable.ic_success, R.color.white);
                    builder.setPositiveButtonBackground(R.color.dialogSuccessBackgroundColor);
                    builder.setPositiveButtonText("حسنا");
                    builder.setCancelable(true);
                    builder.setOnPositiveClickListener(new OnDialogConfirmListener() {
                        @Override public void onConfirm() {
                            // Confirming closes the whole host activity, not just this fragment.
                            getActivity().finish();
                        }
                    });
                    builder.show();
                } else {
                    AppUtils.showErrorDialog(getActivity(), response);
                }
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, which is flagged on the field or
     * shown in a toast, and the method returns true. Length counts the characters of the raw text:
     * abc12 (5) fails and abc123 (6) passes. An empty second field fails the match check, because
     * the first field is non-empty by then.
     */
    private boolean hasInvalidInput() {
        if (AppUtils.isEmpty(usernameField)) {
            usernameField.requestFocus();
            usernameField.setError("الرجاء ادخال اسم المستخدم");
            usernameField.requestFocus();
            return true;
        }
        if (AppUtils.isEmpty(passwordField)) {
            passwordField.requestFocus();
            passwordField.setError("الرجاء ادخال كلمة السر");
            passwordField.requestFocus();
            return true;
        }

        if (passwordField.getText().toString().length() < 6) {
            AppUtils.showToast(getActivity(), "يجب أن يكون طول كلمة السر أكبر من 6 ");
            return true;
        }

        if(!passwordField.getText().toString().equals(repasswordField.getText().toString())) {
            AppUtils.showToast(getActivity(), "كلمتا المرور غير متطابقتين");
            return true;
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This only checks the host's type: a host that does not implement
        // OnFragmentInteractionListener gets a RuntimeException at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_third, container, false);

        usernameField = view.findViewById(R.id.et_username);
        passwordField = view.findViewById(R.id.et_password);
        repasswordField = view.findViewById(R.id.et_repassword);


        uploadButton = view.findViewById(R.id.upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The map is sent only after validation passes. The password goes into the map in
                // encrypted form, not as typed.
                if(!hasInvalidInput()) {
                    userData.put("UserName", usernameField.getText().toString());
                    try {
                        userData.put("UserPassword", Aes256.encrypt(passwordField.getText().toString()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    }
                    registerAccount(userData);
                }
            }
        });


        return view;
    }
}
