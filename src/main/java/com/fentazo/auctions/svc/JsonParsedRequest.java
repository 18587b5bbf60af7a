/*
 * Builds Volley requests whose success bodies are turned into instances of a caller-given class by
 * a JsonParser, and whose error bodies become typed Volley errors. Each constructor fills a shared
 * header map, and initClientHeaders adds User-Agent, Accept and Basic Authorization to it.
 * setAuthToken can then replace that Authorization with a Bearer token. A POST sends either form
 * params or a JSON-serialised object, and getBody and getBodyContentType agree on which. Error
 * bodies are tried first as a generic server envelope, then as an OAuth reply.
 */
package com.fentazo.auctions.svc;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fentazo.auctions.svc.err.UserAuthError;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.ApiVolleyError;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class JsonParsedRequest<T> extends Request<T> {

    private static final String TAG = JsonParsedRequest.class.getSimpleName();

    private static final String CHARSET = "UTF-8";

    /**
     * Target type handed to the parser in parseNetworkResponse, so T and this class must match.
     */
    private Class<T> mClazz;
    private Map<String, String> mHeaders;
    /**
     * Set only by the form-POST constructor and read by getParams, which Volley uses for the
     * default body.
     */
    private Map<String, String> mPOSTParams;
    /**
     * Set only by the object-POST constructor; when non-null it overrides the form body and the
     * content type.
     */
    private Object mBodyJSONObject;
    private Response.Listener<T> mListener;
    private JsonParser mJsonParser;

    public JsonParsedRequest(String url, Class<T> clazz,
                             Map<String, String> requestHeaders, Response.Listener<T> listener, Response.ErrorListener errorListener, JsonParser jsonParser) {
        this(Method.GET, url, clazz, requestHeaders, listener, errorListener, jsonParser);
    }

    /**
     * Neither a body object nor form params are set, so a POST or PUT made here sends whatever
     * Volley's default body yields from no params.
     */
    public JsonParsedRequest(int method, String url, Class<T> clazz,
                             Map<String, String> requestHeaders, Response.Listener<T> listener, Response.ErrorListener errorListener, JsonParser jsonParser) {
        super(method, url, errorListener);
        this.mClazz = clazz;
        this.mHeaders = requestHeaders;
        this.mListener = listener;
        this.mJsonParser = jsonParser;

        // A null caller map is swapped for a new one so initClientHeaders and setAuthToken can
        // always put into mHeaders.
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }

        initClientHeaders();
    }

    public JsonParsedRequest(String url, Class<T> clazz,
                             Map<String, String> requestHeaders, Map<String, String> postParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mClazz = clazz;
        this.mHeaders = requestHeaders;
        this.mListener = listener;
        // POST constructors always use the shared parser instance rather than taking one as an
        // argument.
        this.mJsonParser = JsonParser.getInstance();
        this.mPOSTParams = postParams;

        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }

        initClientHeaders();
    }

    public JsonParsedRequest(String url, Class<T> clazz,
                             Map<String, String> requestHeaders, Object jsonObject,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mClazz = clazz;
        this.mHeaders = requestHeaders;
        this.mListener = listener;
        this.mJsonParser = JsonParser.getInstance();

        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }

        initClientHeaders();

        this.mBodyJSONObject = jsonObject;
    }

    /**
     * Set the standard HTTP headers for this client
     * and the Basic client Authorization (replaced by the Bearer token via setAuthToken)
     */
    private void initClientHeaders() {

        String userAgent = RESTServerPrefs.getInstance().getUserAgentString();

        mHeaders.put("User-Agent", userAgent);
        mHeaders.put("Accept", "application/json");

        // "Basic clientId:clientSecret"
        String creds = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";

        // NO_WRAP keeps the encoded credentials free of line breaks, which a header value cannot
        // contain.
        mHeaders.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Overwrites the Basic value under the same key. It must be called before Volley reads
     * getHeaders, since the map is handed out as is.
     */
    public void setAuthToken(String authToken) {
        mHeaders.put("Authorization", "Bearer " + authToken);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // After any constructor mHeaders is non-null, so the caller's own map, now holding the
        // client headers, is returned.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        return mPOSTParams != null ? cleanupParams(mPOSTParams) : super.getParams();
    }

    /**
     * Returns a copy of the params without the null values.
     */
    private Map<String, String> cleanupParams(Map<String, String> params) {

        // For example, {a:"1", b:null} yields {a:"1"}. The caller's map is left unchanged.
        Map<String, String> cleanedMap = new HashMap<>(params.size());

        for (String key : params.keySet()) {

            String value = params.get(key);

            if (value != null) {

                cleanedMap.put(key, value);
            }
        }

        return cleanedMap;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        // A JSON object body takes precedence. If UTF-8 encoding fails, control falls through to
        // Volley's form-param body instead.
        if (mBodyJSONObject != null) {

            String jsonPayload = mJsonParser.toJson(mBodyJSONObject);
            try {
                return jsonPayload.getBytes(CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Unsupported encoding while trying to get the bytes of " + mBodyJSONObject);
            }
        }

        return super.getBody();
    }

    @Override
    public String getBodyContentType() {

        if (mBodyJSONObject != null) {
            // Kept in step with getBody so a JSON body is never labelled as form-encoded.
            return "application/json; charset=" + CHARSET;
        }

        return super.getBodyContentType();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            // Charset comes from the response's Content-Type header via Volley's parser.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache entry from the response headers lets Volley cache the parsed result.
            result = Response.success(
                    mJsonParser.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonParser.JsonParsingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        VolleyError result = volleyError;

        // Only server and auth failures are reparsed. Timeouts, network errors and others pass
        // through unchanged.
        if (volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {

            NetworkResponse response = volleyError.networkResponse;

            if (response != null) {

                String json;

                try {
                    json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException uee) {
                    result = new ParseError(uee);
                    return result;
                }

                // If the envelope parses but reports no error, result stays the original Volley
                // error.
                try {
                    VolleyError apiError = parseErrorResponse(json, response);
                    if (apiError != null) {
                        result = apiError;
                    }
                } catch (JsonParser.JsonParsingException e1) {

                    // A body that is not a server envelope gets a second try as an OAuth reply,
                    // where an invalid grant becomes a UserAuthError cause.
                    try {
                        VolleyError authError = parseOAuthErrorResponse(json);
                        if (authError != null) {
                            result = authError;
                        }
                    } catch (JsonParser.JsonParsingException e2) {

                        Log.e(TAG, "2nd attempt to parse error failed : " + e2);
                        // Wraps the first parse failure; the second one is only logged.
                        result = new ParseError(e1);
                    }
                } catch (Exception e) {

                    // Any other exception from the envelope attempt is wrapped in a plain
                    // VolleyError.
                    result = new VolleyError(e);
                }
            }
        }

        return result;
    }

    private VolleyError parseErrorResponse(String json, NetworkResponse networkResponse) throws JsonParser.JsonParsingException {

        VolleyError error = null;

        GenericServerResponse responseEnvelope = mJsonParser.fromJson(json, GenericServerResponse.class);
        // A ServerError or AuthFailureError whose envelope holds an error becomes an
        // ApiVolleyError carrying both the envelope and the raw response.
        if (responseEnvelope.hasError()) {
            error = new ApiVolleyError(responseEnvelope, networkResponse);
        }

        return error;
    }

    private VolleyError parseOAuthErrorResponse(String json) throws JsonParser.JsonParsingException {

        VolleyError error = null;

        AuthObject oAuthResponse = mJsonParser.fromJson(json, AuthObject.class);

        // Only the invalid-grant case is mapped. Other OAuth replies return null, so the caller
        // keeps the original error.
        if (oAuthResponse.isInvalidGrant()) {

            UserAuthError authError = new UserAuthError();
            error = new VolleyError(authError);
        }

        return error;
    }


    @Override
    protected void deliverResponse(T response) {
        // Called by Volley only for successful parses, with the object built in
        // parseNetworkResponse.
        mListener.onResponse(response);
    }
}
