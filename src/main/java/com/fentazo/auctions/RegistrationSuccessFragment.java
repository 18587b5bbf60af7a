/*
 * Last screen of user registration. When the fragment attaches, the host activity must be a
 * UserRegistrationCallback or attaching fails at once. After the view exists, the finish button is
 * wired to this fragment. A tap on it hands control back through onConfirmSuccessRegistration. The
 * callback is dropped on detach.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.util.BaseFragment;

/**
 * Last page of the unified registration: the account exists, the user confirms and the sign-in screen closes.
 */
public class RegistrationSuccessFragment extends BaseFragment implements View.OnClickListener {

    public static final String SCREEN_NAME = "RegistrationSuccessScreen";

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private UserRegistrationCallback mCallback;

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the callback fails here, at attach time, instead of
            // later at the first button tap.
            mCallback = (UserRegistrationCallback) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " + UserRegistrationCallback.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_success, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button lives in the layout inflated by onCreateView, so it can only be looked up
        // once the view exists.
        findViewById(R.id.btnFinish).setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.activity_title_register);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Lets go of the activity so a detached fragment does not keep it alive.
        mCallback = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                // Clicks only arrive while the view is shown, which is between attach and detach,
                // so the callback is set here.
                mCallback.onConfirmSuccessRegistration();
                break;
        }
    }
}
