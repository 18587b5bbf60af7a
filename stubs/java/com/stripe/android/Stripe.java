// Stand-in for com.stripe.android.Stripe (Stripe is a billing service; the real stripe-android is not used).
// createToken makes the card token here, without a network call and without checking the key: the id is
// "tok_<brand>_<last 4 digits>_<MM><YYYY>_<random>", so whoever receives it can show the card without its number.
// It charges nothing and approves nothing.
package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

public class Stripe {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String publishableKey;

    public Stripe(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * @throws IllegalArgumentException if the card number is invalid or the card has expired
     */
    public Token createToken(Card card) {
        if (!card.validateNumber()) {
            throw new IllegalArgumentException("Your card number is incorrect.");
        }
        Integer month = card.getExpMonth();
        Integer year = card.getExpYear();
        Calendar now = Calendar.getInstance();
        if (month == null || year == null || month < 1 || month > 12
                || year < now.get(Calendar.YEAR)
                || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1) {
            throw new IllegalArgumentException("Your card's expiration date is invalid.");
        }

        String digits = card.getNumber().replaceAll("[\\s-]", "");
        String id = String.format(Locale.US, "tok_%s_%s_%02d%04d_%s", brand(digits),
                digits.substring(digits.length() - 4), month, year, randomId(16));
        return new Token(id);
    }

    private static String brand(String digits) {
        int two = Integer.parseInt(digits.substring(0, 2));
        int four = Integer.parseInt(digits.substring(0, 4));
        if (digits.startsWith("4")) {
            return "visa";
        } else if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) {
            return "mastercard";
        } else if (two == 34 || two == 37) {
            return "amex";
        } else if (digits.startsWith("6011") || two == 65 || four >= 6440 && four <= 6499) {
            return "discover";
        }
        return "unknown";
    }

    private static String randomId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
