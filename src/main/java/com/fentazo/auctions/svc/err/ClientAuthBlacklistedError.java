/*
 * Client authentication error subtype that inherits ClientAuthError's title and message resources,
 * adding nothing else.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class ClientAuthBlacklistedError extends ClientAuthError {

    private static final long serialVersionUID = 5628625465371559273L;

    public ClientAuthBlacklistedError(ErrorMessage e) {
        super(e);
    }

}
