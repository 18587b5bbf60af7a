package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats money amounts (server amounts are plain decimal strings) for display, and checks amounts the user enters.
 */
public class CurrencyUtils {

    public static final String TAG = CurrencyUtils.class.getSimpleName();

    /**
     * @return the amount with its currency symbol, with or without cents as the tenant prices are
     */
    public static String getSimpleCurrencyString(CurrencyValue value) {
        return formatPriceString(value, TenantBuildRules.getInstance().isApplicationUsingDecimalPrices());
    }

    /**
     * Same as {@link #getSimpleCurrencyString(CurrencyValue)} for an amount in the local currency.
     */
    public static String getSimpleCurrencyString(String amount) {
        return format(amount, null, TenantBuildRules.getInstance().isApplicationUsingDecimalPrices());
    }

    /**
     * Same as {@link #getSimpleCurrencyString(CurrencyValue)} for an amount in the auction's currency.
     */
    public static String getSimpleCurrencyString(String amount, AuctionSummaryEntry auction) {
        return format(amount, auction.getCurrencyCode(), TenantBuildRules.getInstance().isApplicationUsingDecimalPrices());
    }

    /**
     * @return the amount in the local currency, always with cents
     */
    public static String getCurrencyString(String amount) {
        return format(amount, null, true);
    }

    public static String formatPriceString(CurrencyValue value, boolean useDecimals) {
        if (value == null) {
            return "";
        }
        return format(value.getValue(), value.getCurrencyCode(), useDecimals);
    }

    /**
     * Checks an amount the user entered and brings it into the plain form the server takes (no symbol, no grouping).
     *
     * @return the amount with 2 decimals (or none when useDecimals is false, cut down, never rounded up),
     * or null when it is not a number or lies outside min..max
     */
    public static String validateAndFormatPriceString(String price, double min, double max, boolean useDecimals) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(price.trim());
        } catch (NumberFormatException e) {
            LogUtil.LOGW(TAG, "Not an amount: %s", price);
            return null;
        }
        if (amount.compareTo(BigDecimal.valueOf(min)) < 0 || amount.compareTo(BigDecimal.valueOf(max)) > 0) {
            LogUtil.LOGW(TAG, "Amount %s is outside %s..%s", price, min, max);
            return null;
        }
        return amount.setScale(useDecimals ? 2 : 0, RoundingMode.DOWN).toPlainString();
    }

    private static String format(String amount, String currencyCode, boolean useDecimals) {
        if (amount == null) {
            return "";
        }
        BigDecimal number;
        try {
            number = new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return amount;
        }

        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        if (currencyCode != null) {
            try {
                format.setCurrency(Currency.getInstance(currencyCode));
            } catch (IllegalArgumentException e) {
                LogUtil.LOGW(TAG, "Unknown currency code %s", currencyCode);
            }
        }
        format.setMinimumFractionDigits(useDecimals ? 2 : 0);
        format.setMaximumFractionDigits(useDecimals ? 2 : 0);
        return format.format(number);
    }
}
