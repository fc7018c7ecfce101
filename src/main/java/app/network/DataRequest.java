/*
 * Generic Volley request that posts an optional JSON string body and uses Gson to turn the UTF-8
 * reply into an instance of clazz, which it then passes to the listener. Parsing runs in
 * parseNetworkResponse, so malformed JSON goes to the error listener instead of the success
 * listener. Volley calls deliverResponse only after a successful parse.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

/**
 * Fetches JSON and delivers it parsed by Gson into an object of the given class. The body, when
 * not null, is sent as JSON.
 */
public class DataRequest<T> extends Request<T> {
    private final String body;
    /**
     * Target type for Gson, which maps the reply's JSON fields onto this class's fields by name.
     */
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public DataRequest(int method, String url, String body, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            // A new Gson is made for each reply. An empty body makes fromJson return null, and
            // that null is delivered to the listener as the result.
            return Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // A syntax error becomes a ParseError that goes to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
