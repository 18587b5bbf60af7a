/*
 * Facebook API error subtype signalling that login is needed; it adds constructors only and keeps
 * its parent's resources.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class FacebookLoginRequired extends FacebookAPIError {
    private static final long serialVersionUID = 7476999767895081832L;

    public FacebookLoginRequired(ErrorMessage e) {
        super(e);
    }

    public FacebookLoginRequired(String e) {
        super(e);
    }

}
