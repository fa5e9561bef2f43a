/*
 * Volley GET request that decodes the response body as text, parses it with Gson into an instance
 * of the given class, and hands the result to the listener. parseNetworkResponse runs on a Volley
 * worker thread, and deliverResponse then passes the parsed object to the listener on the delivery
 * thread. When decrypt is set, the body first goes through AppComponent.decrypt, is decoded in the
 * response charset and is cut to the length given by the message-length header.
 */
package com.apps.managers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.apps.crypto.AppComponent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    private boolean decrypt = false;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, boolean decrypt) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.decrypt = decrypt;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With null headers, Volley's default headers are used instead.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = null;
            if (decrypt) {
                byte[] byteArrayResponse = AppComponent.decrypt(response.data);
                String paddDecodedJson = new String(byteArrayResponse, HttpHeaderParser.parseCharset(response.headers));
                // When decrypting, a missing or non-numeric message-length header throws
                // NumberFormatException, which neither catch below handles; the length must not
                // exceed the decoded text.
                int messageLength = Integer.parseInt(response.headers.get("message-length"));
                json = paddDecodedJson.substring(0, messageLength);
            } else {
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }
            // Cache entries come from the response headers, so Volley caches according to what the
            // server sent.
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Charset and JSON syntax failures both become a ParseError, which Volley hands to the
            // error listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
