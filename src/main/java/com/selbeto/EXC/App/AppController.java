package com.selbeto.EXC.App;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

/**
 * Application singleton: holds the one Volley queue, the shared retry policy and the settings
 * preferences.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();

    private static AppController instance;
    private static RetryPolicy retryPolicy;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null before the Application's onCreate has run.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * No retries: a repeated POST could submit the same transfer twice.
     */
    public static synchronized RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // A 30 s timeout and 0 retries; with no retry, the backoff multiplier never applies.
            retryPolicy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
        return retryPolicy;
    }

    /**
     * The settings written by PreferencesFragment.
     */
    public static SharedPreferences getSharedPreferencesForSettings() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Requests without a tag all share TAG, so cancelPendingRequests(TAG) cancels every one of
        // them.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        if (requestQueue == null) {
            // Created lazily on the first request, using the application context so that no
            // activity is held.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * Volley delivers no reply for a cancelled request.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void trackEvent(String event) {
        Log.d(TAG, "event: " + event);
    }
}
