package com.fentazo.auctions.util;

import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.CreditCardEntry;

public class CreditCardImageFactory {

    public static void setCreditCardImage(CreditCardEntry creditCardEntry, ImageView imageView) {

        String imageUrl = creditCardEntry.getBrand();
        if (imageUrl != null) {

            imageUrl = imageUrl.toLowerCase();

            if ("visa".equals(imageUrl)) {
                imageView.setImageResource(R.drawable.ic_visa);
            }

            if ("mastercard".equals(imageUrl)) {
                imageView.setImageResource(R.drawable.ic_mastercard);
            }

            if ("amex".equals(imageUrl)) {
                imageView.setImageResource(R.drawable.ic_amex);
            }

            if ("discover".equals(imageUrl)) {
                imageView.setImageResource(R.drawable.ic_discover);
            }
        }
    }
}
