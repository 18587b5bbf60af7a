/*
 * Shows the second register-to-bid step. The user picks one of their saved credit cards, may
 * choose a preferred payment method, and ticks the terms checkbox (and the age checkbox where the
 * build asks for it) before the host activity is told to register. newInstance stores a shipping
 * address and a customer update request as arguments; onCreate reads them, and they are passed on
 * when the user adds or edits a card. Views are wired in onActivityCreated, and the card list is
 * rebuilt in every onResume. The chosen card is held as a row view whose tag is its
 * CreditCardEntry, and the register button hands that entry to the activity's
 * RegisterToBidListener.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CreditCardImageFactory;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.List;

public class RegisterToBidSecondStepFragment extends BaseFragment implements
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = RegisterToBidSecondStepFragment.class.getSimpleName();

    /**
     * Keys are built from TAG, so this one reads
     * "RegisterToBidSecondStepFragment.key_shipping_address".
     */
    public static final String ARG_SHIPPING_ADDRESS =
            RegisterToBidSecondStepFragment.TAG + ".key_shipping_address";
    public static final String ARG_UPDATE_CUSTOMER_REQUEST =
            RegisterToBidSecondStepFragment.TAG + ".upadate_customer_request";

    /**
     * Set in onAttach from the host activity; the register button reports the chosen card and
     * payment method to it.
     */
    private RegisterToBidListener mListener;
    /**
     * Row view of the chosen card, not the entry itself; the entry is read back from its tag.
     * Stays null until some row is built as selected.
     */
    private View mSelectedCreditCard;
    private LinearLayout mUserCreditCardsContainer;
    private Spinner mPreferredPaymentMethod;
    private AddressEntry mAddressEntry;
    private UpdateCustomerRequest mUpdateCustomerRequest;
    private CheckBox mTerms;
    private CheckBox mAge;

    /**
     * Implemented by the host activity, which receives the chosen card, a billing address and the
     * payment code from getPreferredPaymentMethod.
     */
    public interface RegisterToBidListener {
        void onRegisterToBid(
                CreditCardEntry selectedCard,
                AddressEntry billingAddress,
                String prefferedPayment);
    }

    /**
     * Android re-creates fragments through an empty public constructor, so values are passed as
     * arguments through newInstance instead.
     */
    public RegisterToBidSecondStepFragment() {
    }

    /**
     * Both values go into the argument bundle as parcelables so they survive re-creation; a null
     * address later blocks the add-card flow.
     */
    public static RegisterToBidSecondStepFragment newInstance(
            UpdateCustomerRequest updateCustomerRequest,
            AddressEntry address) {
        RegisterToBidSecondStepFragment fragment = new RegisterToBidSecondStepFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHIPPING_ADDRESS, address);
        args.putParcelable(ARG_UPDATE_CUSTOMER_REQUEST, updateCustomerRequest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Register to bid second step";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host doesn't implement the listener, not at the first
        // register tap.
        try {
            mListener = (RegisterToBidListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " +
                    RegisterToBidListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get shipping address and customer request.
        Bundle args = getArguments();
        // Without arguments both fields stay null, and the add-card button then only shows an
        // alert.
        if (args != null) {
            mAddressEntry = (AddressEntry) args.get(ARG_SHIPPING_ADDRESS);
            mUpdateCustomerRequest = (UpdateCustomerRequest) args.get(ARG_UPDATE_CUSTOMER_REQUEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_to_bid_second_step, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserCreditCardsContainer = (LinearLayout) findViewById(R.id.registration_user_credit_card);
        mPreferredPaymentMethod = (Spinner) findViewById(R.id.registrationPrefPaymentMethod);
        // Build rules can hide whole sections; the spinner is still set up below and
        // getPreferredPaymentMethod still reads its position.
        if (!DefaultBuildRules.getInstance().isPreferredPaymentMethodEnabled()) {
            findViewById(R.id.layoutPrefPaymentMethod).setVisibility(View.GONE);
        }

        if (!DefaultBuildRules.getInstance().isAddingCreditCardEnabled()) {
            findViewById(R.id.layoutAddCard).setVisibility(View.GONE);
        }

        findViewById(R.id.registration_add_new_card).setOnClickListener(this);
        findViewById(R.id.registration_btn_register).setOnClickListener(this);

        // The checkbox fields must be set here before any register tap, because validateCheckboxes
        // reads them.
        preparePreferredPaymentMethodView();
        initCheckboxes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, not once, so cards added or edited on another screen
        // appear on return while the earlier choice is kept.
        prepareUserCreditCardList();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.registration_btn_register:
                // The checkboxes are checked first. After that a card is required, unless the
                // tenant build disables adding cards, in which case registration goes ahead with a
                // null card.
                if (validateCheckboxes()) {
                    CreditCardEntry selectedCard = null;
                    if (mSelectedCreditCard != null) {
                        selectedCard = (CreditCardEntry) mSelectedCreditCard.getTag();
                    }
                    // The billing address passed to the listener is null on this path.
                    AddressEntry selectedAddress = null;
                    if (selectedCard != null
                            || !TenantBuildRules.getInstance().isAddingCreditCardEnabled()) {
                        mListener.onRegisterToBid(
                                selectedCard,
                                selectedAddress,
                                getPreferredPaymentMethod());
                    } else {
                        showToast(getString(R.string.credit_card_not_selected));
                    }
                } else {
                    showToast(getString(R.string.fill_all_fields));
                }
                break;
            case R.id.registration_add_new_card:
                // The card form needs the shipping address from the arguments; without it the user
                // only sees an alert.
                if (mAddressEntry != null) {
                    CreditCardRegistrationFragment registerToBidSecondStepFragment =
                            CreditCardRegistrationFragment.newInstance(mUpdateCustomerRequest, mAddressEntry);
                    replaceFragment(registerToBidSecondStepFragment, true);
                } else {
                    CroutonWrapper.showAlert(getActivity(),
                            getResources().getString(R.string.credit_card_registration_address_required));
                }
                break;

            default:
                break;
        }

    }

    /**
     * Clears and refills the card container from the user profile. The earlier choice is matched
     * by equals against each entry. If nothing was chosen, the first card is marked.
     */
    private void prepareUserCreditCardList() {
        mUserCreditCardsContainer.removeAllViews();

        // Read after removeAllViews is safe because the detached row keeps its tag; it has to be
        // read before new rows replace mSelectedCreditCard.
        CreditCardEntry selectedCreditCard = null;
        if (mSelectedCreditCard != null) {
            selectedCreditCard = (CreditCardEntry) mSelectedCreditCard.getTag();
        }
        List<CreditCardEntry> entries = getUserController().getUserProfile().getCreditCards();
        // A null list leaves the container empty and the divider as it was.
        if (entries != null) {
            View divider = findViewById(R.id.registration_add_new_card_divider);
            divider.setVisibility(View.VISIBLE);
            for (int i = 0; i < entries.size(); i++) {
                CreditCardEntry entry = entries.get(i);
                // && binds tighter than ||, so this means (earlier match) or (no earlier choice
                // and first row). E.g. cards [A, B] with B chosen before: only B is marked; with
                // no choice, only A.
                View creditCardView = inflateUserCardView(entry,
                        selectedCreditCard != null && selectedCreditCard.equals(entry) ||
                        selectedCreditCard == null && i == 0);
                mUserCreditCardsContainer.addView(creditCardView);
            }
        }
    }

    /**
     * Builds one card row, tags it with its entry and, when isSelected, makes it the current
     * choice. A null entry or null card info leaves the title and image as the layout sets them.
     */
    private View inflateUserCardView(final CreditCardEntry creditCard, boolean isSelected) {
        final View creditCardView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_credit_card_item,
                mUserCreditCardsContainer, false);
        final RadioButton cardSelectedIndicator = (RadioButton) creditCardView.findViewById(R.id.card_selected);
        TextView cardTitle = (TextView) creditCardView.findViewById(R.id.card_title);
        ImageView cardImage = ((ImageView) creditCardView.findViewById(R.id.card_image));
        if (creditCard != null && creditCard.getCardInfo() != null) {
            cardTitle.setText(creditCard.getCardInfo());
            CreditCardImageFactory.setCreditCardImage(creditCard, cardImage);
        }
        creditCardView.setTag(creditCard);
        if (isSelected) {
            mSelectedCreditCard = creditCardView;
            cardSelectedIndicator.setChecked(true);
        }
        // The rows are inflated one by one and not grouped, so this listener does the radio
        // behaviour itself: it unchecks the old row's button and records this row as the choice.
        cardSelectedIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener runs, isChecked already shows the state after the tap.
                boolean isNewCardSelected = cardSelectedIndicator.isChecked() && !creditCardView.isSelected();

                if (isNewCardSelected) {
                    RadioButton oldSelection =
                            ((RadioButton) mSelectedCreditCard.findViewById(R.id.card_selected));
                    oldSelection.setChecked(false);

                    cardSelectedIndicator.setChecked(true);
                    mSelectedCreditCard = creditCardView;
                }
            }
        });
        // Opens EditCardFragment for this entry with the shipping address; on return, onResume
        // rebuilds the list.
        creditCardView.findViewById(R.id.card_edit).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(
                        EditCardFragment.newInstance(creditCard, mAddressEntry),
                        true);
            }
        });
        return creditCardView;
    }


    /**
     * The order of items in R.array.payment_methods must match the position-to-code mapping in
     * getPreferredPaymentMethod.
     */
    private void preparePreferredPaymentMethodView() {
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(getActivity(), R.array.payment_methods,
                        android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mPreferredPaymentMethod.setAdapter(adapter);
    }

    /**
     * Passes when both checkboxes are missing from the layout. Otherwise terms must be ticked, and
     * age too only when the build asks for age confirmation. E.g. terms ticked and age unticked:
     * true if confirmation is off, false if it is on.
     */
    private boolean validateCheckboxes() {
        boolean isAgeConfirmation =
                DefaultBuildRules.getInstance().hasAuctionRegistrationAgeConfirmation();

        return (mTerms == null && mAge == null) ||
                (mTerms.isChecked() && !isAgeConfirmation) ||
                (mTerms.isChecked() && isAgeConfirmation && mAge.isChecked());
    }

    /**
     * The age box is hidden when the build doesn't ask for age confirmation, and
     * validateCheckboxes then ignores its state.
     */
    private void initCheckboxes() {
        mTerms = (CheckBox) findViewById(R.id.registration_checkbox_terms);
        mAge = (CheckBox) findViewById(R.id.registration_checkbox_age);

        TextView termsMessage = (TextView) findViewById(R.id.registration_terms_message);
        // LinkMovementMethod is what lets the ClickableSpan set below receive taps.
        termsMessage.setMovementMethod(LinkMovementMethod.getInstance());
        termsMessage.setText(getTermsMessage());

        if (mAge != null && mTerms != null) {
            boolean hasAgeConfirmation =
                    DefaultBuildRules.getInstance().hasAuctionRegistrationAgeConfirmation();
            if (!hasAgeConfirmation) {
                mAge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joins the message and link text with one space. When terms are available, only the link part
     * is made clickable and opens the terms page in WebViewActivity without the menu drawer. E.g.
     * a 10-character message and a 5-character link: the span covers 11 to 16 and skips the space
     * at index 10.
     */
    private SpannableStringBuilder getTermsMessage() {
        String msg = getString(R.string.terms_and_conditions_checkbox);
        String link = getString(R.string.terms_and_conditions);
        SpannableStringBuilder spannable =
                new SpannableStringBuilder(String.format("%s %s", msg, link));
        if (DefaultBuildRules.getInstance().isTermsAvailable()) {
            int idx1 = msg.length() + 1;
            int idx2 = idx1 + link.length();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
                    intent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                    startActivity(intent);
                }
            }, idx1, idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Maps the spinner position to the code sent to the listener: 0 is credit_card, 1 is
     * wire_transfer, 2 is cheque. Any other position, including -1 when nothing is selected, gives
     * an empty string.
     */
    private String getPreferredPaymentMethod() {
        int position = mPreferredPaymentMethod.getSelectedItemPosition();

        String preferredPaymentMethod = "";

        switch(position) {
            case 0:
                preferredPaymentMethod = "credit_card";
                break;
            case 1:
                preferredPaymentMethod = "wire_transfer";
                break;
            case 2:
                preferredPaymentMethod = "cheque";
                break;
        }

        return preferredPaymentMethod;
    }
}
