/*
 * Lists auctions through ShippingPreferencesFragment and edits the shipping method stored in the
 * user's registration for one auction. A tap looks up the registration in the user controller. If
 * there is none, an alert is shown; otherwise a single-choice dialog offers the methods and sends
 * the choice through updateAuctionRegistration. The success event and a newly available user
 * profile both redraw the list, and a failure shows an error dialog.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.ShippingPreferencesFragment;
import com.fentazo.auctions.event.UpdateAuctionRegistrationErrorEvent;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.CroutonWrapper;

import java.util.Arrays;

/**
 * Lists the upcoming auctions with the user's shipping method for each; tapping an auction the user is
 * registered to lets him choose another method, which is saved with his auction registration.
 */
public class ShippingPreferencesActivity extends ToolbarActivity implements ClassicAuctionQueryFragment.Callbacks {

    @Override
    protected int getContentView() {
        return R.layout.activity_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.profile_option_shipping);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        // Adds the list only when the container is empty, so recreation keeps the restored list.
        if (fm.findFragmentById(R.id.fragment) == null) {
            fm.beginTransaction().add(R.id.fragment, ShippingPreferencesFragment.createInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry item) {
        final RegistrationEntry registration = getUserController().getAuctionRegistration(item.getId());
        // Without a registration there is nothing to store the method on.
        if (registration == null) {
            CroutonWrapper.showAlert(this, R.string.shipping_preferences_not_registered);
            return;
        }

        // shipping_options_array[0] is the "not specified" label, [i + 1] the label of shipping_options_fields_array[i]
        final String[] labels = getResources().getStringArray(R.array.shipping_options_array);
        final String[] methods = getResources().getStringArray(R.array.shipping_options_fields_array);
        // indexOf gives -1 when the stored method is null or not in the field array, and the
        // dialog then starts with no item checked. Example: a method equal to methods[2] checks
        // item 2, whose label is labels[3], because the shown labels drop index 0.
        final int checked = Arrays.asList(methods).indexOf(registration.getShippingMethod());

        new AlertDialog.Builder(this)
                .setTitle(R.string.shipping_preferences_select)
                .setSingleChoiceItems(Arrays.copyOfRange(labels, 1, labels.length), checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // which indexes the shown labels. These line up with methods once
                                // labels[0] is dropped, so methods[which] is the picked method.
                                registration.setShippingMethod(methods[which]);
                                // The progress stays until a success or error event arrives.
                                setToolbarProgressBarVisibility(true);
                                getUserController().updateAuctionRegistration(registration);
                            }
                        })
                .setNegativeButton(R.string.btnCancel, null)
                .show();
    }

    /**
     * The remaining list callbacks have no role on this screen.
     */
    @Override
    public void onUpcomingAuctionsClick() {
    }

    @Override
    public void onLearnAboutUsClick() {
    }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry item) {
    }

    @Override
    public void onSeePastSalesClick() {
    }

    @Override
    protected void onUserProfileAvailable(CustomerDetailRecord userProfile) {
        super.onUserProfileAvailable(userProfile);
        // Redraws the list when a profile becomes available, so the shown methods follow the user
        // controller's current data.
        refreshList();
    }

    public void onEventMainThread(UpdateAuctionRegistrationSuccessEvent event) {
        setToolbarProgressBarVisibility(false);
        refreshList();
    }

    public void onEventMainThread(UpdateAuctionRegistrationErrorEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    private void refreshList() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Skips the redraw while the fragment has no view, for instance before its view is created
        // or after it is destroyed.
        if (fragment instanceof ShippingPreferencesFragment && fragment.getView() != null) {
            ((ShippingPreferencesFragment) fragment).refreshAdapter();
        }
    }
}
