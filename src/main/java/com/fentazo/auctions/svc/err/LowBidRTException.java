/*
 * Real-time error that RTServerException.createInstance returns for the lowbid error class.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class LowBidRTException extends RTServerException {

    public LowBidRTException(ErrorMessage errorMessage) {
        super(errorMessage);
    }
}
