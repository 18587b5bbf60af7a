/*
 * Intermediate ServerException type that several protocol-level errors extend, adding only
 * pass-through constructors.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class ProcotolException extends ServerException {

    private static final long serialVersionUID = -5303081093979065899L;

    public ProcotolException(ErrorMessage e) {
        super(e);
    }
    
    public ProcotolException(String e) {
        super(e);
    }



}
