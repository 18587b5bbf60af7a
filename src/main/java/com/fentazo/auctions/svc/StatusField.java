/*
 * Server status strings: toString returns the value the server uses, for example
 * "reserve-not-met".
 */
package com.fentazo.auctions.svc;

public enum StatusField {
    ACTIVE("active"),
    SOLD("sold"),
    EXPIRED("expired"),
    RESERVE_NOT_MET("reserve-not-met");

    private String mServerValue;
    StatusField(String serverValue) {
        mServerValue = serverValue;
    }

    @Override
    public String toString() {
        return mServerValue;
    }
}
