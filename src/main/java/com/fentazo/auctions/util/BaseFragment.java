/*
 * Base class for the app's screen fragments. Attaching requires the host activity to implement
 * NavigationRequestListener. Replace, add, dialog and startActivity requests are all handed to
 * that listener instead of being carried out here. Each start reports a screen view named by the
 * subclass, and the other helpers reach the BaseApplication's shared services and the soft
 * keyboard. The listener is set in onAttach and cleared in onDetach, so navigation calls work only
 * between those two callbacks.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.UserController;

public abstract class BaseFragment extends Fragment {

    private NavigationRequestListener mNavigationRequestListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("NAW_MANAGEMENT", this.getClass().getSimpleName() + " was attached");
        try {
            // Casting here makes a host that lacks the listener fail at attach time, with a
            // message naming the activity, rather than at its first navigation request.
            mNavigationRequestListener = (NavigationRequestListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName()
                    + " must implement " + NavigationRequestListener.class.
                    getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass takes part in the options menu callbacks without opting in itself.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.getInstance().trackView(getAnalyticsScreenName());
    }

    protected abstract String getAnalyticsScreenName();

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to the old activity.
        // Navigation calls after this fail on the null listener.
        mNavigationRequestListener = null;
    }

    public MenuDrawerActivity getMenuDrawerActivity() {
        final Activity a = getActivity();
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
        Activity activity = getActivity();
        // Unlike the other service getters, this one returns null instead of throwing when the
        // fragment has no activity or the activity has no application.
        return (activity != null && activity.getApplication() != null) ?
                getBaseApplication().getLotController() :
                null;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        mNavigationRequestListener.onReplaceFragment(fragment, addToBackStack);
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        mNavigationRequestListener.onAddFragment(fragment, addToBackStack);
    }

    public void showAsDialog(BaseDialogFragment dialogFragment) {
        mNavigationRequestListener.showDialogFragment(dialogFragment);
    }

    @Override
    public void startActivity(Intent intent) {
        mNavigationRequestListener.onStartActivity(intent);
    }

    public Toolbar getSupportActionBar() {
        // Assumes the host is a BaseActivity; any other host throws ClassCastException.
        return ((BaseActivity) getActivity()).getToolbar();
    }

    public View findViewById(int id) {
        // Returns null when the view has not been created yet or has already been destroyed.
        return (getView() != null) ? getView().findViewById(id) : null;
    }

    public void showToast(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so when the keyboard is already shown this
            // can hide it instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public boolean isTablet() {
        return getActivity().getResources().getBoolean(R.bool.isTablet);
    }

    protected boolean isLiveSalesEnabled(){
        // Read from the TenantBuildRules singleton on each call rather than cached here.
        return TenantBuildRules.getInstance().isLiveSalesEnabled();
    }

    public interface NavigationRequestListener {
        /**
         * Host activities implement this. BaseFragment forwards its navigation requests and
         * activity launches to these four callbacks.
         */
        public void onReplaceFragment(Fragment fragment, boolean addToBackStack);

        public void onAddFragment(Fragment fragment, boolean addToBackStack);

        public void showDialogFragment(BaseDialogFragment dialogFragment);

        public void onStartActivity(Intent intent);
    }

}
