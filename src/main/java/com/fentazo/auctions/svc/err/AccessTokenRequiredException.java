/*
 * Session error for a missing access token, built from either a plain message or a server
 * ErrorMessage, both passed straight up.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class AccessTokenRequiredException extends SessionException {
    
    private static final long serialVersionUID = 4739688184722758849L;

    public AccessTokenRequiredException(String e){
       super(e);
    }
    
    public AccessTokenRequiredException(ErrorMessage e){
        super(e);
    }
    
}
