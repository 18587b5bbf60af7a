package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fentazo.auctions.util.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A simple decimal entry EditText widget, which allows to switch conversion between inches and
 * centimetres.
 * <br>
 * If user entered a value in either units and then requests a current value in the other units,
 * it will perform a conversion and return its value.
 *
 * A maximum of 2 decimal places are shown in a current units notation
 */
public class DecimalEditText extends EditText {

    /**
     * -1 means no parsed number, so a typed -1 cannot be told apart from empty or invalid input.
     */
    private float mDecimalValue = -1;

    /**
     * Units of mDecimalValue. It starts as centimetres until a conversion switches it.
     */
    private boolean mIsInches = false;

    /**
     * Last text produced by formatting. While the field shows exactly this text, the unrounded
     * converted value is kept instead of re-parsing the rounded one.
     */
    private String mConvertedStringValue = null;

    public DecimalEditText(Context context) {
        this(context, null, 0);
    }

    public DecimalEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecimalEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().equals(mConvertedStringValue)) {
                    try {
                        // A comma is accepted as the decimal separator, so "2,5" parses as 2.5.
                        mDecimalValue = Float.valueOf(s.toString().replace(",", "."));
                    } catch (NumberFormatException swallow) {
                        mDecimalValue = -1;
                    }
                }
            }
        });
    }

    /**
     * Provides a converted decimal value
     * @param wantInches True for inches conversion; false for centimetres
     * @return -1 if user didn't enter a number, otherwise a converted value
     */
    public float getConvertedDecimalValue(boolean wantInches) {
        // Parses lazily when nothing is cached, for example when no text change has fired yet.
        if(mDecimalValue == -1) {
            String value = getText().toString();
            try {
                mDecimalValue = Float.valueOf(value.replace(",", "."));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        if(mIsInches && wantInches || !mIsInches && !wantInches) {
            return mDecimalValue;
        }

        // The units flag is updated together with the value, so a second call with the same flag
        // returns it without converting again.
        mDecimalValue = (wantInches ? Utils.convertCentimetresToInches(mDecimalValue) : Utils.convertInchesToCentimetres(mDecimalValue));
        mIsInches = wantInches;

        return mDecimalValue;
    }

    /**
     * Gets a converted value formatted to have a maximum of 2 decimal digits
     * @param wantInches True for inches conversion
     * @return A String representation of a converted value
     */
    public String getConvertedDecimalValueAsFormattedText(boolean wantInches) {
        float val = getConvertedDecimalValue(wantInches);
        if(val == -1) {
            return "";
        }

        // Locale.US fixes the dot separator. "#.##" keeps up to two decimals, so 2.54 gives "2.54"
        // and 10.0 gives "10".
        DecimalFormat format = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        mConvertedStringValue = format.format(val);
        return mConvertedStringValue;
    }

}
