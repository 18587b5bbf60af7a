/*
 * Shows the customer's name, email and phone with a list of profile options: change password, plus
 * shipping preferences and account info when build rules allow. Taps on these options open child
 * fragments or go to the host activity. The record is read from saved state or arguments in
 * onCreate. It is then replaced by the UserController profile on resume and on each
 * profile-refreshed event, and saved again in onSaveInstanceState. The host must implement
 * Callbacks, which handles logout from the options menu and the shipping option.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;

import de.greenrobot.event.EventBus;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener {

    public static final String SCREEN_NAME = "UserProfileScreen";

    /**
     * One key for both the arguments and the saved state, so onCreate reads either source the same
     * way.
     */
    public static final String ARG_USER_RECORD = ".userRecord";

    private TextView mLblName;
    private TextView mLblEmail;
    private TextView mLblPhone;

    private CustomerDetailRecord mUserRecord;
    private Callbacks mCallbacks;

    public UserProfileFragment() {
        //Required empty constructor
    }

    /**
     * Without a record, mUserRecord stays null until refreshUserData finds a profile in the
     * controller.
     */
    public static UserProfileFragment createInstance() {
        return createInstance(null);
    }

    public static UserProfileFragment createInstance(CustomerDetailRecord user) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        if (user != null)
            args.putParcelable(ARG_USER_RECORD, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a record saved before recreation
        // replaces the one given at creation.
        Bundle data = null;
        if (savedInstanceState != null)
            data = savedInstanceState;
        else if (getArguments() != null)
            data = getArguments();
        if (data != null)
            mUserRecord = data.getParcelable(ARG_USER_RECORD);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Callbacks fails here at attach, with its class name
            // in the message, instead of later on a click.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException cce) {
            throw new RuntimeException(activity.getClass().getSimpleName() +
                    " must implement " + Callbacks.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userprofile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // prepareOptionView makes a row visible and sends its clicks to onClick; rows skipped by
        // the rules below keep whatever state the layout gives them.
        prepareOptionView(findViewById(R.id.profile_option_change_password), R.string.profile_change_password_option,
                R.drawable.ic_password);

        if (DefaultBuildRules.getInstance().isShippingOptionsEnabled()) {
            prepareOptionView(findViewById(R.id.profile_option_shipping), R.string.profile_option_shipping,
                    R.drawable.shipping_icon);
        }
        // The labels must be found here, before onResume calls setUserInfo, which writes to them.
        mLblName = (TextView) findViewById(R.id.lblName);
        mLblEmail = (TextView) findViewById(R.id.lblEmail);
        mLblPhone = (TextView) findViewById(R.id.lblPhone);

        // The account info row needs both live sales and account info enabled.
        if (DefaultBuildRules.getInstance().isLiveSalesEnabled() && DefaultBuildRules.getInstance().isAccountInfoEnabled()) {
            prepareOptionView(findViewById(R.id.profile_option_account_info), R.string.profile_account_info_option,
                    R.drawable.ic_about);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_menu, menu);
        getSupportActionBar().setTitle(R.string.profile);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the argument key, so onCreate picks this record up first on recreation; a
        // null record is saved as null.
        outState.putParcelable(ARG_USER_RECORD, mUserRecord);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches the activity after detach.
        mCallbacks = null;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_option_account_info:
                // The account info and password options need a record and do nothing until one is
                // loaded.
                if (mUserRecord != null) {
                    replaceFragment(UserAccountInfoFragment.newInstance(mUserRecord), true);
                }
                break;
            case R.id.profile_option_change_password:
                if (mUserRecord != null) {
                    ChangePasswordFragment fragment = ChangePasswordFragment.newInstance(mUserRecord);
                    // On tablets the password screen opens as a dialog; otherwise it replaces this
                    // fragment the same way the account info option does.
                    if (isTablet()) {
                        showAsDialog(fragment);
                    } else {
                        replaceFragment(fragment, true);
                    }
                }
                break;
            case R.id.profile_option_shipping:
                if (mCallbacks != null)
                    mCallbacks.onShippingPreferencesClick();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_logout) {
            mCallbacks.onLogoutButtonClick();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The labels are written only while the fragment is added, because its views exist then, but
     * the record is stored either way, even when it is null. An empty email or phone shows the
     * "not specified" text.
     */
    public void setUserInfo(CustomerDetailRecord user) {
        if(user != null && isAdded()) {
            mLblName.setText(user.getName());
            setProfileInfo(mLblEmail, user.getEmail(), getString(R.string.profile_not_specified));
            setProfileInfo(mLblPhone, user.getPhoneNumber(), getString(R.string.profile_not_specified));
        }
        mUserRecord = user;
    }

    /**
     * The controller's profile wins, and the current record is the fallback; when both are null
     * nothing is shown.
     */
    private void refreshUserData() {
        UserController userController = getUserController();
        CustomerDetailRecord customerDetailRecord = userController.getUserProfile();
        if (customerDetailRecord != null) {
            mUserRecord = customerDetailRecord;
        }
        if (mUserRecord != null) {
            setUserInfo(mUserRecord);
        }
    }

    /**
     * innerView is an option row containing a title TextView and an icon ImageView.
     */
    private void prepareOptionView(View innerView, final int profileOptionResource, final int profileOptionDrawable) {
        TextView option = (TextView) innerView.findViewById(R.id.profile_option_title);
        ImageView logo = (ImageView) innerView.findViewById(R.id.profile_option_icon);

        innerView.setVisibility(View.VISIBLE);
        innerView.setOnClickListener(this);

        option.setText(profileOptionResource);
        logo.setImageResource(profileOptionDrawable);
    }

    private void setProfileInfo(TextView view, String value, String defaultValue) {
        // Both null and "" show the default text.
        view.setText(TextUtils.isEmpty(value) ? defaultValue : value);
    }

    /**
     * Delivered on the main thread while the fragment is between onStart and onStop.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        refreshUserData();
    }


    public interface Callbacks {
        public void onLogoutButtonClick();

        public void onShippingPreferencesClick();
    }

}
