/*
 * Shows one auction lot's details and lets the user follow its artist, watch the lot, share it and
 * bid on it. The lot URL comes from fragment arguments, saved state, setUrl or setItem; loadPage
 * asks the LotController to fetch it, and the answer comes back as a LotDetailsResponseEvent or
 * LotDetailsErrorEvent on an EventBus. The handler stores the entry in mAuctionLotDetailEntry,
 * sets the upcoming/active flags and the absentee bid view, then calls updateUI to fill every
 * section and fade the content in. Live-sales LotMessageEvents replace the same entry and redraw
 * it. Events arrive only between onStart and onStop, and the Facebook lifecycle helper must be
 * created in onActivityCreated before the later lifecycle methods forward to it.
 */
package com.fentazo.auctions;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.DocumentEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.DocumentActivity;
import com.fentazo.auctions.ui.widget.AbsenteeBidView;
import com.fentazo.auctions.ui.widget.DocumentView;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.FacebookWrapper;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.ShareUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This fragment shows a lot's details.
 */
public class LotItemReviewFragmentDefaultImpl extends LotItemReviewFragment implements View.OnClickListener, AbsenteeBidView.Callbacks {
	/**
	 * Length in milliseconds of the alpha fade that showFragmentContent runs when the details
	 * first appear.
	 */
	private static final int ANIMATION_FADE_IN = 400;

	/**
	 * Created in onActivityCreated; onActivityResult, onSaveInstanceState, onResume, onPause and
	 * onDestroy all forward to it, so those methods rely on onActivityCreated having run first.
	 */
	private UiLifecycleHelper mFacebookUiLifeCycle;

	/**
	 * Set only when the host activity implements ItemReviewCallbacks and cleared in onDetach, so
	 * every use is null-checked.
	 */
	private ItemReviewCallbacks mCallbacks;

	/**
	 * Detail URL of the lot. It is both the address that gets loaded and the key that incoming
	 * response and live-sales events are matched against. On a fresh start, onActivityCreated
	 * rebuilds it with the tenant's fieldset parameters, and onSaveInstanceState stores it.
	 */
	protected String mUrl;

	private Request<?> mRequestInFlight;

	/**
	 * Null until the first details response arrives; hasMoreData treats null as not loaded yet.
	 * LotDetailsResponseEvent and live-sales LotMessageEvent both replace it.
	 */
	protected AuctionLotDetailEntry mAuctionLotDetailEntry;

	private ViewPager mImagesPager;

	/**
	 * Replaced by a new adapter on every populateImagesPager call; setUrl detaches it from the
	 * pager.
	 */
	private ImagePagerAdapter mImagesAdapter;

	/**
	 * Before a new artist watch or unwatch request is sent, the previous one is cancelled, so only
	 * the latest toggle's response updates isArtistWatched.
	 */
	private Request<?> mWatchArtistRequest;

	/**
	 * Shared by watchItem and unwatchItem, so starting either one cancels whichever lot request is
	 * still pending.
	 */
	private Request<?> mWatchLotRequest;

	private Request<?> mLotItemSummaryRequest;

	/**
	 * Follow state of the primary artist. It is read from each details response, flipped at once
	 * when the button is clicked, and set back by the watch/unwatch error listeners.
	 */
	private boolean isArtistWatched;

	/**
	 * Set by a LotDetailsErrorEvent; once true, onResume stops starting loads by itself, while
	 * refresh and setUrl still load.
	 */
	private boolean mHasError;

	private boolean mIsReloadingBlocked;

	/**
	 * Recreated on each updateBidLabels call from the lot's auction, so it always matches the most
	 * recently drawn details.
	 */
	private LotStatusViewHelper mLotStatusHelper;

	/**
	 * Looked up only by showAbsenteeBidView when live-sales bidding applies; it stays null
	 * otherwise, so every user checks for null.
	 */
	private AbsenteeBidView mAbsenteeBidView;


	/**
	 * Summary handed in through arguments, saved state or setItem. When it is present,
	 * onViewCreated does not start a URL load by itself.
	 */
	protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;

	/**
	 * Built in onActivityCreated on the fragment's request queue; used for the lot and artist
	 * watch calls.
	 */
	private AuctionsApi mAuctionsApi;
	
	/**
	 * Starts as true. It decides the analytics screen name and whether onCreateView hides the
	 * share controls. It is updated from the auction's isUpcoming in setItem and in the details
	 * response, and becomes false when the lot has no auction.
	 */
	protected boolean mIsLotUpcoming = true;
	/**
	 * Together with mIsLotUpcoming, lets showAbsenteeBidView show the bid view for a lot that is
	 * active as well as for an upcoming one.
	 */
	private boolean mIsLotActive = false;

