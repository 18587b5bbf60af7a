/*
 * Base class for the app's dialogs. On every start it reports a screen view under the name each
 * subclass supplies. It also offers shortcuts from the host activity to the application's shared
 * request queue, image loader and controllers, plus keyboard, tablet and toast helpers. The
 * application getters cast getActivity().getApplication() to BaseApplication, so they work only
 * while the dialog is attached.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.UserController;

public abstract class BaseDialogFragment extends DialogFragment {

    public static final String TAG_DIALOG = "dialogs";

    @Override
    public void onStart() {
        super.onStart();
        // This runs on each start, so reopening the dialog or returning to it logs the view again.
        AnalyticsUtils.getInstance().trackView(getAnalyticsScreenName());
    }

    protected abstract String getAnalyticsScreenName();

    public MenuDrawerActivity getMenuDrawerActivity() {
        final Activity a = getActivity();
        // Returns null rather than throwing when the host is some other activity type.
        return (MenuDrawerActivity) (a instanceof MenuDrawerActivity ? a : null);
    }

    public BaseActivity getBaseActivity() {
        final Activity a = getActivity();
        return (BaseActivity) (a instanceof BaseActivity ? a : null);
    }

    protected BaseApplication getBaseApplication() {
        return (BaseApplication) getActivity().getApplication();
    }

    protected RequestQueue getRequestQueue() {
        return getBaseApplication().getRequestQueue();
    }

    protected ImageLoaderWrapper getImageLoader() {
        return getBaseApplication().getImageLoader();
    }

    protected UserController getUserController() {
        return getBaseApplication().getUserController();
    }

    protected LotController getLotController() {
        return getBaseApplication().getLotController();
    }

    public void hideKeyboard() {
        // Without a view there is no window token to hide the keyboard from, so nothing happens.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    protected boolean isTablet() {
        return getActivity().getResources().getBoolean(R.bool.isTablet);
    }

    public View findViewById(int id) {
        // Unlike hideKeyboard this does not check getView(), so it throws if called before the
        // view exists or after it is destroyed.
        return getView().findViewById(id);
    }

    public void showToast(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
