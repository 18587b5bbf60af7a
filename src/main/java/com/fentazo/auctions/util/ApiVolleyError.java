package com.fentazo.auctions.util;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.GenericServerResponse;

/**
 * A Volley error for an API response that carries an error object. Its cause is the matching ServerException.
 */
public class ApiVolleyError extends VolleyError {

    private static final long serialVersionUID = 1L;

    public ApiVolleyError(GenericServerResponse response, NetworkResponse networkResponse) {
        super(networkResponse);
        initCause(ServerException.createInstance(response.getError()));
    }
}
