/*
 * Session error for an expired access token, built from either a plain message or a server
 * ErrorMessage, both passed straight up.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class ExpiredAccessTokenException extends SessionException {
    private static final long serialVersionUID = -1113002347798010106L;

    public ExpiredAccessTokenException(String e){
        super(e);
    }
    
    public ExpiredAccessTokenException(ErrorMessage e){
        super(e);
    }
}
