/*
 * Server error for real-time bidding failures, with a factory that chooses a subclass from the
 * ErrorMessage's error class.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class RTServerException extends ServerException {
    
    public RTServerException(ErrorMessage errorMessage) {
        super(errorMessage);
    }

    /**
     * Matching is case-sensitive. lowbid gives LowBidRTException, BID_SELF gives
     * BidAgainstSelfRTException, and anything else, including null or RT-ERROR, gives a plain
     * RTServerException.
     */
    public static RTServerException createInstance(ErrorMessage errorMessage) {
        RTServerException exception = null;
        String errorClass = errorMessage.errorClass;
        
        if ("lowbid".equals(errorClass)) {
            exception = new LowBidRTException(errorMessage);
        }
        else if ("BID_SELF".equals(errorClass)) {
            exception = new BidAgainstSelfRTException(errorMessage);
        }
        
        if (null == exception) {
            exception = new RTServerException(errorMessage);
        }
        
        return exception;
    }

    /**
     * Also accepts RT-ERROR, which createInstance maps to the base class; a null error class
     * returns false.
     */
    public static boolean handlesErrorClass(String errorClass) {
        return "lowbid".equals(errorClass) 
                || "BID_SELF".equals(errorClass)
                || "RT-ERROR".equals(errorClass);
    }
}
