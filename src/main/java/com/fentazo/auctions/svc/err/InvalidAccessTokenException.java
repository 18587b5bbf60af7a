/*
 * Session error for an invalid access token, built from either a server ErrorMessage or a plain
 * message, both passed straight up.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class InvalidAccessTokenException extends SessionException {
    private static final long serialVersionUID = -3751336726604114422L;

    public InvalidAccessTokenException(ErrorMessage e){
        super(e);
    }
    
    public InvalidAccessTokenException(String e) {
        super(e);
    }
}
