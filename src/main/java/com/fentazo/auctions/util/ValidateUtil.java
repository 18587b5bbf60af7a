/*
 * Validation helpers for TextView form fields: a non-empty check that clears any old error, plus
 * two ways to report an error and move focus to the field.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ValidateUtil {

    public static boolean validateTextFieldNonEmpty(TextView field) {
        // Reset errors.
        String name = field.getText().toString();
        // The old error is cleared even when the field turns out empty, so the caller must call
        // setError to show one; only zero length fails, and a field of spaces passes.
        field.setError(null);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return true;
    }

    public static void setError(TextView field, String error) {
        field.setError(error);
        field.requestFocus();
    }

    public static void setError(Activity activity, View view, String text) {

        CroutonWrapper.showAlert(activity, text);
        view.requestFocus();
    }
}