	@Override
	protected String getAnalyticsScreenName() {
		// Read at call time, so the name follows whatever upcoming state the latest response or
		// setItem set.
		return mIsLotUpcoming? "AuctionLotDetailsScreen" : "PastAuctionLotDetailsScreen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_item_review, container, false);
		View v;

		// Saved state is preferred over the arguments, so a restored fragment reuses the summary
		// and flags it saved rather than the ones it was first created with.
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();

		if (bundle != null) {
			mAuctionLotSummaryEntry = bundle.getParcelable(".auctionLotSummaryEntry");
			// The upcoming flag is read from the bundle only when a summary is present; otherwise
			// it keeps its default of true. A bundle without ARG_IS_UPCOMING_ITEM gives false.
			if (mAuctionLotSummaryEntry != null){
				mIsLotActive = mAuctionLotSummaryEntry.isActive();
				mIsLotUpcoming = bundle.getBoolean(ARG_IS_UPCOMING_ITEM);
			}
			mIsReloadingBlocked = bundle.getBoolean(".isReloadingBlocked");
		}

		mImagesPager = (ViewPager) root.findViewById(R.id.viewPager);
		// Only onPageSelected does work: it moves the highlighted dot to the page being shown.
		mImagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setSelectedImageIndicator(position);
			}
		});

		v = root.findViewById(R.id.btnWatchArtist);
		v.setOnClickListener(this);
		// When the tenant has artists turned off, the follow button and its icon are hidden. The
		// click listener is still attached but cannot be reached.
		if (!TenantBuildRules.getInstance().isArtistsEnabled()) {
			View imgFollow = root.findViewById(R.id.imgFollow);
			if (imgFollow != null) {
				imgFollow.setVisibility(View.GONE);
			}
			v.setVisibility(View.GONE);
		}
		
		v = root.findViewById(R.id.btnShareViaFacebook);
		// Non-Facebook users lose the Facebook share button and its separator. The separator id is
		// looked up by name at runtime, and the null check covers layouts that don't contain that
		// view.
		if (v != null && !AuthController.getInstance().isFacebookUser()) {
			v.setVisibility(View.GONE);
			int sepID = getResources().getIdentifier("facebookSeparator", "id", getActivity().getPackageName());
		    v = root.findViewById(sepID);
		    if (v != null) {
		    	v.setVisibility(View.GONE);
		    }
		}

		// wire up buttons
		v = root.findViewById(R.id.btnShare);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = root.findViewById(R.id.btnShareViaEmail);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = root.findViewById(R.id.btnShareViaFacebook);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = root.findViewById(R.id.btnShareViaGooglePlus);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = root.findViewById(R.id.btnShareViaTwitter);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = root.findViewById(R.id.lblShare);
		// hide share for past lots
		if (v != null && !mIsLotUpcoming) {
		    v.setVisibility(View.GONE);
		}
		v = root.findViewById(R.id.containerSharing);
        // hide sharing for past lots
		if (v != null && !mIsLotUpcoming) {
		    v.setVisibility(View.GONE);
		}
		v = root.findViewById(R.id.lblReadMore);
		if (v != null) {
			v.setOnClickListener(this);
		}

		showAbsenteeBidView();
		// until we actually have our fragment data, set it to be invisible.
		root.setVisibility(View.INVISIBLE);

		// The pager's parent gets a LayoutTransition only when Utils.isICS() holds; older devices
		// show changes without animation.
		if (Utils.isICS()) {
			initViewPagerLayoutTransitions();
		}

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// if we have an auction lot summary entry, we'll let it load the page for us.
		if (mAuctionLotSummaryEntry == null) {
			String url = (savedInstanceState != null) ? savedInstanceState.getString(ARG_URL) : getArguments().getString(ARG_URL);
			if (url != null && !url.trim().isEmpty()) {
				setUrl(url);
			}
		}
	}

	/**
	 * Gives the pager's parent a 500 ms layout transition. APPEARING is enabled explicitly only
	 * when Utils.isJellyBean() holds, because enableTransitionType exists only from that platform
	 * level on.
	 */
	@SuppressLint("NewApi")
	private void initViewPagerLayoutTransitions() {
		ViewGroup parent = (ViewGroup) mImagesPager.getParent();
		LayoutTransition transition = new LayoutTransition();
		transition.setDuration(500);

		if (Utils.isJellyBean()) {
			transition.enableTransitionType(LayoutTransition.APPEARING);
		}

		parent.setLayoutTransition(transition);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof ItemReviewCallbacks) {
			mCallbacks = (ItemReviewCallbacks) activity;
		}
	}

	@Override
	public void onDetach() {
		// Cleared before super.onDetach so that no later event or click reaches the detached
		// activity.
		mCallbacks = null;
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The null guard keeps an existing API object, and its request queue, if the method runs
		// again on the same instance.
		if (mAuctionsApi == null) {
			mAuctionsApi = new AuctionsApi(getRequestQueue());
		}
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
		if (bundle != null) {
			mUrl = bundle.getString(ARG_URL);
		}
		// Fieldset parameters are added only on a fresh start. A restored URL was saved after this
		// step had already built it, so it is used unchanged.
		if (mUrl != null && savedInstanceState == null) {
			AuctionsApiUrlParamBuilder auctionsApiUrlParamBuilder = new AuctionsApiUrlParamBuilder(mUrl);
			Fieldset[] fieldsets = TenantBuildRules.getInstance().getItemReviewFieldsets();
			if (fieldsets != null) auctionsApiUrlParamBuilder.setFieldset(Arrays.asList(fieldsets));
			mUrl = auctionsApiUrlParamBuilder.build();
		}
		// Must run before any other Facebook forwarding call, since those all dereference
		// mFacebookUiLifeCycle.
		mFacebookUiLifeCycle = FacebookWrapper.init(getActivity(), mFacebookSessionCallback);
        mFacebookUiLifeCycle.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the Facebook helper so it sees the results of the flows it
		// started.
		mFacebookUiLifeCycle.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are read back in onCreateView, onViewCreated and onActivityCreated when the
		// fragment is restored.
		outState.putString(ARG_URL, mUrl);
		outState.putBoolean(ARG_IS_UPCOMING_ITEM, mIsLotUpcoming);
		if (mAuctionLotSummaryEntry != null) outState.putParcelable(".auctionLotSummaryEntry", mAuctionLotSummaryEntry);
		mFacebookUiLifeCycle.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a load only when a URL is known, no details are held yet and no load error has
		// happened. After that it re-reads the user's bids into the absentee view.
		if (!mHasError && hasMoreData()) loadPage(mUrl);
		refreshAbsenteBidView();
		mFacebookUiLifeCycle.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mFacebookUiLifeCycle.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The fragment subscribes to both the live-sales bus and the default bus while it is
		// started, and onStop unsubscribes from both. Every onEventMainThread handler in this
		// class therefore runs only between these two calls.
		EventBus eventbus = BaseApplication.get(getActivity()).getLiveSalesEventBus();
		eventbus.register(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus eventbus = BaseApplication.get(getActivity()).getLiveSalesEventBus();
		eventbus.unregister(this);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mFacebookUiLifeCycle.onDestroy();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			case R.id.lblDescription:
			case R.id.lblReadMore: {
				// Passes the clicked view and the current details, which are still null if the
				// click comes before the first response.
				if (mCallbacks != null) mCallbacks.onDescriptionClick(v, mAuctionLotDetailEntry);
				AnalyticsUtils.getInstance().trackEvent("UI",
						"ButtonClick", "ViewFullDescription", null);
				break;
			}
			case R.id.btnWatchArtist:
				// Clicks before the details load are ignored. Without network, the user sees an
				// alert whatever their login state. With network but no registration, a dialog
				// offers to open AuthActivity.
				if (mAuctionLotDetailEntry != null) {
					boolean isRegistered = AuthController.getInstance().isRegistered();
					boolean isNetworkAvailable = Utils.isNetworkAvailable(getActivity());
					if (!isRegistered || !isNetworkAvailable) {
						if (isNetworkAvailable) {
							new AlertDialog.Builder(getActivity())
								.setTitle(R.string.error_title_unknown)
								.setMessage(getString(R.string.dialog_login_required_to_watch_artist))
								.setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent i = new Intent(getActivity(), AuthActivity.class);
										i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
										startActivityForResult(i, 123);
									}
								})
								.setNeutralButton(R.string.btnCancel, null)
								.show();
						} else {
							CroutonWrapper.showAlert(getActivity(), R.string.error_no_network);
						}
						break;
					}
					// The flag and button change before the server answers. The error listeners in
					// watchArtist and unwatchArtist put both back if the request fails.
					TextView btnWatchArtist = (TextView) getView().findViewById(R.id.btnWatchArtist);
					if (isArtistWatched) {
						unwatchArtist();
						isArtistWatched = false;
						updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);
						AnalyticsUtils.getInstance().trackUnwatchArtistEvent("ItemDetails");
					} else {
						watchArtist();
						isArtistWatched = true;
						updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);

						CroutonWrapper.showAlert(getActivity(),
								getString(R.string.details_watch_artist_success,
								mAuctionLotDetailEntry.getArtistName()));
						AnalyticsUtils.getInstance().trackWatchArtistEvent();
					}
				}
				break;
			case R.id.btnShare:
				// Each share button calls ShareUtils.launchShare with its own integer together
				// with the lot and its auction. The share buttons therefore expect
				// mAuctionLotDetailEntry to be loaded.
				ShareUtils.launchShare(getResources(), getActivity(), mFacebookSharingCompleteListener,
						0,
						mAuctionLotDetailEntry.getAuction(),
						mAuctionLotDetailEntry);
				AnalyticsUtils.getInstance().trackEvent("UI",
						"ShareClick", "ShareViaGeneric", null);
				break;
			case R.id.imgThumbnail: {
				// The tag holds the page position that instantiateItem set. The callback fires
				// only once a drawable is showing, but the analytics event is tracked either way.
				ImageView imageView = (ImageView) v;
				Integer position = (Integer) imageView.getTag();
				if (mCallbacks != null && imageView.getDrawable() != null) {
					mCallbacks.onItemThumbnailClick(mAuctionLotDetailEntry.getImages(), imageView, position);
				}
				AnalyticsUtils.getInstance().trackEvent("UI",
						"ButtonClick", "ViewImageFullscreen", null);
				break;
			}
			case R.id.btnShareViaFacebook:
				ShareUtils.launchShare(getResources(), getActivity(), mFacebookSharingCompleteListener,
						4,
						mAuctionLotDetailEntry.getAuction(),
						mAuctionLotDetailEntry);
				AnalyticsUtils.getInstance().trackEvent("UI",
						"ShareClick", "ShareViaFacebook", null);
				break;
			case R.id.btnShareViaTwitter:
				ShareUtils.launchShare(getResources(), getActivity(), mFacebookSharingCompleteListener,
						2,
						mAuctionLotDetailEntry.getAuction(),
						mAuctionLotDetailEntry);
				AnalyticsUtils.getInstance().trackEvent("UI",
						"ShareClick", "ShareViaTwitter", null);
				break;
			case R.id.btnShareViaGooglePlus:
				ShareUtils.launchShare(getResources(), getActivity(), mFacebookSharingCompleteListener,
						3,
						mAuctionLotDetailEntry.getAuction(),
						mAuctionLotDetailEntry);
				AnalyticsUtils.getInstance().trackEvent("UI",
						"ShareClick", "ShareViaGooglePlus", null);
				break;
			case R.id.btnShareViaEmail:
				ShareUtils.launchShare(getResources(), getActivity(), mFacebookSharingCompleteListener,
						1,
						mAuctionLotDetailEntry.getAuction(),
						mAuctionLotDetailEntry);
				AnalyticsUtils.getInstance().trackEvent("UI",
						"ShareClick", "ShareViaEmail", null);
				break;
		}
	}

	/**
	 * True only while a URL is known and no details are held yet; onResume uses this so it doesn't
	 * reload details that are already shown.
	 */
	protected boolean hasMoreData() {
		return (mUrl != null && mAuctionLotDetailEntry == null);
	}

	/**
	 * Asks the controller whether a request for this URL is already pending and starts a new one
	 * only if not. The toolbar progress stays on until a response or error event turns it off.
	 */
	protected void loadPage(String url) {
		LotController lotController = getLotController();
		// only try to load a lot if not already loading
		if (!lotController.isRequestPending(url)) {
			getBaseActivity().setToolbarProgressBarVisibility(true);
			lotController.loadLotDetails(mUrl);
		}
	}

	/**
	 * Events for other lots are ignored by comparing URLs, while a null mUrl accepts any lot.
	 * Everything updateUI reads is set first: the entry, the absentee view, the upcoming/active
	 * flags and isArtistWatched. Only then is updateUI called.
	 */
	public void onEventMainThread(LotDetailsResponseEvent event) {

		if (mUrl == null || mUrl.equals(event.getUrl())) {
			mAuctionLotDetailEntry = event.getLotDetailEntry();

			// initAbsenteeView
			showAbsenteeBidView();
			refreshAbsenteBidView();

			// Saves on the entry the URL it was loaded from, as reported by the event.
			mAuctionLotDetailEntry.setDetailUrl(event.getUrl());
            AuctionSummaryEntry auction = mAuctionLotDetailEntry.getAuction();
            if (auction != null) {
            	mIsLotUpcoming = auction.isUpcoming();
            	mIsLotActive = mAuctionLotDetailEntry.isActive();
            }else{
            	mIsLotUpcoming = false;
            }
			// show the absentee bid view if this is a live sales auction
			if (isLiveSalesEnabled() && mAbsenteeBidView!= null && mAuctionLotDetailEntry.isBiddingAvailable()) {
				mAbsenteeBidView.setVisibility(View.VISIBLE);
				boolean isBidEntryMissing = mAbsenteeBidView.getInfoFromBids(mAuctionLotDetailEntry);
				if(isBidEntryMissing){
					mAuctionLotDetailEntry.setBidEntry(null);
				}
			} else if (mAbsenteeBidView!= null){
				mAbsenteeBidView.setVisibility(View.GONE);
			}

			ArtistSummaryEntry artist = mAuctionLotDetailEntry.getPrimaryArtist();
			// A lot without a primary artist counts as not followed.
			isArtistWatched = ( artist != null && artist.isWatched() );
			updateUI(mAuctionLotDetailEntry);

			if (getBaseActivity() != null) getBaseActivity().setToolbarProgressBarVisibility(false);

				if (mCallbacks != null)
						mCallbacks.onLotDetailResponse(mAuctionLotDetailEntry);
		}
	}

	/**
	 * Records the failure so onResume no longer loads by itself, and shows the alert only while
	 * the fragment is attached. The error goes to the host as well.
	 */
	public void onEventMainThread(LotDetailsErrorEvent event) {

		Exception error = (Exception) event.getError();
		mHasError = true;
		if (getActivity() != null) {
			CroutonWrapper.showAlert(getActivity(), "Oops, something went wrong.");
		}
		mRequestInFlight = null;
		if (getBaseActivity() != null) getBaseActivity().setToolbarProgressBarVisibility(false);

		if (mCallbacks != null) {
			mCallbacks.onLotDetailErrorResponse(error);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateUI(final AuctionLotDetailEntry lotDetails) {
		final View root = getView();
		if (root == null) return;

		if (lotDetails == null) return;

		TextView tv;
		String field;

		field = lotDetails.getTitle();
		lotDetails.getProductionDateString();

		tv = (TextView) root.findViewById(R.id.lblTitle);
		SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder();

		// A null title leaves the label as it is, which after setUrl means empty.
		if (field != null) {
			spanStringBuilder.append(field);
			tv.setText(spanStringBuilder);
		}

		field = lotDetails.getDetails();
		View header = root.findViewById(R.id.lblDescriptionHeader);
		TextView tvDescription = (TextView) root.findViewById(R.id.lblDescription);
		View readMoreLink = root.findViewById(R.id.lblReadMore);
		// The description is rendered as HTML or as plain text depending on the tenant's build
		// rules. When it is empty, the header, the text and the read-more link are all hidden.
		if (!TextUtils.isEmpty(field)) {
			header.setVisibility(View.VISIBLE);
			if (TenantBuildRules.getInstance().hasHtmlLotDescriptions()) {
				tvDescription.setText(Html.fromHtml(field));
			} else {
				tvDescription.setText(field);
			}
			tvDescription.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
			tvDescription.setVisibility(View.GONE);
			readMoreLink.setVisibility(View.GONE);
		}

		TextView btnWatchArtist = (TextView) root.findViewById(R.id.btnWatchArtist);
		updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);

		View v = root.findViewById(R.id.containerArtist);

		field = lotDetails.getArtistName();
		// The whole artist container is hidden when there is no artist name, which also hides the
		// follow button inside it.
		if (!TextUtils.isEmpty(field)) {
			v.setVisibility(View.VISIBLE);

			// show artist name
			updateLotField(root, R.id.lblArtistHeader, R.id.lblArtist, field);
		} else {
			v.setVisibility(View.GONE);
		}

		field = lotDetails.getPrinter();
		updateLotField(root, R.id.lblPrinterHeader, R.id.lblPrinter, field);

		field = lotDetails.getProvenance();
		updateLotField(root, R.id.lblProvenanceHeader, R.id.lblProvenance, field);

		field = lotDetails.getDimensions();
		updateLotField(root, R.id.lblSizeHeader, R.id.lblSize, field);

		field = lotDetails.getExhibited();
		updateLotField(root, R.id.lblExhibitedHeader, R.id.lblExhibited, field);

		field = lotDetails.getLiterature();
		updateLotField(root, R.id.lblLiteratureHeader, R.id.lblLiterature, field);

		field = lotDetails.getCondition();
		updateLotField(root, R.id.lblConditionHeader, R.id.lblCondition, field);

		ArrayList<CategorySummaryEntry> categiories = lotDetails.getCategories();
		// Category names are joined with ", " and the last two characters are removed. For
		// example, Prints and Maps give "Prints, Maps, ", which becomes "Prints, Maps". The size
		// check means at least one separator exists to remove.
		if (categiories != null && categiories.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (CategorySummaryEntry category : categiories) {
				sb.append(category.getName());
				sb.append(", ");
			}
			// remove the trailing ", "
			sb.delete(sb.length() - 2, sb.length());
			updateLotField(root, R.id.lblCategoryHeader, R.id.lblCategory, sb.toString());
		} else {
			// Passing null hides both the category header and its value.
			updateLotField(root, R.id.lblCategoryHeader, R.id.lblCategory, null);
		}

		// populate our bids
		updateBidLabels(lotDetails);

		LotImageRecord[] images = lotDetails.getImages();
		populateImagesPager(root, images);

		// Show the lot number, in the layout if it has a label, otherwise as toolbar subtitle
		final String lotNumber = lotDetails.getLotIdentity();
		if (lotNumber != null) {
			String lotNumberString = getString(R.string.lot_number, lotNumber);
			TextView tvLotNumber = (TextView) root.findViewById(R.id.lblLotNumber);

			if (tvLotNumber != null) {
				tvLotNumber.setText(lotNumberString);
			} else {
				Toolbar toolbar = getSupportActionBar();
				toolbar.setSubtitle(lotNumberString);
			}
		}

		final TextView tvMediumHeader = (TextView) root.findViewById(R.id.lblMediumHeader);
		final TextView tvMedium = (TextView) root.findViewById(R.id.lblMedium);
		String medium = lotDetails.getMedium();
		// Medium text is rendered as HTML; when it is empty, both the label and its header are
		// hidden.
		if (medium != null && !TextUtils.isEmpty(medium)) {
			tvMedium.setVisibility(View.VISIBLE);
			tvMediumHeader.setVisibility(View.VISIBLE);
			tvMedium.setText(Html.fromHtml(medium));
		} else {
			tvMedium.setVisibility(View.GONE);
			tvMediumHeader.setVisibility(View.GONE);
		}

		final DocumentView documentView = (DocumentView) root.findViewById(R.id.documentView);
		List<DocumentEntry> documents = lotDetails.getDocumentRepository();
		// The document view is hidden only for a null list; an empty list keeps it visible.
		documentView.setVisibility(documents != null ? View.VISIBLE : View.GONE);
		documentView.setDocumentList(documents);
		// View-all opens DocumentActivity with the full details. Picking a single document hands
		// its URL to an ACTION_VIEW intent for the system to open.
		documentView.setOnViewAllClickListener(new DocumentView.OnViewAllClickListener() {
			@Override
			public void onViewAllClick(View v) {
				Intent intent = new Intent(getActivity(), DocumentActivity.class);
				intent.putExtra(DocumentActivity.ARG_LOT_DETAILS, lotDetails);
				startActivity(intent);
			}
		});
		documentView.setOnDocumentSelectedListener(new DocumentView.OnDocumentSelectedListener() {
			@Override
			public void onDocumentSelected(DocumentEntry documentEntry) {
				String url = documentEntry.getUrl();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		
		// The content is revealed before the errata section is filled in.
		showFragmentContent();
		updateErrata(root, lotDetails);
	}

	@Override
	public void setTimeLeftText(String text) {
		// Does nothing while the fragment has no view.
		final View root = getView();
		if (root == null) return;
		TextView tv = (TextView) root.findViewById(R.id.lblTimeLeft);
		tv.setText(text);
	}

	private void updateErrata(View root, AuctionLotDetailEntry lotDetails) {

		// When a changelog exists it is shown as HTML; otherwise the whole errata container is
		// hidden.
		String changelog = lotDetails.getChangelog();
		if ((changelog != null && !TextUtils.isEmpty(changelog))) {
			TextView tvErrata = (TextView) root.findViewById(R.id.lblErrata);
			tvErrata.setText(Html.fromHtml(changelog));
		} else {

			View containerErrata = root.findViewById(R.id.containerErrata);
			containerErrata.setVisibility(View.GONE);

		}
	}

	private void updateBidLabels(AuctionLotDetailEntry lotDetails) {
		final View root = getView();
		if (root == null) return;

		CurrencyValue estimateLow = lotDetails.getEstimateLow();
		CurrencyValue estimateHigh = lotDetails.getEstimateHigh();
		// The estimate string is built from the low and high estimates by the default build rules,
		// and may be null or empty.
		String estimateString = DefaultBuildRules.getInstance().getEstimateString(estimateLow, estimateHigh);

		// update the 'value' or 'current bid' label
		TextView tvValue = (TextView) root.findViewById(R.id.lblValue);
		// update the 'estimate' label
		TextView tvOriginalEstimate = (TextView) root.findViewById(R.id.lblOriginalEstimate);

		// The helper fills the value and estimate labels according to the lot's state first. The
		// checks after it then hide an empty value label and, when an estimate string exists,
		// overwrite the estimate label with the formatted range. The order matters, because the
		// override must come after the helper has run.
		mLotStatusHelper = LotStatusViewHelper.instantiate(lotDetails.getAuction(),true);

		mLotStatusHelper.stateBasedStatusText(getActivity(),
				lotDetails.getAuction(), lotDetails, tvOriginalEstimate, tvValue, null);

		if (tvValue.getText().toString().isEmpty()) {
			tvValue.setVisibility(View.GONE);
		}

		if (estimateString != null && !estimateString.isEmpty() ) {
			tvOriginalEstimate.setText(getString(R.string.details_estimate_value, estimateString));
			tvOriginalEstimate.setVisibility(View.VISIBLE);
		}

		// Lets the absentee view adjust itself to the auction's type.
		if (mAbsenteeBidView != null) {
			mAbsenteeBidView.handleAuctionType(lotDetails);
		}
	}

	/**
	 * Installs a new adapter and matches the indicator dots to the image count. For example, 2
	 * existing dots and 5 images give iconsToAdd of 3, so three dots are added; 5 dots and 3
	 * images give -2, so the first two are removed. With null images the indicator container is
	 * left as it was, and the adapter shows one placeholder page.
	 */
	protected void populateImagesPager(View root, LotImageRecord[] images) {
		mImagesAdapter = new ImagePagerAdapter(getImageLoader(), images);
		mImagesPager.setAdapter(mImagesAdapter);

		ViewGroup containerImagesIndicator = (ViewGroup) root.findViewById(R.id.containerImageIndicators);

		if (images != null) {
			// hide image indicator if only 1 image
			if (images.length <= 1) {
				containerImagesIndicator.setVisibility(View.GONE);

			} else {
				int iconsToAdd = images.length - containerImagesIndicator.getChildCount();

				while(iconsToAdd > 0) {
					ImageView iv = new ImageView(getActivity());
					iv.setImageResource(R.drawable.icon_slider_dots);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					float px = getResources().getDimension(R.dimen.padding_1X);
					int marginValue = (int) px;
					lp.setMargins(marginValue, marginValue, marginValue, marginValue);
					iv.setLayoutParams(lp);
					containerImagesIndicator.addView(iv);

					iconsToAdd--;
				}

				while(iconsToAdd < 0 ) {
					containerImagesIndicator.removeViewAt(0);
					iconsToAdd++;
				}
				containerImagesIndicator.setVisibility(View.VISIBLE);
				// Page 0 is highlighted because a freshly set adapter starts on the first page.
				setSelectedImageIndicator(0);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void showFragmentContent() {
		final View root = getView();

		final View fragmentLayoutRoot = root.findViewById(R.id.root);
	    if (Utils.isICS()) {
	    	fragmentLayoutRoot.setAlpha(0f);
	    	fragmentLayoutRoot.setVisibility(View.VISIBLE);
	    	fragmentLayoutRoot.animate().setDuration(ANIMATION_FADE_IN).alpha(1f).start();
	    } else {
	    	fragmentLayoutRoot.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * The header view is optional and null-checked, but the field view must exist in the layout.
	 */
	protected void updateLotField(View root, int headerViewResourceId, int fieldTextViewResourceId, String field) {
	View header = root.findViewById(headerViewResourceId);
	TextView tvField = (TextView) root.findViewById(fieldTextViewResourceId);

	if (!TextUtils.isEmpty(field)) {
		if (header != null) {
			header.setVisibility(View.VISIBLE);
		}
		tvField.setText(field);
		tvField.setVisibility(View.VISIBLE);
	} else {
		if (header != null) {
			header.setVisibility(View.GONE);
		}
		tvField.setVisibility(View.GONE);
	}
}

	/**
	 * The selected state changes together with the text, so the button's look matches the follow
	 * state.
	 */
	protected void updateWatchArtistButtonState(TextView btnWatch, boolean isArtistWatched) {
		if (isArtistWatched) {
			btnWatch.setText(R.string.btnFollowStateFollowing);
			btnWatch.setSelected(true);
		} else {
			btnWatch.setText(R.string.btnFollow);
			btnWatch.setSelected(false);
		}
	}

	/**
	 * Picks one dot by image level: 1 for the current page and 0 for every other dot. Returns
	 * quietly when the layout has no indicator container.
	 */
	private void setSelectedImageIndicator(int position) {
		ViewGroup container = (ViewGroup) getView().findViewById(R.id.containerImageIndicators);
		if (container == null) return;

		for(int i = 0; i < container.getChildCount(); i++) {
			ImageView iv = (ImageView) container.getChildAt(i);
			if (i == position) {
				iv.setImageLevel(1);
			} else {
				iv.setImageLevel(0);
			}
		}
	}

	/**
	 * Each page is a FrameLayout holding a NetworkImageView and a centred spinner. The adapter
	 * listens to its image views so it can hide each page's spinner when the load ends.
	 */
	class ImagePagerAdapter extends PagerAdapter implements NetworkImageView.Listener {
		private ImageLoaderWrapper mImageLoader;
		private LotImageRecord[] mImageRecords;

		public ImagePagerAdapter(ImageLoaderWrapper imageLoader, LotImageRecord[] imageRecords) {
			this.mImageLoader = imageLoader;
			this.mImageRecords = imageRecords;
		}

		@Override
		public int getCount() {
			// Always at least one page, so null or empty images still show a single placeholder.
			return mImageRecords != null && mImageRecords.length > 0 ? mImageRecords.length : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for each page is its frame, so matching is by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout frame = new FrameLayout(container.getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			frame.setLayoutParams(params);
			NetworkImageView iv = new NetworkImageView(container.getContext());
			iv.setListener(this);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setId(R.id.imgThumbnail);
			// onClick reads this position back so the host knows which image was tapped.
			iv.setTag(Integer.valueOf(position));
			iv.setOnClickListener(LotItemReviewFragmentDefaultImpl.this);
			frame.addView(iv);

			ProgressBar progressBar = new ProgressBar(container.getContext());
			progressBar.setId(R.id.progressBar);
			FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			progressParams.gravity = Gravity.CENTER;
			frame.addView(progressBar, progressParams);

			container.addView(frame);

			// The image is requested at screen size, so one decoded bitmap fills the page.
			int screenWidth = container.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = container.getResources().getDisplayMetrics().heightPixels;

			// Pages with no image record show the no-picture placeholder. Success is called
			// directly here to hide the spinner, because no network request runs for these pages.
			if (mImageRecords != null && position < mImageRecords.length) {
				LotImageRecord imageRecord = mImageRecords[position];
				iv.setBackgroundResource(0);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageUrl(imageRecord.getDetailUrl(), mImageLoader,
						screenWidth, screenHeight, ImageView.ScaleType.CENTER_INSIDE);
			} else {
				iv.setBackgroundResource(R.color.no_image_background);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageResource(R.drawable.icon_no_pic);
				onImageRequestSuccess(iv, null);
			}

			return frame;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void onImageRequestStarted(NetworkImageView imageView) {
			// All three listener methods find the spinner through the image's parent frame that
			// instantiateItem built.
			View progress = ((ViewGroup) imageView.getParent()).findViewById(R.id.progressBar);
			if (progress != null) progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onImageRequestSuccess(NetworkImageView imageView, Drawable drawable) {
			View progress = ((ViewGroup) imageView.getParent()).findViewById(R.id.progressBar);
			if (progress != null) progress.setVisibility(View.GONE);
		}

		@Override
		public void onImageRequestError(NetworkImageView imageView) {
			View progress = ((ViewGroup) imageView.getParent()).findViewById(R.id.progressBar);
			if (progress != null) progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh() {
		refresh(false);
	}

	protected void refresh(boolean force) {
		// Any tracked request is cancelled and the field cleared before loading again; loadPage
		// itself avoids a second request for a URL that is already pending.
		if (mRequestInFlight != null) mRequestInFlight.cancel();
		mRequestInFlight = null;

		loadPage(mUrl);
	}

	protected boolean isArtistWatched() {
		return isArtistWatched;
	}

	@Override
	public void setUrl(String url) {
		// The old title, description, value and images are cleared before the new URL loads, so
		// stale content doesn't stay on screen. This needs the fragment's view to exist.
		mUrl = url;
		((TextView) getView().findViewById(R.id.lblTitle)).setText("");
		((TextView) getView().findViewById(R.id.lblDescription)).setText("");
		((TextView) getView().findViewById(R.id.lblValue)).setText("");
		mImagesPager.setAdapter(null);

		refresh(true);
	}

	@Override
	public void setItem(AuctionLotSummaryEntry item) {
		// The summary is stored and the flags set only when the lot has an auction; without one,
		// the lot counts as past and the summary is not kept. The detail URL is loaded in both
		// cases.
		AuctionSummaryEntry auction = item.getAuction();
        if (auction != null) {
        	mIsLotUpcoming = auction.isUpcoming();
        	mAuctionLotSummaryEntry = item;
        	mIsLotActive = mAuctionLotSummaryEntry.isActive();
        }else{
        	mIsLotUpcoming = false;
        }
		setUrl(item.getDetailUrl());
	}

	@Override
	public AuctionLotDetailEntry getItem() {
		return mAuctionLotDetailEntry;
	}

	@Override
	public void shareLotItem() {
		// Same call as the generic share button, with integer 0, and so it also needs the details
		// to be loaded.
		ShareUtils.launchShare(getResources(), getActivity(), mFacebookSharingCompleteListener,
				0,
				mAuctionLotDetailEntry.getAuction(),
				mAuctionLotDetailEntry);
	}

	@Override
	public boolean isLotItemWatched() {
		// Reports false until the details have loaded.
		return (mAuctionLotDetailEntry != null) ? mAuctionLotDetailEntry.isWatched() : false;
	}

	@Override
	public void watchItem() {
		// The request uses the lot's watch URL and the stored auth token. Success marks the entry
		// as watched, errors go to the host, and a user session error clears the stored tokens.
		if (mWatchLotRequest != null) {
			mWatchLotRequest.cancel();
		}

		if (mAuctionLotDetailEntry != null) {
			String watchUrl = mAuctionLotDetailEntry.getWatchUrl();
			String authToken = AuthController.getInstance().getAuthToken();
			mWatchLotRequest = mAuctionsApi.watch(watchUrl, authToken,
					new Response.Listener<GenericServerResponse>() {
						@Override
						public void onResponse(GenericServerResponse response) {
							Log.i(TAG, "Successfully added item to watch list");
							mAuctionLotDetailEntry.setItemIsWatched(true);
						}
					}, new GenericErrorListener() {

						@Override
						public boolean handleErrorResponse(VolleyError error) {
							if (mCallbacks != null) {
								mCallbacks.onWatchLotError(error);
							}
                            return false;
						}

						@Override
						public void onUserAuthErrorResponse(SessionException error) {
							AuthController.getInstance().clearTokens();
						}

						@Override
						public void onClientAuthErrorResponse(ClientAuthError error) {
							// no-op
						}
                    });
		}
	}

	@Override
	public void unwatchItem() {
		// Mirror of watchItem: it shares mWatchLotRequest, so it cancels a pending watch, and
		// success marks the entry as not watched.
		if (mWatchLotRequest != null) {
			mWatchLotRequest.cancel();
		}

		if (mAuctionLotDetailEntry != null) {
			String watchUrl = mAuctionLotDetailEntry.getWatchUrl();
			String authToken = AuthController.getInstance().getAuthToken();
			mWatchLotRequest = mAuctionsApi.unwatch(watchUrl, authToken,
					new Response.Listener<GenericServerResponse>() {
						@Override
						public void onResponse(GenericServerResponse response) {
							Log.i(TAG, "Successfully removed item from watch list");
							mAuctionLotDetailEntry.setItemIsWatched(false);
						}
					}, new GenericErrorListener() {

						@Override
						public boolean handleErrorResponse(VolleyError error) {
							if (mCallbacks != null) {
								mCallbacks.onWatchLotError(error);
							}
							return false;
						}

						@Override
						public void onUserAuthErrorResponse(SessionException error) {
							AuthController.getInstance().clearTokens();
						}

						@Override
						public void onClientAuthErrorResponse(ClientAuthError error) {
							// no-op
						}
					});
		}
	}

	private void watchArtist() {
		if (mWatchArtistRequest != null) {
			mWatchArtistRequest.cancel();
		}

		if (mAuctionLotDetailEntry != null) {
			ArtistSummaryEntry artistRecord = mAuctionLotDetailEntry.getPrimaryArtist();
			if (artistRecord != null) {
				// Uses the artist's watch URL when one is present, and otherwise the detail URL
				// with the text watch appended.
				String s = (artistRecord.getWatchUrl() != null)
						? artistRecord.getWatchUrl()
								: artistRecord.getDetailUrl().concat("watch");
						String authToken = AuthController.getInstance().getAuthToken();
						mWatchArtistRequest = mAuctionsApi.watch(s, authToken,
								new Response.Listener<GenericServerResponse>() {
									@Override
									public void onResponse(GenericServerResponse response) {
										Log.i(TAG, "Successfully added artist to watch list");
										isArtistWatched = true;
									}
								}, new GenericErrorListener() {

									@Override
									public boolean handleErrorResponse(VolleyError error) {
										// Undoes the optimistic follow from onClick: the flag and
										// button go back to not following, the host is told, and
										// an alert names the artist.
										TextView btnWatchArtist = (TextView) getView().findViewById(R.id.btnWatchArtist);
										isArtistWatched = false;
										updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);

										if (mCallbacks != null) {
											mCallbacks.onWatchArtistError(error);
										}

										CroutonWrapper.showAlert(getActivity(),
												getString(R.string.details_watch_artist_error,
														mAuctionLotDetailEntry.getArtistName()));
                                        return false;
									}

									@Override
									public void onUserAuthErrorResponse(SessionException error) {
										AuthController.getInstance().clearTokens();
									}

									@Override
									public void onClientAuthErrorResponse(ClientAuthError error) {
										// no-op
									}
                                });
			}
		}
	}

	private void unwatchArtist() {
		if (mWatchArtistRequest != null) {
			mWatchArtistRequest.cancel();
		}

		if (mAuctionLotDetailEntry != null) {
			ArtistSummaryEntry artistRecord = mAuctionLotDetailEntry.getPrimaryArtist();
			if (artistRecord != null) {
				// Builds the URL the same way watchArtist does.
				String s = (artistRecord.getWatchUrl() != null)
						? artistRecord.getWatchUrl()
						: artistRecord.getDetailUrl().concat("watch");
				String authToken = AuthController.getInstance().getAuthToken();
				mWatchArtistRequest = mAuctionsApi.unwatch(s, authToken,
						new Response.Listener<GenericServerResponse>() {
							@Override
							public void onResponse(GenericServerResponse response) {
								Log.i(TAG, "Successfully removed artist from watch list");
								isArtistWatched = false;
						}
					}, new GenericErrorListener() {

							@Override
							public boolean handleErrorResponse(VolleyError error) {
								// Undoes the optimistic unfollow: the flag and button go back to
								// following before the host and the user are told.
								TextView btnWatchArtist = (TextView) getView().findViewById(R.id.btnWatchArtist);
								isArtistWatched = true;
								updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);

								if (mCallbacks != null) {
									mCallbacks.onWatchArtistError(error);
								}

								CroutonWrapper.showAlert(getActivity(),
										getString(R.string.details_unwatch_artist_error,
												mAuctionLotDetailEntry.getArtistName()));
                                return false;
						}

							@Override
							public void onUserAuthErrorResponse(SessionException error) {
								AuthController.getInstance().clearTokens();
							}

							@Override
							public void onClientAuthErrorResponse(ClientAuthError error) {
								// no-op
							}
                        });
			}
		}
	}


	private WebDialog.OnCompleteListener mFacebookSharingCompleteListener = new WebDialog.OnCompleteListener() {
		@Override
		public void onComplete(Bundle values, FacebookException error) {
			// Cancelling the dialog is only logged; any other Facebook error is also shown as a
			// short toast.
			if (error != null) {
				Log.e(TAG, "Facebook Error (WebDialog) : ", error);
				if (!(error instanceof FacebookOperationCanceledException)) {
					Toast.makeText(getActivity(),
							getString(R.string.error_facebook_webdialog, error.toString()),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private Session.StatusCallback mFacebookSessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Returns at once when the fragment is not added, because the toasts below need
			// getActivity.
			if (!isAdded()) return;

			if (exception != null) {
				Log.e(TAG, "Facebook Error=" + exception);

				Toast.makeText(getActivity(),
						"Oops! An error occurred with Facebook : " + exception.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (session.isOpened()) {
				Log.i(TAG, "Facebook Session is open");
			} else if (session.isClosed()) {
				Log.w(TAG, "Failed to get valid permissions for Facebook");
				Toast.makeText(getActivity(),
						"We can't post to Facebook unless you approve our app!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};



	/**
	 * Callback to confirm that bid is to be placed.
	 */
	@Override
	public void onPlaceBidButtonClick() {
		// show bid dialog
		placeBid(false);
	}

	/**
	 * Submits the given bid for this lot.
	 */
	@Override
	public void onSubmitBidButtonClick(BidEntry bidEntry) {

		// The toolbar progress stays on until BidSubmitResponseEvent or BidSubmitErrorEvent
		// arrives. The bid is sent with the auction id and the lot id, so the details and their
		// auction must be loaded.
		getBaseActivity().setToolbarProgressBarVisibility(true);
		BidController bidController = BaseApplication.getAppInstance().getBidController();
		bidController.submitBid(mAuctionLotDetailEntry.getAuction().getId(), mAuctionLotDetailEntry.getId(), bidEntry);
	}

	@Override
	public void onAddToGroupButtonClick() {
		// A bid that already has a group id opens the group details; otherwise the bid flow starts
		// and asks for login if the user isn't registered.
		BidEntry bidEntry = mAuctionLotDetailEntry.getBidEntry();
		if (bidEntry != null && !TextUtils.isEmpty(bidEntry.getGroupId())) {
			showGroupDetails();
		} else {
			// "show bid dialog" to (join group)
			placeBid(true);
		}

	}

	@Override
	public void onEditButtonClick() {
		// edit my bid
		placeBid(false);
	}

	public void onEventMainThread(BidSubmitResponseEvent bidSubmitResponseEvent) {
		// Both bid outcomes only turn the toolbar progress off here.
		getBaseActivity().setToolbarProgressBarVisibility(false);
	}

	public void onEventMainThread(BidSubmitErrorEvent bidSubmitErrorEvent) {
		getBaseActivity().setToolbarProgressBarVisibility(false);
	}

	public void onEventMainThread(UserProfileRefreshedEvent event) {
		// A refreshed profile may carry new bids, so they are read into the absentee view again.
		refreshAbsenteBidView();
	}

	private void refreshAbsenteBidView() {
		// Same reconciliation as in the details response: when getInfoFromBids returns true, the
		// entry's bid is cleared.
		if (mAbsenteeBidView != null && mAuctionLotDetailEntry != null) {
			boolean isBidEntryMissing = mAbsenteeBidView.getInfoFromBids(mAuctionLotDetailEntry);
			if (isBidEntryMissing) {
				mAuctionLotDetailEntry.setBidEntry(null);
			}
		}
	}

	protected void placeBid(boolean startAuthIfNotRegistered) {
		// Passes the current details and the login flag to the host unchanged; nothing happens
		// without a host.
		if (mCallbacks != null) {
			mCallbacks.onPlaceBidClick(mAuctionLotDetailEntry, startAuthIfNotRegistered);
		}
	}

	private void showGroupDetails() {
		if (mCallbacks != null) {
			mCallbacks.onShowGroupDetailsClick(mAuctionLotDetailEntry);
		}
	}

	private void showAbsenteeBidView() {
		// The bid view is looked up only when details are held, live sales are enabled, the lot is
		// upcoming or active, and the lot reports it is in progress. Otherwise mAbsenteeBidView
		// keeps its previous value. Group bidding is hidden when the tenant turns it off.
		if (mAuctionLotDetailEntry != null) {
			if (isLiveSalesEnabled() && (mIsLotUpcoming||mIsLotActive) && mAuctionLotDetailEntry.isAuctionLotInProgress() ) {
				mAbsenteeBidView = (AbsenteeBidView) getView().findViewById(R.id.absenteeBidView);
				if (mAbsenteeBidView != null) {
					mAbsenteeBidView.setListener(this);
					mAbsenteeBidView.setVisibility(View.VISIBLE);
					if (!TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
						mAbsenteeBidView.hideGroupBidding();
					}
				}
			}
		}
	}

	public void onEventMainThread(LiveSales.LotMessageEvent event) {
		// A fragment without a URL adopts the URL of the first live-sales item it sees. Any
		// message whose item URL matches then replaces the details and redraws the screen.
		if (mUrl == null) {
			mUrl = event.getLotMessage().getItem().getDetailUrl();
		}

		if (mUrl == null || mUrl.equals(event.getLotMessage().getItem().getDetailUrl())) {
			RTLotMessage lotMessage = (RTLotMessage) event.getLotMessage();
			mAuctionLotDetailEntry = lotMessage.getItem();
			updateUI(mAuctionLotDetailEntry);
		}
	}

}
