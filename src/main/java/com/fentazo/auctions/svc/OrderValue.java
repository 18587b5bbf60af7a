/*
 * Sort directions whose toString returns the lowercase server value.
 */
package com.fentazo.auctions.svc;

public enum  OrderValue {
    ASC("asc"),
    DESC("desc");

    private String mServerValue;
    OrderValue(String serverValue) {
        mServerValue = serverValue;
    }

    @Override
    public String toString() {
        return mServerValue;
    }
}
