/*
 * Volley error listener that sends each failed request to at most one callback. An ApiVolleyError
 * caused by a SessionException goes straight to onUserAuthErrorResponse. Any other error is first
 * offered to handleErrorResponse, and only if that returns false is it routed by type to the
 * client-auth, API, network or unknown callback. Subclasses must implement the three abstract
 * methods; the other three do nothing by default.
 */
package com.fentazo.auctions.svc;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.util.ApiVolleyError;

public abstract class GenericErrorListener implements Response.ErrorListener {

    public static final String TAG = GenericErrorListener.class.getSimpleName();

    @Override
    public void onErrorResponse(VolleyError error) {

        Log.e(TAG, "API Error Response=" + error.toString());

        // Session errors skip handleErrorResponse entirely, so a subclass cannot intercept them
        // there.
        if (error instanceof ApiVolleyError){
            Throwable cause = error.getCause();
            if(cause instanceof SessionException){
                onUserAuthErrorResponse((SessionException) cause);
                return;
            }
        }
        boolean handled;
        final VolleyError volleyError = error;
        handled = handleErrorResponse(volleyError);


        if (!handled) {
            if (volleyError instanceof ApiVolleyError) {
                Throwable cause = volleyError.getCause();
                if (cause instanceof ClientAuthError) {
                    onClientAuthErrorResponse((ClientAuthError) cause);
                } else {
                    // Any other cause of an ApiVolleyError, including a null cause, lands here.
                    onAPIErrorResponse(volleyError.getCause());
                }
            } else if (volleyError instanceof NetworkError) {
                onNetworkErrorResponse((NetworkError) volleyError);
            } else {
                onUnknownErrorResponse(volleyError);
            }
        }

    }

    public abstract boolean handleErrorResponse(VolleyError error);
    public abstract void onUserAuthErrorResponse(SessionException error);
    public abstract void onClientAuthErrorResponse(ClientAuthError error);
    public void onNetworkErrorResponse(NetworkError error) {}
    public void onAPIErrorResponse(Throwable error) {}
    public void onUnknownErrorResponse(VolleyError error) {}
}
