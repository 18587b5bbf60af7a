/*
 * Server error that extends ServerException directly rather than ProcotolException, with
 * pass-through constructors only.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class MaxSpendableException extends ServerException {
    
    public MaxSpendableException(ErrorMessage e){
        super(e);
    }
    
    public MaxSpendableException(String e){
        super(e);
    }

}
