/*
 * Gives its subclasses shared plumbing: a default event bus subscription held from onStart to
 * onStop, access to the controllers kept by BaseApplication, sign-out, toolbar and status bar
 * styling, and fragment navigation in the R.id.fragment container. Profile loading is a round
 * trip: getUserProfile starts a refresh when none is cached, and the resulting event reaches
 * onUserProfileAvailable, which subclasses override.
 */
package com.fentazo.auctions.util;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.GcmController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;

import de.greenrobot.event.EventBus;

/**
 * Base of all the app's activities: hosts the fragments (R.id.fragment), listens on the default event bus
 * while started and hands out the app's controllers.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.NavigationRequestListener {

    public static final String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so bus events posted while the activity is stopped do not
        // reach it, including a profile refresh that finishes then.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public abstract Toolbar getToolbar();

    public abstract void setToolbarProgressBarVisibility(boolean visibility);

    public boolean isTablet() {
        // Read from a resource bool, so the answer follows the resource qualifiers of the current
        // configuration.
        return getResources().getBoolean(R.bool.isTablet);
    }

    private BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    public UserController getUserController() {
        return getBaseApplication().getUserController();
    }

    /**
     * Current user profile; when there is none yet for a signed-in user a refresh is started and
     * {@link #onUserProfileAvailable(CustomerDetailRecord)} follows.
     */
    public CustomerDetailRecord getUserProfile() {
        CustomerDetailRecord userProfile = getUserController().getUserProfile();
        // A refresh starts only for a signed-in user; a signed-out caller gets null and nothing
        // follows. The cached value is what is returned, so the first call for a signed-in user
        // still returns null.
        if (userProfile == null && AuthController.getInstance().isRegistered()) {
            getUserController().refreshUserProfile();
        }
        return userProfile;
    }

    public BidController getBidController() {
        return getBaseApplication().getBidController();
    }

    public AuctionController getAuctionController() {
        return getBaseApplication().getAuctionController();
    }

    public GcmController getGcmController() {
        return getBaseApplication().getGcmController();
    }

    /**
     * Signs the user out: profile, tokens, Facebook session and GCM registration.
     */
    public void logout() {
        getUserController().logout();
        AuthController.getInstance().clearTokens();
        FacebookWrapper.logout();
        getGcmController().clearGcmData();
    }

    // EventBus

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // Passes the refreshed profile to the hook on the main thread, so subclasses may touch
        // views there.
        onUserProfileAvailable(event.getUserDetails());
    }

    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        // Failures are only logged; onUserProfileAvailable is not called, so subclasses see
        // nothing on error.
        LogUtil.LOGE(TAG, event.getError(), "User profile refresh failed");
    }

    /**
     * Hook called when a refreshed user profile arrives.
     */
    protected void onUserProfileAvailable(CustomerDetailRecord userProfile) {
    }

    // Toolbar / window

    /**
     * Dark up arrow on the light toolbar (the dark theme keeps the theme's light one).
     */
    protected void setDarkBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !getResources().getBoolean(R.bool.dark_theme_enabled)) {
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same back arrow resource.
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha).mutate();
            upArrow.setColorFilter(getResources().getColor(R.color.grey_3e), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarColor(int color) {
        // Below Lollipop the call is skipped, since Window.setStatusBarColor does not exist there;
        // TargetApi only quiets the lint check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    // BaseFragment.NavigationRequestListener

    @Override
    public void onReplaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes each fragment currently in R.id.fragment before adding the new one,
        // while onAddFragment below stacks it over them; with addToBackStack the back key undoes
        // the transaction.
        ft.replace(R.id.fragment, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void onAddFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void showDialogFragment(BaseDialogFragment dialogFragment) {
        // All dialogs shown this way share one tag, so the fragment manager can find only one of
        // them by that tag.
        dialogFragment.show(getSupportFragmentManager(), BaseDialogFragment.TAG_DIALOG);
    }

    @Override
    public void onStartActivity(Intent intent) {
        startActivity(intent);
    }
}
