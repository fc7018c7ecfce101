/*
 * Volley request that sends a string body as UTF-8 JSON and delivers the raw reply body as text,
 * without parsing it. Volley calls getBody and getBodyContentType while sending,
 * parseNetworkResponse on its worker thread, and then deliverResponse with the decoded string.
 */
package app.common.core.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON body and delivers the reply body as a UTF-8 string.
 */
public class JsonPostRequest extends Request<String> {
    private final String jsonBody;
    private final Response.Listener<String> listener;

    public JsonPostRequest(int method, String url, String jsonBody, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.jsonBody = jsonBody;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body returns null, meaning no body bytes; any other body is encoded as UTF-8.
        return jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoding does not reject malformed UTF-8, because such bytes become replacement
        // characters. The cache entry is built from the reply headers.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
