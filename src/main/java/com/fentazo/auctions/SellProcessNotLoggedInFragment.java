/*
 * Screen shown instead of the sell flow when no user is logged in: one login button opens
 * AuthActivity, asking it to return to this caller. It can be hosted as a dialog or as plain
 * content; as a dialog it ignores touches outside, and a cancel finishes the host activity, so
 * leaving the prompt leaves the sell flow.
 */
package com.fentazo.auctions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.util.BaseDialogFragment;

/**
 * Tells the user to log in before selling an item: shown as a dialog on tablets
 * and as the main fragment on phones. The sell activity swaps it out once the user is registered.
 */
public class SellProcessNotLoggedInFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = SellProcessNotLoggedInFragment.class.getSimpleName();

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentNotLoggedInScreen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set in onCreate, before onCreateDialog builds the dialog, for the
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sellprocess_not_logged_in, container, false);

        View btn = root.findViewById(R.id.btnLogin);
        btn.setOnClickListener(this);

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Only cancel actions such as Back close it, and those go through onCancel below.
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // The activity can already be gone when the cancel arrives, hence the null check.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                Intent i = new Intent(getActivity(), AuthActivity.class);
                // The extra asks the login screen to return here afterwards instead of going
                // elsewhere.
                i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                startActivity(i);
                break;
        }
    }
}
