/*
 * Sends one POST through the shared Volley queue and passes the outcome to an
 * ActivationCallbacks.Listener. On success the listener gets the reply text; otherwise it gets the
 * error's message, or a fixed text when the error has none.
 */
package app.ui.base;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selbeto.EXC.App.AppController;

import app.common.core.callbacks.ActivationCallbacks;
import app.common.core.network.JsonPostRequest;

/**
 * Posts a JSON body to a REST path and hands the plain-text reply to the listener.
 */
public class ActivationRequest {

    public void send(Context context, String url, String jsonBody, String tag,
                     final ActivationCallbacks.Listener listener) {
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A VolleyError may carry no message, for example on a timeout, so a fixed
                        // text is passed instead and onError never receives null.
                        listener.onError(error.getMessage() != null ? error.getMessage() : "فشل الاتصال بالمخدم");
                    }
                });
        // Uses the app-wide policy of no retries with a 30-second timeout. Caching is off, so
        // every call reaches the server.
        request.setRetryPolicy(AppController.getRetryPolicy());
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, tag);
    }
}
