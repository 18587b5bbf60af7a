/*
 * Query values for tri-state filters; toString returns the server's string, such as "never" for
 * NEVER_TRUE.
 */
package com.fentazo.auctions.svc;

public enum BooleanQueryValue {
    ALWAYS_TRUE("always"),
    SOMETIMES_TRUE("sometimes"),
    NEVER_TRUE("never");

    private String serverValue;

    BooleanQueryValue(String serverValue) {
        this.serverValue = serverValue;
    }

    @Override public String toString() {
        return serverValue;
    }
}
