package com.selbeto.EXC.Api;

import android.content.Context;
import android.text.TextUtils;

import com.selbeto.EXC.bin_yazid.R;

import data.local.prefs.PreferenceStore;

/**
 * Server address: the "ServerUrl" preference when set, else R.string.base_url. Paths are
 * appended to baseUrl; the request envelopes are posted to baseUrl itself.
 */
public class ApiConfig {
    public static Context context;

    public String baseUrl;

    public ApiConfig(Context context) {
        String url = PreferenceStore.getInstance(context).getString("ServerUrl");
        // TextUtils.isEmpty covers both null and empty, so either one falls back to the built-in
        // address.
        baseUrl = TextUtils.isEmpty(url) ? context.getString(R.string.base_url) : url;
    }
}
