/*
 * Turns a JSON array reply into transfer request objects, one per element. Numbers are read with
 * optLong and optInt, so a missing number becomes 0, and text fields go through getText.
 */
package com.selbeto.EXC.Utilities;

import android.util.Log;

import com.selbeto.EXC.Entities.TrnsferRequset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TransferParser {

    /**
     * Reads a JSON array of {TransferNumber, EnterTime, Notes, State, Reason}. On a parse error it
     * returns the requests read so far; a JSON null text becomes "".
     */
    public static List<TrnsferRequset> parseTransfers(String json) {
        List<TrnsferRequset> requests = new ArrayList<>();
        try {
            // Text that is not a JSON array, such as a plain message, throws here, and the method
            // returns an empty list.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                TrnsferRequset request = new TrnsferRequset();
                request.setTransferNumber(item.optLong("TransferNumber"));
                request.setEnterTime(getText(item, "EnterTime"));
                request.setNotes(getText(item, "Notes"));
                request.setState(item.optInt("State"));
                request.setReason(getText(item, "Reason"));
                requests.add(request);
            }
        } catch (JSONException e) {
            Log.i("TransferParser", "parseTransfers: " + e.getMessage());
        }
        return requests;
    }

    private static String getText(JSONObject item, String key) {
        // isNull is true both for an absent key and for a JSON null, and optString would give the
        // text null for the latter; both become an empty string.
        return item.isNull(key) ? "" : item.optString(key);
    }
}
