/*
 * Login-required Facebook error for access-token problems; it inherits the Facebook API title and
 * message resources unchanged.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class FacebookAccessTokenError extends FacebookLoginRequired {
    private static final long serialVersionUID = 3062027250317225114L;

    public FacebookAccessTokenError(ErrorMessage e) {
        super(e);
    }

    public FacebookAccessTokenError(String e) {
        super(e);
    }

}
