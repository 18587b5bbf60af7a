/*
 * Holds the package name and the lower and upper bounds for currency amounts.
 */
package com.fentazo.auctions.util;

public class QuickConsts {

    public static final String PACKAGE_NAME = "com.fentazo.auctions";

    public static final double MIN_CURRENCY_VALUE = 0.0;
    public static final double MAX_CURRENCY_VALUE = 9.999999999999E10;

}
