/*
 * Turns any Throwable into a user-facing title and message and shows them as a dialog, toast or
 * crouton. Each static helper builds a wrapper from the context's resources and then displays the
 * strings. The constructor picks both strings once, by testing the error's type in a fixed order.
 */
package com.fentazo.auctions.svc.err;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.CroutonWrapper;
import com.google.gson.JsonParseException;

import java.io.IOException;

public class ClientErrorWrapper {

    public static Dialog showErrorDialog(Context context, Throwable e) {
        return showErrorDialog(context, e, null);
    }
    
    /**
     * The dialog cannot be cancelled by the back key or an outside touch, so the OK button is the
     * only way to close it; listener may be null.
     */
    public static Dialog showErrorDialog(Context context, Throwable e, DialogInterface.OnClickListener listener) {

        ClientErrorWrapper errorWrapper = new ClientErrorWrapper(context.getResources(), e);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(errorWrapper.getUserErrorTitle())
                .setMessage(errorWrapper.getUserErrorMessage())
                .setNeutralButton(R.string.btnOK, listener).setCancelable(false)
                .create();
        dialog.show();
        
        return dialog;

    }

    public static void showErrorToast(Context context, Throwable e) {
        ClientErrorWrapper errorWrapper = new ClientErrorWrapper(context.getResources(), e);
        Toast.makeText(context, errorWrapper.getUserErrorMessage(), Toast.LENGTH_SHORT).show();
    }
    
    public static void showErrorCrouton(Activity activity, Throwable e) {
        ClientErrorWrapper errorWrapper = new ClientErrorWrapper(activity.getResources(), e);
        CroutonWrapper.showAlert(activity, errorWrapper.getUserErrorMessage());
    }

    private String mErrorTitle, mErrorMessage;

    public ClientErrorWrapper(Resources res, Throwable e) {

        // The first matching type wins, so every ServerException subclass gets its own title and
        // message before the IOException, JSON and UserAuthError branches are tried.
        if (e instanceof ServerException) {
            mErrorTitle = ((ServerException) e).getUserErrorTitle(res);
            mErrorMessage = ((ServerException) e).getUserErrorMessage(res);
        } else if (e instanceof IOException) {
            mErrorTitle = res.getString(R.string.error_title_serverIOException);
            mErrorMessage = res.getString(R.string.error_serverIOException);
        } else if (e instanceof JsonParseException) {
            mErrorTitle = res.getString(R.string.error_title_unknown);
            mErrorMessage = res.getString(R.string.error_unknown);
        } else if (e instanceof UserAuthError) {
            mErrorTitle = res.getString(R.string.error_title_unknown);
            mErrorMessage = res.getString(R.string.error_exception_userauth);
        } else {
            if (!TextUtils.isEmpty(e.getMessage())) {
                mErrorTitle = res.getString(R.string.error_title_unknown);
                mErrorMessage = e.getMessage();
            } else {
                mErrorTitle = res.getString(R.string.error_title_unknown);
                mErrorMessage = res.getString(R.string.error_unknown);
            }
        }
    }

    public String getUserErrorTitle() {
        return mErrorTitle;
    }

    public String getUserErrorMessage() {
        return mErrorMessage;
    }

}
