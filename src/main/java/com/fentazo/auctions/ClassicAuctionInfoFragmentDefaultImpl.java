/*
 * Shows one auction's details and the current user's registration state for it in a fragment
 * styled as a dialog without a title. The auction summary comes from the arguments or the saved
 * state. onResume asks the application's auction controller for full details unless a detail entry
 * is already held. The resulting AuctionResponseEvent, received over EventBus between onStart and
 * onStop, replaces the held entry and redraws through updateUI. updateUI fills the title, the
 * date, the description, the feature image, the timed/live badges, and either the calendar button
 * or the registration panel, depending on the tenant build rules. Button clicks are forwarded to
 * the host activity's Callbacks when the host implements it.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.node.AuctionDetailEntry;
import com.fentazo.auctions.svc.node.AuctionImageRecord;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CalendarUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClassicAuctionInfoFragmentDefaultImpl extends ClassicAuctionInfoFragment implements View.OnClickListener, NetworkImageView.Listener {

    public static final String TAG = ClassicAuctionInfoFragmentDefaultImpl.class.getSimpleName();

    /**
     * Cleared when a response event arrives. onResume starts a load only while this is null.
     */
    private Request<?> mRequestInFlight;
    private AuctionsApi mAuctionsApi;
    /**
     * The auction being shown. It can be a plain summary or an AuctionDetailEntry once full
     * details have loaded. updateUI and the registration helpers read it directly.
     */
    protected AuctionSummaryEntry mAuctionSummaryEntry;
    /**
     * Host activity listener, set only when the activity implements Callbacks and cleared on
     * detach, so every use is null-checked.
     */
    private Callbacks mCallbacks;
    private boolean mIsTablet;
    /**
     * Clickable container that toggles the viewing-information and description rows. It is looked
     * up again on every updateUI pass.
     */
    private LinearLayout mExpandableTextView;
    /**
     * Starts false, so the first tap on the expandable container expands it.
     */
    private boolean mIsAuctionInfoExpanded; // toggle field
    /**
     * Header of the expandable section. Its text ends in "+" when collapsed and "-" when expanded.
     */
    private TextView mExpandableTextViewHeader;

    public ClassicAuctionInfoFragmentDefaultImpl() {
        // Required empty public constructor
    }
    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
        mIsTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_classic_auction_info, container, false);
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.imgFeature);
        imageView.setListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Saved state takes priority over the arguments, so an entry refreshed by a response event
        // and saved in onSaveInstanceState survives recreation instead of reverting to the
        // original summary.
        Bundle bundle = savedInstanceState == null ? getArguments(): savedInstanceState;
        
        if(bundle != null) {
            mAuctionSummaryEntry = bundle.getParcelable(ARG_AUCTION_SUMMARY);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateUI makes the root visible when an entry exists, but the next line hides it again.
        // The content only appears once a later updateUI call runs from a response event or
        // refreshState.
        updateUI(view, mAuctionSummaryEntry);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop. Auction responses posted while the
        // fragment is stopped are not delivered here.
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
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // create the auctions API on the request queue
        mAuctionsApi = new AuctionsApi(getRequestQueue());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current entry, which may already be a detail entry, under the same key the
        // arguments use, so onCreateView restores it the same way.
        outState.putParcelable(ARG_AUCTION_SUMMARY, mAuctionSummaryEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches full details only when a summary is held that is not already an
        // AuctionDetailEntry. An entry restored as detail data is shown without a new request.
        if(mRequestInFlight == null && mAuctionSummaryEntry != null && !(mAuctionSummaryEntry instanceof AuctionDetailEntry)) {
            loadPage();
        }
    }

    /**
     * Runs on the main thread because updateUI touches views. The entry is stored even if
     * getView() is null, in which case updateUI returns without drawing.
     */
    public void onEventMainThread(AuctionResponseEvent auctionResponseEvent) {
        mAuctionSummaryEntry = auctionResponseEvent.auction;
        updateUI(getView(), mAuctionSummaryEntry);
        mRequestInFlight = null;
    }

    /**
     * Only triggers the fetch. The result comes back asynchronously as an AuctionResponseEvent
     * handled by onEventMainThread.
     */
    private void loadPage() {
        BaseApplication application = getBaseApplication();
        application.getAuctionController().getAuction(mAuctionSummaryEntry.getId());
   }

    @Override
    public void refresh() {
        loadPage();
    }

    @Override
    public void refreshState() {
        // Redraws from the held entry without fetching, for example after the registration state
        // held by the user controller has changed.
        updateUI(getView(), mAuctionSummaryEntry);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnContactUsEmail:
                if (mCallbacks != null) {
                    mCallbacks.onContactUsEmailButtonClicked();
                }
                break;
            case R.id.btnRegisterToBid:
                if(mCallbacks != null) {
                    mCallbacks.onRegisterToBidButtonClicked();
                }
                break;
            case R.id.btnAddToCalendar:
            	// The add-to-calendar listener is set only inside updateUI, which returns early on
            	// a null entry, so mAuctionSummaryEntry is set by the time this runs.
            	CalendarUtils.launchCalendarEvent(getActivity(), mAuctionSummaryEntry.getStartTime(),
            			mAuctionSummaryEntry.getDurationInMillis(), mAuctionSummaryEntry.getTitle(),
            			mAuctionSummaryEntry.getTruncatedDescription());

                // log add to calendar click event
                AnalyticsUtils.getInstance().trackAddToCalendarClickEvent(
                        mAuctionSummaryEntry.getId());
                break;
            case R.id.btnContactUs:
                if(mCallbacks != null) {
                    mCallbacks.onContactUsButtonClicked();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageRequestStarted(final NetworkImageView view) {
        // Intentionally blank
    }


    @Override
    public void onImageRequestSuccess(final NetworkImageView imageView, final Drawable drawable) {
        // adjust size of image view to relevant size and obtain a matrix that converts the drawable into the new bounds with
        // preserved aspect ratio and then center it inside the bounds.
        if(imageView.getWidth() > 0) {
            // The target size depends on the view width, so the layout must already have been
            // measured.
            fixImageViewSize(imageView, drawable);
        } else {
            // Before the first layout the width is still 0. Sizing is deferred to the next global
            // layout pass.
            ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
            if(viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
                        if(viewTreeObserver != null) {
                            // The listener removes itself so the sizing runs once per image. The
                            // removal method was renamed in Jelly Bean, and the older name is the
                            // only one available below it.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            } else {
                                viewTreeObserver.removeGlobalOnLayoutListener(this);
                            }
                        }
                        fixImageViewSize(imageView, drawable);
                    }
                });
            }
        }
    }

    /**
     * Caps the view height at the screen height and otherwise matches the drawable's aspect ratio
     * at the current view width. A matrix then fits the drawable inside that box, centred. For
     * example, an 800x600 image in a 400-wide view gives ratio 0.75, height 300 and scale 0.5. A
     * 400x2000 image in a 1080-wide view on a 1920-high screen gives height min(1920, 5400) =
     * 1920. The fit scale is then 0.96, and the 384-wide result is offset 348 px from the left.
     */
    protected void fixImageViewSize(NetworkImageView imageView, Drawable drawable) {
        int desiredHeight = getResources().getDisplayMetrics().heightPixels;

        float heightFromRatio = drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
        int temporaryHeight = (int) (heightFromRatio * imageView.getWidth());
        desiredHeight = Math.min(desiredHeight, temporaryHeight);

        // This works with the MATRIX scale type set in onCreateView. Without it the image matrix
        // would be ignored.
        Matrix m = imageView.getImageMatrix();
        RectF drawableRect = new RectF(0,0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0,0,imageView.getWidth(), desiredHeight);
        m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
        imageView.setImageMatrix(m);
        // Only the height field of the existing layout params changes here. No requestLayout call
        // follows in this method.
        imageView.getLayoutParams().height = desiredHeight;
    }


    /**
     * Does nothing until the view exists.
     */
    protected void showLiveNowIfNecessary() {
        if(getView() != null) {
            boolean isLive = mAuctionSummaryEntry.getRealtimeServerUrl() != null;

            // Hide Live Now Badge
            View liveNowIndicator = getView().findViewById(R.id.live_now_badge);
            liveNowIndicator.setVisibility(View.GONE);
            liveNowIndicator.setOnClickListener(this);
        }
    }

    @Override
    public void onImageRequestError(final NetworkImageView view) {
        // Intentionally blank
    }

    /**
     *
     * @param root The fragment's root view
     * @param auctionSummary The auction to update the UI with
     */
    protected void updateUI(final View root, final AuctionSummaryEntry auctionSummary) {
        // Nothing is drawn until both an entry and a root view exist.
        if(auctionSummary == null || root == null) {
            return;
        }

        root.setVisibility(View.VISIBLE);

        AuctionDetailEntry detailEntry = null;
        // Only a detail entry has the full description, the images and the viewing information for
        // the optional section. A plain summary falls back to the truncated description.
        if(auctionSummary instanceof AuctionDetailEntry) {
            detailEntry = (AuctionDetailEntry) auctionSummary;
        }

        // auction title
        TextView tv = (TextView) root.findViewById(R.id.lblTitle);
        tv.setText(auctionSummary.getTitle());

        // auction date
        TextView dateTv = (TextView) root.findViewById(R.id.lblEventDate);
        String startTimeString = DateUtils.convertDateToTimeString(auctionSummary.getStartTime());
        dateTv.setText(String.format(getString(R.string.classic_auction_info_lot_count_and_date),
                        auctionSummary.getLotCount(), startTimeString));

        String description;
        if(detailEntry != null) {
            description = detailEntry.getDescription();
        } else {
            description = auctionSummary.getTruncatedDescription();
        }

        String viewingInformation;
        if(detailEntry != null) {
            viewingInformation = detailEntry.getViewingInformation();
        } else {
            viewingInformation = auctionSummary.getViewingInformation();
        }

        // Expandable View (Optional Fields)
        mExpandableTextView = (LinearLayout) root.findViewById(R.id.layoutExpandableAuctionInfo);
        // A new listener is attached on each redraw, replacing the previous one, so repeated
        // updateUI calls do not stack toggles.
        mExpandableTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandAuctionInformationField();
            }
        });
        mExpandableTextViewHeader = (TextView) root.findViewById(R.id.lblExpandableTextViewHeader);
        mExpandableTextViewHeader.setText(String.format(getString(R.string.classicauctioninfo_viewinginfo_header),"+"));


        // The feature image and the optional fields are filled only for detail entries. A summary
        // leaves them as they are in the layout.
        if(detailEntry != null) {

            // Load Feature Image
            NetworkImageView imageView = (NetworkImageView) root.findViewById(R.id.imgFeature);
            ArrayList<AuctionImageRecord> imageRecords = detailEntry.getImages();
            // Only the first image record is shown. An empty or null list leaves the image view
            // unchanged.
            if(imageRecords != null && imageRecords.size() > 0) {
                imageView.setImageUrl(imageRecords.get(0).getDetailUrl(), getImageLoader());
            }

            // Load Optional Fields
            TextView tvHeader = (TextView) root.findViewById(R.id.lblViewingInfoHeader);
            TextView tvContent = (TextView) root.findViewById(R.id.lblViewingInfo);
            mExpandableTextView.setVisibility(View.VISIBLE);
            // Whitespace-only viewing information counts as empty. It hides the header and leaves
            // the content label unchanged.
            if(viewingInformation != null && viewingInformation.trim().length() > 0) {
                tvContent.setText(viewingInformation);
            } else {
                tvHeader.setVisibility(View.GONE);
            }

            TextView descriptionHeaderTextView = (TextView) root.findViewById(R.id.lblDescriptionHeader);
            TextView descriptionTextView = (TextView) root.findViewById(R.id.lblDescription);

            // auction description
            if(descriptionHeaderTextView != null && descriptionTextView != null) {
                // The expandable section is hidden only when both the description and the location
                // name are null. A null description with a location keeps the section visible.
                if(description != null) {
                    descriptionTextView.setText(description);
                }
                else if(description == null && detailEntry.getLocationName() == null) {
                    mExpandableTextView.setVisibility(View.GONE);
                    mExpandableTextViewHeader.setVisibility(View.GONE);
                }
            }
        }


        boolean isLiveSalesEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();
        Button addToCalendarButton = (Button) root.findViewById(R.id.btnAddToCalendar);
        Button registerToBidButton = (Button) root.findViewById(R.id.btnRegisterToBid);
        // With live sales enabled, the registration panel replaces the calendar button. Otherwise
        // the register button is hidden and the calendar button is offered.
        if(isLiveSalesEnabled){
            addToCalendarButton.setVisibility(View.GONE);
            //Update Registration Status / Form
            updatePendingRegistrationView(root);
        } else {
            registerToBidButton.setVisibility(View.GONE);

            //Display Add To Calendar Button

            addToCalendarButton.setVisibility(View.VISIBLE);
            addToCalendarButton.setOnClickListener(this);
        }

        // Runs after both branches, so it decides the register button's final visibility. It can
        // show the button even where the non-live-sales branch just hid it.
        showRegisterToBidButton(root);

        // auction type
        TextView auctionTypeTextView = (TextView) root.findViewById(R.id.lblAuctionType);
        ImageView auctionTypeImageView = (ImageView) root.findViewById(R.id.imgAuctionType);
        String auctionType;
        if (auctionSummary.isTimedAuction()) {
            auctionType = getString(R.string.auction_type_timed);
        } else {
            auctionType = getString(R.string.auction_type_live);
        }
        auctionTypeTextView.setText(auctionType);
        // The same timed/live test chooses both the label and its matching icon.
        int drawableResourceId = auctionSummary.isTimedAuction() ? R.drawable.timed_white : R.drawable.live_white;
        auctionTypeImageView.setImageResource(drawableResourceId);

        // live auction indicator; the Live Now badge is always hidden
        showLiveNowIfNecessary();

        // The badge is optional in the layout. When present, it shows the start date and, if they
        // differ, an end date.
        View timedAuctionBadge = root.findViewById(R.id.timed_auction_badge);
        if (timedAuctionBadge != null) {
            View badgeDateFrom = timedAuctionBadge.findViewById(R.id.badgeDateFrom);
            View badgeDateTo = timedAuctionBadge.findViewById(R.id.badgeDateTo);
            View badgeDivider = timedAuctionBadge.findViewById(R.id.badgeDivider);

            // The "to" date and the divider are reset to visible first, because the same views are
            // reused across redraws and an earlier pass may have hidden them.
            badgeDateTo.setVisibility(View.VISIBLE);
            badgeDivider.setVisibility(View.VISIBLE);

            if(mAuctionSummaryEntry.isTheSameDay()) {
                badgeDateTo.setVisibility(View.GONE);
                badgeDivider.setVisibility(View.GONE);
            }

            if(mAuctionSummaryEntry.isTimedAuction()) {
                timedAuctionBadge.setVisibility(View.VISIBLE);
                fillBadgeView(mAuctionSummaryEntry, badgeDateFrom, 0L);
                // The end date is computed as start time plus duration. It is filled even when a
                // same-day auction has hidden it.
                fillBadgeView(mAuctionSummaryEntry, badgeDateTo, mAuctionSummaryEntry.getDurationInMillis());
            } else {
                timedAuctionBadge.setVisibility(View.VISIBLE);

                fillBadgeView(mAuctionSummaryEntry, badgeDateFrom, 0L);

                // A non-timed auction with zero duration has no end date, so only the start date
                // is shown.
                if(mAuctionSummaryEntry.getDurationInMillis() == 0L) {
                    badgeDateTo.setVisibility(View.GONE);
                    badgeDivider.setVisibility(View.GONE);
                } else {
                    fillBadgeView(mAuctionSummaryEntry, badgeDateTo, mAuctionSummaryEntry.getDurationInMillis());
                }
            }
        }
    }

    /**
     * A user with no profile is treated like one with no registration record. Both lead to the
     * NONE state, which offers the register button.
     */
    protected void updatePendingRegistrationView(final View root) {
        UserController userController = BaseApplication.getAppInstance().getUserController();
        if(userController.getUserProfile() != null) {
            RegistrationEntry registrationEntry = userController.getAuctionRegistration(mAuctionSummaryEntry.getId());
            updateViewAccordingToState(root,
                    (registrationEntry != null) ? registrationEntry.getPendingRegistrationState()
                            : RegistrationEntry.PendingRegistrationState.NONE, registrationEntry);
        }else{
            updateViewAccordingToState(root, RegistrationEntry.PendingRegistrationState.NONE, null);
        }
    }

    /**
     * Resets every state-specific widget to hidden, then shows only those the given state needs.
     * The status and details strings default to empty, and the status colour defaults to white.
     */
    private void updateViewAccordingToState(final View view, final RegistrationEntry.PendingRegistrationState state, final RegistrationEntry registrationEntry) {
        String registrationStatus = "";
        String registrationDetails = "";
        int registrationStatusColor = R.color.white;

        View pendingRegistrationView = view.findViewById(R.id.pendingRegistrationView);
        pendingRegistrationView.setVisibility(View.VISIBLE);

        Button registerToBidButton = (Button) view.findViewById(R.id.btnRegisterToBid);
        registerToBidButton.setVisibility(View.GONE);

        View declinedContactUsButton = view.findViewById(R.id.btnContactUs);
        declinedContactUsButton.setVisibility(View.GONE);

        View declinedContactUsEmailButton = view.findViewById(R.id.btnContactUsEmail);
        declinedContactUsEmailButton.setVisibility(View.GONE);

        View approvedTermsLayout = view.findViewById(R.id.layoutTermsApprovedState);
        approvedTermsLayout.setVisibility(View.GONE);

        TextView approvedTermsLbl = (TextView) view.findViewById(R.id.lblTermsApprovedState);

        ImageView statusImageView = (ImageView) view.findViewById(R.id.imgStatusMessage);
        switch(state) {
            case PENDING:
                registrationStatus = getString(R.string.registration_pending_msg);
                registrationDetails = getString(R.string.registration_pending_details);

                statusImageView.setImageResource(R.drawable.pending);
                break;
            case DECLINED:
                registrationStatus = getString(R.string.registration_declined_msg);
                registrationDetails = getString(R.string.registration_declined_details);
                registrationStatusColor = R.color.red;

                statusImageView.setImageResource(R.drawable.declined);

                String contactEmailAddress = TenantBuildRules.getInstance().getContactEmailAddress();

                // Each contact button appears only when the tenant configures the matching phone
                // number or email address, so a declined user may see zero, one or two of them.
                if(TenantBuildRules.getInstance().getContactPhoneNumber() != null) {
                    declinedContactUsButton.setVisibility(View.VISIBLE);
                    declinedContactUsButton.setOnClickListener(this);
                }

                if(contactEmailAddress != null) {
                    declinedContactUsEmailButton.setVisibility(View.VISIBLE);
                    declinedContactUsEmailButton.setOnClickListener(this);
                }

                break;
            case APPROVED:
                registrationStatus = getString(R.string.registration_approved_msg);
                // This method is only given APPROVED from a non-null registration entry in
                // updatePendingRegistrationView, so the paddle lookup has an entry here.
                String paddle = registrationEntry.getPaddle();
                registrationDetails = String.format(getString(R.string.registration_approved_details), paddle);
                // The approved message and the paddle details are merged into the status line.
                // Clearing the details afterwards makes the details label hide below.
                registrationStatus = String.format("%s %s", registrationStatus, registrationDetails);
                registrationDetails = "";
                registrationStatusColor = R.color.green_dark;

                approvedTermsLayout.setVisibility(View.VISIBLE);

                String information = getString(R.string.registration_approved_information);
                String terms = getString(R.string.terms_and_conditions);

                SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("%s %s", information, terms));

                // The plus one skips the space that the format places between the two strings. For
                // example, information "Read" (4 chars) and terms "Terms" (5 chars) give "Read
                // Terms", and the span covers 5 to 10, which is exactly "Terms".
                int idx1 = information.length() + 1;
                int idx2 = idx1 + terms.length();

                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(mCallbacks != null) {
                            mCallbacks.onTermsAndServiceButtonClicked();
                        }
                    }
                }, idx1, idx2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                approvedTermsLbl.setText(ssb);

                // The whole label is also clickable, so a tap anywhere on it opens the terms, not
                // only a tap on the span.
                approvedTermsLbl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mCallbacks != null) {
                            mCallbacks.onTermsAndServiceButtonClicked();
                        }
                    }
                });

                statusImageView.setImageResource(R.drawable.check);

                break;
            case NONE:
                // With no registration the panel is hidden. The status labels below still receive
                // the empty strings.
                pendingRegistrationView.setVisibility(View.GONE);

                registerToBidButton.setVisibility(View.VISIBLE);
                registerToBidButton.setOnClickListener(this);
        }

        // Applied after the switch, so the tenant and registration rules override the visibility
        // set in the NONE case.
        showRegisterToBidButton(view);

        TextView registrationStatusView = (TextView) view.findViewById(R.id.lblStatusMessage);
        // The status strings go through Html.fromHtml, so any markup in the string resources is
        // rendered instead of shown literally.
        registrationStatusView.setText(Html.fromHtml(registrationStatus));
        registrationStatusView.setTextColor(getResources().getColor(registrationStatusColor));

        TextView registrationDetailsView = (TextView) view.findViewById(R.id.lblDetailsMessage);
        registrationDetailsView.setText(Html.fromHtml(registrationDetails));
        registrationDetailsView.setVisibility(registrationDetails.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showRegisterToBidButton(final View root) {
        Button registerToBidButton = (Button) root.findViewById(R.id.btnRegisterToBid);

        boolean useUnifiedRegistration = TenantBuildRules.getInstance().useUnifiedRegistration();
        boolean isRegisteredToAuction = getUserController().isRegisteredToAuction(mAuctionSummaryEntry.getId());
        // The button shows only when unified registration is off, the user is not yet registered
        // for this auction, and register-to-bid is enabled for the tenant. Any one of these being
        // false hides it.
        boolean show = (!useUnifiedRegistration && !isRegisteredToAuction && TenantBuildRules.getInstance().isRegisterToBidEnabled());

        registerToBidButton.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    private void expandAuctionInformationField() {
        TextView tvViewingInfo = (TextView)findViewById(R.id.lblViewingInfo);
        TextView tvViewingInfoHeader = (TextView)findViewById(R.id.lblViewingInfoHeader);
        TextView tvDescription = (TextView)findViewById(R.id.lblDescription);
        TextView tvDescriptionHeader = (TextView)findViewById(R.id.lblDescriptionHeader);

        // A single flag drives all four rows together, and the header marker flips between "+" and
        // "-" to match.
        if (mIsAuctionInfoExpanded) {
            tvViewingInfo.setVisibility(View.GONE);
            tvViewingInfoHeader.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
            tvDescriptionHeader.setVisibility(View.GONE);
            mExpandableTextViewHeader.setText(String.format(getString(R.string.classicauctioninfo_viewinginfo_header), "+"));
        } else {
            tvViewingInfo.setVisibility(View.VISIBLE);
            tvViewingInfoHeader.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);
            tvDescriptionHeader.setVisibility(View.VISIBLE);
            mExpandableTextViewHeader.setText(String.format(getString(R.string.classicauctioninfo_viewinginfo_header), "-"));
        }

        mIsAuctionInfoExpanded = !mIsAuctionInfoExpanded;
    }

    /**
     * Shows the weekday, the day of month and the month of the auction start shifted by
     * additionalTime milliseconds. A shift of 0 gives the start date, and the duration gives the
     * end date. Names use the device's default locale and time zone and are upper-cased.
     */
    private void fillBadgeView(AuctionSummaryEntry item, View badge, long additionalTime) {
        TextView lblDay = (TextView) badge.findViewById(R.id.lblDateDayOfWeek);
        TextView lblDayOfMonth = (TextView) badge.findViewById(R.id.lblDateDayOfMonth);
        TextView lblMonth = (TextView) badge.findViewById(R.id.lblMonth);

        Date eventDate = item.getStartTime();
        Calendar mCalendar = Calendar.getInstance();
        // Adding milliseconds rather than calendar days means a duration that crosses midnight
        // moves the badge to the next date. For example, a 22:00 start with a three-hour duration
        // shows the following day.
        mCalendar.setTimeInMillis(eventDate.getTime() + additionalTime);

        int calendarDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        String calendarDayOfWeek = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        String calendarMonth = mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

        lblDay.setText(calendarDayOfWeek);
        lblMonth.setText(calendarMonth);

        lblDayOfMonth.setText(String.valueOf(calendarDayOfMonth));
    }
}
