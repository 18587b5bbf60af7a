/*
 * Shows the customer's account details (name, home address line and country) and a grid of their
 * credit cards, and passes add-card, edit-address and card choices to the host activity through
 * Callbacks. The record starts out as the one in the fragment arguments. It is replaced by the
 * UserController profile whenever the fragment resumes, a profile-refreshed event arrives, or an
 * option is tapped, and each refresh rewrites the text fields and rebuilds the card adapter. The
 * fragment is registered on the event bus from onStart to onStop.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.CreditCardListAdapter;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.widget.ExpandedGridView;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class UserAccountInfoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CreditCardListAdapter.OnCreditCardSelectedListener {

    /**
     * Key under which newInstance stores the parcelable record and onCreate reads it back.
     */
    public static final String KEY_USER_RECORD = "user_record";

    public static final String SCREEN_NAME = "UserAccountInfoScreen";

    /**
     * Host activity, set only when it implements Callbacks; every use below checks it for null
     * first.
     */
    private Callbacks mCallbacks;

    /**
     * Current record; it stays null when no argument was given and the controller has no profile,
     * and then fillAccountInfo and refreshCardList do nothing.
     */
    private CustomerDetailRecord mUserRecord;

    private ExpandedGridView mExpandedGridView;
    private CreditCardListAdapter mCreditCardListAdapter;

    /**
     * The record goes into the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static UserAccountInfoFragment newInstance(CustomerDetailRecord customerDetailRecords) {
        UserAccountInfoFragment userAccountInfoFragment = new UserAccountInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_RECORD, customerDetailRecords);
        userAccountInfoFragment.setArguments(args);
        return userAccountInfoFragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserRecord = getArguments().getParcelable(KEY_USER_RECORD);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pulls the controller's profile every time the screen becomes visible, so changes stored
        // there while another screen was shown appear on return.
        refreshUserData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the onEventMainThread methods only run while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_account_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View addCreditCardLayout = findViewById(R.id.account_info_add_c_card_layout);
        View addCreditCardHeader = findViewById(R.id.account_info_add_c_card_header);
        // The tenant rule hides both the add-card row and its header; the listener is still
        // attached, but a gone view gets no taps.
        if (!TenantBuildRules.getInstance().isAddingCreditCardEnabled()) {
            addCreditCardLayout.setVisibility(View.GONE);
            addCreditCardHeader.setVisibility(View.GONE);
        }
        addCreditCardLayout.setOnClickListener(this);
        findViewById(R.id.account_info_edit_shipping_address_layout).setOnClickListener(this);
        mExpandedGridView = (ExpandedGridView) findViewById(R.id.account_info_card_list);
        mExpandedGridView.setOnItemClickListener(this);
        // Both calls need the grid and the views found above, which exist only once the view is
        // created, so they run here rather than in onCreate.
        refreshCardList();
        fillAccountInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.my_account_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.account_info_add_c_card_layout:
                // Refreshing first makes the address check and the callback use the controller's
                // latest profile.
                refreshUserData();
                // Adding a card needs a home or a shipping address; with neither, or with no host
                // callbacks, an alert asks for an address instead.
                if (mCallbacks != null && (mUserRecord.getHomeAddress() != null || mUserRecord.getShippingAddress() != null)) {
                    mCallbacks.onAddCreditCardSelected(mUserRecord);
                } else {
                    CroutonWrapper.showAlert(getActivity(), getResources().getString(R.string.credit_card_registration_address_required));
                }
                break;

            case R.id.account_info_edit_shipping_address_layout:
                refreshUserData();
                if (mCallbacks != null) {
                    mCallbacks.onEditShippingAddressSelected(mUserRecord);
                }
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name, so the views can be
     * updated directly.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        refreshUserData();
    }

    /**
     * Refresh errors are ignored and the screen keeps showing the last record.
     */
    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
    }

    /**
     * Only the home address is shown, even though the local variable says shipping. Fields whose
     * value is empty keep their layout text because setAccountInfoParameter skips them.
     */
    private void fillAccountInfo() {
        if (mUserRecord != null) {
            setAccountInfoParameter(R.id.account_info_user_name, mUserRecord.getName());
            AddressEntry shippingAddress = mUserRecord.getHomeAddress();
            if (shippingAddress != null) {
                setAccountInfoParameter(R.id.account_info_city_and_street, shippingAddress.getAddressLine1());
                String country = shippingAddress.getCountry();
                // Falls back to the country code: for "DE", new Locale("",
                // "DE").getDisplayCountry() gives the country name in the device's default
                // language, such as "Germany" on an English device.
                if (country == null || TextUtils.isEmpty(country)) {
                    country = new Locale("", shippingAddress.getCountryCode()).getDisplayCountry();
                }
                setAccountInfoParameter(R.id.account_info_country, country);
            }

        }
    }

    /**
     * A null or empty value leaves the TextView as it was rather than blanking it.
     */
    private void setAccountInfoParameter(int resourceId, String value) {
        if (!TextUtils.isEmpty(value)) {
            TextView accountInfoItem = (TextView) findViewById(resourceId);
            accountInfoItem.setText(value);
        }
    }

    /**
     * The controller's profile wins when present; a null profile keeps the current record instead
     * of clearing the screen.
     */
    private void refreshUserData() {
        UserController userController = getUserController();
        CustomerDetailRecord customerDetailRecord = userController.getUserProfile();
        if (customerDetailRecord != null) {
            mUserRecord = customerDetailRecord;
        }
        fillAccountInfo();
        refreshCardList();
    }

    /**
     * A new adapter is built on each refresh rather than updating the old one, so the grid always
     * matches the record's current card list.
     */
    private void refreshCardList() {
        if (mUserRecord != null) {
            mCreditCardListAdapter = new CreditCardListAdapter(getActivity(), mUserRecord.getCreditCards());
            mCreditCardListAdapter.setOnCreditCardSelectedListener(this);
            mExpandedGridView.setAdapter(mCreditCardListAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onCreditCardSelected(CreditCardEntry creditCardEntry) {
        // The record is updated with the tapped card first, so the host receives the updated
        // record. The edit callback runs only if getCreditCard then returns a card.
        mUserRecord.updateCreditCard(creditCardEntry);
        if (mCallbacks != null && mUserRecord.getCreditCard() != null) {
            mCallbacks.onEditCreditCardSelected(mUserRecord, creditCardEntry.getCreditCardId());
        }
    }

    @Override
    public void onCreditCardChecked(CreditCardEntry creditCardEntry) {
        // Same record update as for a tap, but the host is always told, with the checked entry
        // passed along.
        mUserRecord.updateCreditCard(creditCardEntry);
        if (mCallbacks != null) {
            mCallbacks.onCreditCardSelected(mUserRecord, creditCardEntry);
        }
    }

    /**
     * Implemented by the host activity to act on the options and card grid of this screen.
     */
    public interface Callbacks {

        void onEditShippingAddressSelected(CustomerDetailRecord customerDetailRecord);

        void onAddCreditCardSelected(CustomerDetailRecord customerDetailRecord);

        void onEditCreditCardSelected(CustomerDetailRecord customerDetailRecord, String cardId);

        void onCreditCardSelected(CustomerDetailRecord userRecord, CreditCardEntry creditCardEntry);
    }
}
