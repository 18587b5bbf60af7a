/*
 * Protocol error for rejected input; it keeps the parent's user-facing strings and only passes its
 * argument up.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class InputException extends ProcotolException {
    private static final long serialVersionUID = -1256042048441402693L;

    public InputException(ErrorMessage e) {
        super(e);
    }
    
    public InputException(String e) {
        super(e);
    }

}
