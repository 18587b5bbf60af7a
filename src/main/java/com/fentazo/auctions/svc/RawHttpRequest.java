/*
 * Wraps a single OkHttp call behind a builder-style API. The chained setters fill a
 * Request.Builder plus the method, content type and body, and nothing goes out until code() or
 * stream() is called. The first of those executes the call synchronously and keeps the Response,
 * so later calls reuse it rather than resending.
 */
package com.fentazo.auctions.svc;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A plain HTTP request to an absolute URL: set it up with the chained calls, then code() sends it
 * and stream() reads its body (the body of an error status too: the server sends errors as JSON envelopes).
 */
public class RawHttpRequest {

    private final OkHttpClient mClient;
    private final Request.Builder mBuilder;
    private String mMethod = "GET";
    private MediaType mContentType;
    private String mBody;
    /**
     * Set by the first code() call. Changing the setters afterwards has no effect on what was
     * sent.
     */
    private Response mResponse;

    public RawHttpRequest(OkHttpClient client, String url) {
        mClient = client;
        mBuilder = new Request.Builder().url(url);
    }

    public RawHttpRequest get() {
        mMethod = "GET";
        return this;
    }

    public RawHttpRequest post() {
        mMethod = "POST";
        return this;
    }

    public RawHttpRequest delete() {
        mMethod = "DELETE";
        return this;
    }

    public RawHttpRequest acceptsJson() {
        mBuilder.header("Accept", "application/json");
        return this;
    }

    /**
     * A null token adds no header and leaves any earlier Authorization header in place.
     */
    public RawHttpRequest bearerToken(String token) {
        if (token != null) {
            mBuilder.header("Authorization", "Bearer " + token);
        }
        return this;
    }

    public RawHttpRequest basicAuth(String user, String password) {
        // Request.Builder.header replaces an existing value, so whichever of basicAuth or
        // bearerToken is called last sets Authorization.
        mBuilder.header("Authorization", Credentials.basic(user, password));
        return this;
    }

    public RawHttpRequest contentType(String type, String charset) {
        // For example, "application/json" and "utf-8" give "application/json; charset=utf-8".
        mContentType = MediaType.parse(type + "; charset=" + charset);
        return this;
    }

    public RawHttpRequest send(String body) {
        mBody = body;
        return this;
    }

    public int code() throws IOException {
        if (mResponse == null) {
            RequestBody body = null;
            if (!"GET".equals(mMethod)) {
                // Every method except GET gets a body. With no send(), an empty string is sent,
                // for example for a DELETE.
                body = RequestBody.create(mContentType, mBody != null ? mBody : "");
            }
            mResponse = mClient.newCall(mBuilder.method(mMethod, body).build()).execute();
        }
        return mResponse.code();
    }

    public InputStream stream() throws IOException {
        // Sends the request first if code() has not run yet.
        code();
        return mResponse.body().byteStream();
    }
}
