/*
 * Shows the logo for a card's brand in an ImageView, matching four known brand names regardless of
 * letter case.
 */
package com.fentazo.auctions.util;

import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.CreditCardEntry;

public class CreditCardImageFactory {

    public static void setCreditCardImage(CreditCardEntry creditCardEntry, ImageView imageView) {

        String brand = creditCardEntry.getBrand();
        // A null or unrecognised brand leaves the ImageView's current image untouched.
        if (brand != null) {

            // Lower-casing lets any capitalisation of a brand name match.
            brand = brand.toLowerCase();

            if ("visa".equals(brand)) {
                imageView.setImageResource(R.drawable.ic_visa);
            }

            if ("mastercard".equals(brand)) {
                imageView.setImageResource(R.drawable.ic_mastercard);
            }

            if ("amex".equals(brand)) {
                imageView.setImageResource(R.drawable.ic_amex);
            }

            if ("discover".equals(brand)) {
                imageView.setImageResource(R.drawable.ic_discover);
            }
        }
    }
}
