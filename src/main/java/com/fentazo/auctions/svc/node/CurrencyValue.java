package com.fentazo.auctions.svc.node;

/**
 * An amount (as the server's decimal string) with its ISO currency code.
 */
public class CurrencyValue {
    private String value;
    private String currency_code;

    public CurrencyValue(String value, String currencyCode) {
        this.value = value;
        this.currency_code = currencyCode;
    }

    public String getValue() {
        return value;
    }

    public String getCurrencyCode() {
        return currency_code;
    }
}
