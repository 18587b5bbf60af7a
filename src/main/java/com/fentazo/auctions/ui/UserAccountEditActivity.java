/*
 * Shows one account editor picked from the intent and closes once its change is stored.
 * createFragment turns the type extra and the user record into the edit card, shipping address or
 * add card fragment, and the screen closes at once when none fits. Each editor calls back here,
 * the request goes to the user controller, and its outcome arrives as an EventBus event on the
 * main thread. Errors hide the toolbar progress and show a dialog, leaving the editor open. Card
 * changes are applied to the cached profile before closing, while an address change first waits
 * for a fresh profile, tracked by mWaitingForProfile.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.fentazo.auctions.AuthListener;
import com.fentazo.auctions.CreditCardRegistrationFragment;
import com.fentazo.auctions.EditCardFragment;
import com.fentazo.auctions.EditShippingAddressFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Edits a part of the user's account, chosen by the "fragmentType" extra: 1 edits the card "cardId",
 * 2 edits the contact details and shipping address, 3 adds a card. The user record comes in
 * "com.fentazo.auctions.ui.UserRecord". The activity closes once the change is saved.
 */
public class UserAccountEditActivity extends ToolbarActivity implements AuthListener,
        EditCardFragment.EditCardListener, CreditCardRegistrationFragment.Callbacks {

    public static final String ARG_FRAGMENT_TYPE = "fragmentType";
    public static final String ARG_USER_RECORD = "com.fentazo.auctions.ui.UserRecord";
    public static final String ARG_CARD_ID = "cardId";

    public static final int TYPE_EDIT_CARD = 1;
    public static final int TYPE_EDIT_SHIPPING_ADDRESS = 2;
    public static final int TYPE_ADD_CARD = 3;

    /**
     * Request code of the card scanner; onActivityResult only reacts to this one.
     */
    private static final int SCAN_CARD_REQUEST_CODE = 100;
    private static final String EXTRA_UPDATE_CUSTOMER_REQUEST = "update_customer_request";
    private static final String EXTRA_WAITING_FOR_PROFILE = "waiting_for_profile";

    /**
     * Customer update to send after the shipping address is added; null means only the address is
     * saved.
     */
    private UpdateCustomerRequest mUpdateCustomerRequest;
    /**
     * True from the profile refresh request until a profile or a refresh error arrives. It is
     * saved in the instance state, so a recreated screen still closes when the answer comes.
     */
    private boolean mWaitingForProfile;

    @Override
    protected int getContentView() {
        return R.layout.activity_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Restores the pending address flow, so its later events are handled as they were before
        // recreation.
        if (savedInstanceState != null) {
            mUpdateCustomerRequest = savedInstanceState.getParcelable(EXTRA_UPDATE_CUSTOMER_REQUEST);
            mWaitingForProfile = savedInstanceState.getBoolean(EXTRA_WAITING_FOR_PROFILE);
        }

        FragmentManager fm = getSupportFragmentManager();
        // Builds an editor only when the container is empty. A recreated activity keeps its
        // restored editor and does not read the intent again.
        if (fm.findFragmentById(R.id.fragment) == null) {
            Fragment fragment = createFragment(getIntent());
            if (fragment != null) {
                fm.beginTransaction().add(R.id.fragment, fragment).commit();
            } else {
                // No editor could be built from the intent, so there is nothing to show.
                finish();
            }
        }
    }

    private Fragment createFragment(Intent intent) {
        CustomerDetailRecord record = intent.getParcelableExtra(ARG_USER_RECORD);
        if (record == null) {
            // Every editor needs the record, so without it the screen closes.
            return null;
        }
        // Cards are edited or added against the shipping address, or the home address when there
        // is no shipping address; both may be null.
        AddressEntry address = record.getShippingAddress() != null ? record.getShippingAddress() : record.getHomeAddress();

        // A missing type reads as 0 and falls to default, which closes the screen.
        switch (intent.getIntExtra(ARG_FRAGMENT_TYPE, 0)) {
            case TYPE_EDIT_CARD:
                String cardId = intent.getStringExtra(ARG_CARD_ID);
                if (record.getCreditCards() != null) {
                    for (CreditCardEntry card : record.getCreditCards()) {
                        // Calls equals on the card's own id, so a null cardId extra matches no
                        // card.
                        if (card.getCreditCardId() != null && card.getCreditCardId().equals(cardId)) {
                            return EditCardFragment.newInstance(card, address);
                        }
                    }
                }
                // With an unknown card id or no cards, the screen closes without an editor.
                return null;
            case TYPE_EDIT_SHIPPING_ADDRESS:
                return EditShippingAddressFragment.newInstance(record);
            case TYPE_ADD_CARD:
                // There is no card yet, so the fragment is given only the address.
                return CreditCardRegistrationFragment.newInstance(null, address);
            default:
                return null;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, as are results that lack the scan extra.
        if (requestCode == SCAN_CARD_REQUEST_CODE && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            // The scan is dropped if the add card editor is no longer shown.
            if (fragment instanceof CreditCardRegistrationFragment) {
                ((CreditCardRegistrationFragment) fragment).processScanResult(scanResult);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_UPDATE_CUSTOMER_REQUEST, mUpdateCustomerRequest);
        outState.putBoolean(EXTRA_WAITING_FOR_PROFILE, mWaitingForProfile);
    }

    // AuthListener: only the shipping address is edited here

    @Override
    public void onAddShippingAddress(UpdateCustomerRequest updateCustomerRequest, AddressEntry shippingAddress) {
        // Kept until the address is stored; the add address success handler then sends it.
        mUpdateCustomerRequest = updateCustomerRequest;

        setToolbarProgressBarVisibility(true);
        // Only the address goes out first; the customer update waits for its success.
        getUserController().addShippingAddress(shippingAddress);
    }

    /**
     * The login and account callbacks are not used on this screen.
     */
    @Override
    public void onLoginClick(String email, String password) {
    }

    @Override
    public void onFacebookLoginClick() {
    }

    @Override
    public void onRegisterFacebookClick(String facebookToken, String email, String firstName, String lastName,
            String phoneNumber) {
    }

    @Override
    public void onRegisterClick(String username, String password, String firstName, String lastName,
            String phoneNumber) {
    }

    @Override
    public void onChangePassword(String email, String oldPass, String newPass) {
    }

    @Override
    public void onResetPassword(String email) {
    }

    // EditCardFragment.EditCardListener

    @Override
    public void onUpdateCard(EditCreditCardRequest request, String cardId) {
        setToolbarProgressBarVisibility(true);
        getUserController().updateCreditCard(request, cardId);
    }

    @Override
    public void onRemoveCard(String cardId) {
        setToolbarProgressBarVisibility(true);
        getUserController().deleteCreditCard(cardId);
    }

    // CreditCardRegistrationFragment.Callbacks

    @Override
    public void onScanCreditCardClick() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        // Passes the app token string resource to the scanner under its token extra.
        scanIntent.putExtra("io.card.payment.appToken", getString(R.string.cardio_app_token));
        // Asks for the expiry date only and hides manual entry, so the user either scans a card or
        // leaves the scanner.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        startActivityForResult(scanIntent, SCAN_CARD_REQUEST_CODE);
    }

    @Override
    public void onSubmitCreditCardClick(AddressEntry addressEntry, Card creditCard) {
        // The progress stays until the register success or failure event.
        setToolbarProgressBarVisibility(true);
        getUserController().registerCreditCard(creditCard);
    }

    // EventBus

    public void onEventMainThread(AddAddressSuccessEvent event) {
        // Second step of the address flow: the customer update goes out only after the address is
        // stored.
        if (mUpdateCustomerRequest != null) {
            getUserController().updateUserData(mUpdateCustomerRequest);
        } else {
            // Without a customer update, the address alone was the change, so the profile is
            // reloaded before closing.
            refreshProfileAndFinish();
        }
    }

    public void onEventMainThread(AddAddressFailedEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(UpdateUserSuccessEvent event) {
        // The customer data has changed on the server, so the profile is reloaded and the screen
        // closes once it arrives.
        refreshProfileAndFinish();
    }

    public void onEventMainThread(UpdateUserFailedEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(EditCardSuccessEvent event) {
        setToolbarProgressBarVisibility(false);
        CustomerDetailRecord userProfile = getUserController().getUserProfile();
        if (userProfile != null) {
            // Updates the cached profile in place so the account screen shows the card without a
            // reload. With no cached profile, the change exists only on the server.
            userProfile.updateCreditCard(event.entry);
        }
        finish();
    }

    public void onEventMainThread(EditCardFailedEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(RegisterCreditCardSuccessEvent event) {
        setToolbarProgressBarVisibility(false);
        CustomerDetailRecord userProfile = getUserController().getUserProfile();
        if (userProfile != null) {
            userProfile.updateCreditCard(event.creditCardEntry);
        }
        finish();
    }

    public void onEventMainThread(RegisterCreditCardFailedEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(DeleteCreditCardSuccessEvent event) {
        setToolbarProgressBarVisibility(false);
        CustomerDetailRecord userProfile = getUserController().getUserProfile();
        if (userProfile != null) {
            // Removes the card by id from the cached profile before closing.
            userProfile.removeCreditCard(event.getCardId());
        }
        finish();
    }

    public void onEventMainThread(DeleteCreditCardErrorEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    @Override
    protected void onUserProfileAvailable(CustomerDetailRecord userProfile) {
        super.onUserProfileAvailable(userProfile);
        // Closes only for a refresh this screen asked for; a profile that becomes available for
        // other reasons leaves the editor open.
        if (mWaitingForProfile) {
            // The new address is in the profile now: back to the account info
            mWaitingForProfile = false;
            setToolbarProgressBarVisibility(false);
            finish();
        }
    }

    @Override
    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        super.onEventMainThread(event);
        if (mWaitingForProfile) {
            // The change is saved; the account info shows the cached profile until the next refresh
            mWaitingForProfile = false;
            setToolbarProgressBarVisibility(false);
            finish();
        }
    }

    private void refreshProfileAndFinish() {
        // Set before the request, so whichever event answers it, profile or error, closes the
        // screen.
        mWaitingForProfile = true;
        getUserController().refreshUserProfile();
    }
}
