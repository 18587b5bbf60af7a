/*
 * Drives a bidder's registration for one auction as a series of fragments in one container,
 * swapping that container with a progress panel while server calls run. The first-step fragment
 * collects customer and shipping details, which onNextClick stores in the shared
 * AuctionRegistrationRequest. The second step then collects the card and billing address, and
 * onRegisterToBid completes the request and hands it to the bid controller. Card add, edit and
 * delete go through the user controller. Results arrive as main-thread event callbacks that hide
 * the progress panel and either show an error or update the cached profile.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentazo.auctions.CreditCardRegistrationFragment;
import com.fentazo.auctions.EditCardFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.RegisterToBidFirstStepFragment;
import com.fentazo.auctions.RegisterToBidSecondStepFragment;
import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.CroutonWrapper;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

@SuppressWarnings("unused")
public class BidderRegistrationActivity extends ToolbarActivity implements RegisterToBidFirstStepFragment.Callbacks,
        CreditCardRegistrationFragment.Callbacks, RegisterToBidSecondStepFragment.RegisterToBidListener,
        EditCardFragment.EditCardListener {

    /**
     * Values for ARG_REGISTRATION_TYPE. Only TYPE_JOIN_LIVE_AUCTION changes behaviour in this
     * class: after a successful registration it opens live sales when the auction has a realtime
     * server URL.
     */
    public static final int TYPE_PLACE_BID = 0;
    public static final int TYPE_AUCTION_DETAILS = 1;
    public static final int TYPE_JOIN_LIVE_AUCTION = 2;
    public static final String ARG_REGISTRATION_TYPE = "registrationType";
    /**
     * Bundle key under which mRegistrationReq is saved in onSaveInstanceState and read back in
     * onCreate, so data from earlier steps survives recreation.
     */
    public static final String REGISTRATION_REQUEST = "registration_request";
    /**
     * Accumulates the registration across steps. Step one adds the customer update and shipping
     * address; step two adds the card id, billing address, auction id and preferred payment
     * method. After onCreate the object is filled in but never replaced.
     */
    private AuctionRegistrationRequest mRegistrationReq;
    /**
     * Fragment currently in the container. onActivityResult checks its type to route scan results,
     * so it must be updated on every swap.
     */
    private Fragment mFragment;
    private AuctionSummaryEntry mAuction;
    private TextView mProgressTextView;
    private View mProgressView;
    private View mFragmentContainer;
    /**
     * Stays TYPE_AUCTION_DETAILS when the intent carries no type.
     */
    private int mRegistrationType = TYPE_AUCTION_DETAILS;

    @Override
    protected int getContentView() {
        return R.layout.activity_bidder_registration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate because window features must be requested before content
        // is added to the window.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.bidder_registration));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // On recreation the earlier steps' data comes back from saved state; otherwise
        // registration starts from an empty request.
        if (savedInstanceState != null) {
            mRegistrationReq = savedInstanceState.getParcelable(REGISTRATION_REQUEST);
        } else {
            mRegistrationReq = new AuctionRegistrationRequest();
        }
        mFragmentContainer = findViewById(R.id.fragment);
        mProgressView = findViewById(R.id.registration_progress_container);
        mProgressTextView = (TextView) findViewById(R.id.registration_progress_message);

        // With no cached profile yet, only the progress panel is shown, and onUserProfileAvailable
        // adds the first step later. With a profile, the first step is shown at once.
        CustomerDetailRecord userProfile = getUserProfile();
        if (userProfile == null) {
            showProgressIndicator(R.string.registration_progress_hint);
        } else {
            showBidderRegFragment();
        }
        mAuction = getIntent().getParcelableExtra(LiveAuctionService.AUCTION_KEY);
        mRegistrationType = getIntent().getIntExtra(ARG_REGISTRATION_TYPE, TYPE_AUCTION_DETAILS);
    }

    private void showBidderRegFragment() {
        hideProgressIndicator();
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored whichever step was showing. A
        // new first step is therefore added only into an empty container, which also stops a later
        // profile callback from adding a second copy.
        mFragment = fm.findFragmentById(R.id.fragment);

        if (mFragment == null) {
            mFragment = RegisterToBidFirstStepFragment.newInstance(getUserProfile());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, mFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow behaves like Back: it pops to the previous step or finishes the
        // activity.
        int id = item.getItemId();
        boolean handled;
        switch (id) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results that carry a scan extra, and only while mFragment is a
        // CreditCardRegistrationFragment; other results are ignored.
        if (data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult") ;
            if (mFragment instanceof CreditCardRegistrationFragment) {
                ((CreditCardRegistrationFragment) mFragment).processScanResult(scanResult);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(REGISTRATION_REQUEST, mRegistrationReq);
    }

    @Override
    public void onScanCreditCardClick() {
        // Opens the card scanner requiring an expiry date but no CVV or postal code, with manual
        // entry suppressed. The scanned card returns through onActivityResult.
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.appToken", getString(R.string.cardio_app_token));
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        startActivityForResult(scanIntent, 100);
    }

    @Override
    public void onNextClick(UpdateCustomerRequest updateCustomerRequest, AddressEntry shippingAddress) {
        // Stores step-one data in the shared request before showing step two, so onRegisterToBid
        // can later set the preferred payment method on this same customer request.
        mRegistrationReq.updateCustomerRequest = updateCustomerRequest;
        mRegistrationReq.shippingAddress = shippingAddress;
        mFragment = RegisterToBidSecondStepFragment.newInstance(updateCustomerRequest, shippingAddress);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment, mFragment);
        // The back-stack entry lets Back return to step one, and lets the onBackPressed calls in
        // the event handlers pop one screen instead of closing the activity.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSubmitCreditCardClick(AddressEntry addressEntry, Card creditCard) {
        // The progress panel stays up until a RegisterCreditCard success or failure event arrives.
        // Only the card is passed to the controller.
        showProgressIndicator(R.string.registration_progress_hint);
        getUserController().registerCreditCard(creditCard);
    }

    @Override
    protected void onUserProfileAvailable(CustomerDetailRecord userProfile) {
        super.onUserProfileAvailable(userProfile);
        // Runs once the profile loads. If a step is already in the container, this only hides the
        // progress panel.
        showBidderRegFragment();
    }

    @Override
    public void onRegisterToBid(CreditCardEntry creditCard, AddressEntry billingAddress, String preferredPaymentMethod) {
        showProgressIndicator(R.string.registration_progress_hint);
        // Builds the final request from step-two input; a null card gives a null creditCardId.
        // This relies on onNextClick having set updateCustomerRequest and on mAuction having come
        // from the intent.
        mRegistrationReq.creditCardId = creditCard != null ? creditCard.getCreditCardId() : null;
        mRegistrationReq.billingAddress = billingAddress;
        mRegistrationReq.auctionId = mAuction.getId();
        mRegistrationReq.updateCustomerRequest.preferred_payment_method = preferredPaymentMethod;
        getBidController().registerToBid(mRegistrationReq);
    }

    @Override
    public void onUpdateCard(EditCreditCardRequest request, String cardId) {
        showProgressIndicator(R.string.registration_progress_hint);
        getUserController().updateCreditCard(request, cardId);
    }

    @Override
    public void onRemoveCard(String cardId) {
        showProgressIndicator(R.string.progress_updating_user_data);
        getUserController().deleteCreditCard(cardId);
    }

    public void onEventMainThread(AuctionRegistrationSuccessEvent event) {
        hideProgressIndicator();
        // Opens LiveSalesActivity only when both the server URL exists and the caller asked to
        // join live. Every success finishes this activity and then requests a fresh user profile.
        if (mAuction.getRealtimeServerUrl() != null && mRegistrationType == TYPE_JOIN_LIVE_AUCTION) {
            //live auction mode
            Intent intent = new Intent(this, LiveSalesActivity.class);
            intent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
            startActivity(intent);
        }

        finish();

        getUserController().refreshUserProfile();
    }

    public void onEventMainThread(AuctionRegistrationFailedEvent event) {
        hideProgressIndicator();
        // Shows an alert only when the event carries an error. The progress panel is hidden either
        // way, so the form can be submitted again.
        if (event != null && event.getError() != null ) {
            CroutonWrapper.showAlert(this, event.getError().getMessage() );
        }
    }

    public void onEventMainThread(EditCardSuccessEvent event) {
        // Patches the cached profile with the edited card before popping back, so the previous
        // screen reads the updated card from the profile.
        getUserProfile().updateCreditCard(event.entry);
        hideProgressIndicator();
        onBackPressed();
    }

    public void onEventMainThread(EditCardFailedEvent event) {
        hideProgressIndicator();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(RegisterCreditCardSuccessEvent event) {
        getUserProfile().updateCreditCard(event.creditCardEntry);
        hideProgressIndicator();
        onBackPressed();
    }

    public void onEventMainThread(RegisterCreditCardFailedEvent event) {
        hideProgressIndicator();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(DeleteCreditCardSuccessEvent event) {
        // Removes the deleted card from the cached profile by id, then pops the current screen.
        getUserProfile().removeCreditCard(event.getCardId());
        hideProgressIndicator();
        onBackPressed();
    }

    public void onEventMainThread(DeleteCreditCardErrorEvent event) {
        hideProgressIndicator();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void hideProgressIndicator() {
        mProgressView.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
    }

    public void showProgressIndicator(int progressMessageResourceId) {
        // Does nothing while a fragment tagged "dialogs" exists, leaving the container as it is.
        // hideProgressIndicator has no such check.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogs");
        if (prev == null) {
            mFragmentContainer.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressTextView.setText(progressMessageResourceId);
        }
    }
}
