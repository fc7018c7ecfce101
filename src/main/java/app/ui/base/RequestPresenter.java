/*
 * Posts a body to the configured server address plus an endpoint and reports to the attached
 * DataView: showLoading before sending, then hideLoading followed by either onResponse or
 * showError. attach must be called before request, because the first showLoading and both
 * callbacks read the view field. The callbacks read that field when the reply arrives, so
 * attaching another view redirects replies still pending.
 */
package app.ui.base;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;

import app.common.core.network.JsonPostRequest;

/**
 * Posts a request body to the server and reports progress and the reply to the attached view.
 */
public class RequestPresenter {
    private final Context context;
    private DataView view;

    public RequestPresenter(Context context) {
        this.context = context;
    }

    public void attach(DataView view) {
        this.view = view;
    }

    /**
     * An empty endpoint posts to the base URL itself, where the request envelopes go.
     */
    public void request(String endpoint, String body, String tag) {
        // The address is read again for each request, so a changed server preference applies from
        // the next call.
        String url = new ApiConfig(context).baseUrl + endpoint;
        view.showLoading();
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, body,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loading indicator is hidden before the view handles the reply.
                        view.hideLoading();
                        view.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        view.hideLoading();
                        view.showError(error.getMessage() != null ? error.getMessage() : "فشل الاتصال بالمخدم");
                    }
                });
        request.setRetryPolicy(AppController.getRetryPolicy());
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, tag);
    }
}
