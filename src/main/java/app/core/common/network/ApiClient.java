package app.core.common.network;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Entities.MethodInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import data.local.prefs.PreferenceStore;

/**
 * Builds the request envelope that RequestPresenter posts to the server: the record or method
 * call, the form it belongs to, and the session, device and token. Nulls are kept, so a data
 * request carries "Method":null.
 */
public class ApiClient {

    /**
     * what 0 adds the record given as json to formName.
     */
    public static String buildRequest(Context context, int what, String json, String formName, String extra) {
        return createMethodRequest(context, what, json, formName, extra, null);
    }

    /**
     * what 4 calls method on formName; json is then empty.
     */
    public static String createMethodRequest(Context context, int what, String json, String formName, String extra,
                                             MethodInfo method) {
        SessionManager session = SessionManager.getInstance();
        // LinkedHashMap keeps insertion order, so the JSON fields always appear in the order
        // written below.
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("What", what);
        envelope.put("Data", json);
        envelope.put("FormName", formName);
        envelope.put("Extra", extra);
        envelope.put("Method", method);
        envelope.put("SessionID", session.getSessionId());
        envelope.put("DeviceID", PreferenceStore.getInstance(context).getString("DeviceID"));
        envelope.put("AccessToken", session.getAccessToken());
        // serializeNulls keeps null values as keys, so every field is present even before login,
        // when SessionID and AccessToken are null.
        return new GsonBuilder().serializeNulls().create().toJson(envelope);
    }
}
