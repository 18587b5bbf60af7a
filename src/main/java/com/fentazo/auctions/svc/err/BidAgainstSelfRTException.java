/*
 * Real-time error that RTServerException.createInstance returns for the BID_SELF error class.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class BidAgainstSelfRTException extends RTServerException {

    public BidAgainstSelfRTException(ErrorMessage errorMessage) {
        super(errorMessage);
    }
}
