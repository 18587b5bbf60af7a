/*
 * Loads and shows one auction lot's details from a URL, and handles the screen's share and watch
 * actions. loadPage fetches the lot through AuctionsApi, stores the entry and the primary artist's
 * watched state, then calls the subclass hooks and the host activity's ItemReviewCallbacks. Clicks
 * on the description, thumbnails, share buttons and the artist follow button are routed through
 * onClick; lot watching goes through watchItem/unwatchItem, while artist watching flips the UI
 * first and reverts it on error. The Facebook UiLifecycleHelper is created in onActivityCreated
 * and each later lifecycle call forwards to it, so those calls depend on onActivityCreated having
 * run. Only the URL and the upcoming flag are saved across recreation; the lot entry is fetched
 * again in onResume.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailResponse;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.FacebookWrapper;
import com.fentazo.auctions.util.ShareUtils;
import com.fentazo.auctions.util.Utils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.util.Date;

/**
 * Subclasses own the layout and fill it in updateUI. The host activity may implement
 * ItemReviewCallbacks but does not have to, so every callback call is null-checked.
 */
public abstract class LotItemReviewBaseFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = LotItemReviewBaseFragment.class.getSimpleName();
    /**
     * These keys serve both as fragment argument keys and as saved-state keys, because
     * onActivityCreated reads them from whichever bundle it picks.
     */
    public static final String ARG_LOT_ITEM = TAG + ".lotItem";
    public static final String ARG_URL = TAG + ".url";
    public static final String ARG_IS_UPCOMING_ITEM = TAG + ".isUpcoming";

    protected static final int ANIMATION_FADE_IN = 400;

    /**
     * Share type codes passed to launchShare and on to DefaultBuildRules; any value other than
     * email, Twitter, Google+ or Facebook takes the generic share path.
     */
    private static final int SHARE_TYPE_GENERIC = 0;
    private static final int SHARE_TYPE_EMAIL = 1;
    private static final int SHARE_TYPE_TWITTER = 2;
    private static final int SHARE_TYPE_GOOGLE_PLUS = 3;
    private static final int SHARE_TYPE_FACEBOOK = 4;

    /**
     * Listener to notify events to our parent(s).
     */
    public interface ItemReviewCallbacks {
        /**
         * Called after a successful load, once updateUI has filled the views.
         */
        void onLotDetailResponse(AuctionLotDetailEntry response);

        /**
         * Called on a load failure, before the subclass's onLotDetailRequestError.
         */
        void onLotDetailErrorResponse(Exception error);

        void onDescriptionClick(View view, AuctionLotDetailEntry item);

        /**
         * initialIndex is the Integer stored in the clicked thumbnail's tag.
         */
        void onItemThumbnailClick(LotImageRecord[] urls, ImageView src, int initialIndex);

        /**
         * Receives failures of both watchItem and unwatchItem.
         */
        void onWatchLotError(Exception error);

        void onWatchArtistError(Exception error);
    }

    /**
     * Null until the first successful load; hasMoreData, onClick and the watch methods treat null
     * as "not loaded yet".
     */
    protected AuctionLotDetailEntry mAuctionLotDetailEntry;
    private AuctionsApi mAuctionsApi;
    private String mUrl;
    /**
     * Non-null while a detail request is pending; loadPage returns early in that case, so at most
     * one detail request runs at a time.
     */
    private Request<?> mRequestInFlight;
    /**
     * Set after a failed load so onResume stops retrying; refresh and setUrl still load explicitly
     * because loadPage does not check it.
     */
    private boolean mHasError;
    protected ItemReviewCallbacks mCallbacks;
    /**
     * Starts true, then is overwritten from the argument or saved-state bundle, or by setItem from
     * the auction start time.
     */
    protected boolean mIsLotUpcoming = true;
    /**
     * Shared by watchItem and unwatchItem: each cancels the previous request before sending, so
     * only the latest lot watch change gets a response.
     */
    private Request<?> mWatchLotRequest;
    /**
     * Shared by watchArtist and unwatchArtist in the same way as mWatchLotRequest.
     */
    private Request<?> mWatchArtistRequest;
    /**
     * Local artist follow state: taken from the primary artist on load, flipped at once on a
     * click, and set back by the error handlers.
     */
    private boolean isArtistWatched;
    /**
     * Created in onActivityCreated; onActivityResult, onSaveInstanceState, onResume, onPause and
     * onDestroy all dereference it.
     */
    private UiLifecycleHelper mFacebookUiLifeCycle;

    protected abstract void updateUI();

    protected abstract void updateWatchLotButtonState(View infoBar, boolean isWatched);

    protected abstract void onLotDetailRequestStart();

    protected abstract void onLotDetailRequestError(VolleyError error);

    @Override
    protected String getAnalyticsScreenName() {
        // The screen name follows mIsLotUpcoming, so it reflects whatever setItem or the bundles
        // last set.
        return mIsLotUpcoming ? "AuctionLotDetailsScreen" : "PastAuctionLotDetailsScreen";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement the interface leaves mCallbacks null, and events are
        // then only handled by the subclass.
        if (activity instanceof ItemReviewCallbacks) {
            mCallbacks = (ItemReviewCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so responses that arrive after detach do not reach the old activity.
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because it needs the fragment's request queue.
        mAuctionsApi = new AuctionsApi(getRequestQueue());

        Bundle args;
        // Saved state wins over arguments, so a URL changed through setUrl survives recreation
        // instead of reverting to the one the fragment was created with.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
        }
        if (args != null) {
            mUrl = args.getString(ARG_URL);
            // If the key is absent, the current value (true by default) is kept.
            mIsLotUpcoming = args.getBoolean(ARG_IS_UPCOMING_ITEM, mIsLotUpcoming);
        }

        // mFacebookSessionCallback receives session state changes for the whole fragment lifetime.
        mFacebookUiLifeCycle = FacebookWrapper.init(getActivity(), mFacebookSessionCallback);
        mFacebookUiLifeCycle.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook helper finish login and permission flows started
        // from this fragment.
        mFacebookUiLifeCycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the URL and flag are saved; the lot entry itself is not, and onResume reloads it
        // through hasMoreData.
        outState.putString(ARG_URL, mUrl);
        outState.putBoolean(ARG_IS_UPCOMING_ITEM, mIsLotUpcoming);
        mFacebookUiLifeCycle.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when a URL is known, nothing is loaded yet and no earlier load failed, so
        // coming back from another screen does not fetch again.
        if (!mHasError && hasMoreData()) {
            loadPage(mUrl);
        }
        mFacebookUiLifeCycle.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFacebookUiLifeCycle.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFacebookUiLifeCycle.onDestroy();
    }

    /**
     * True means "URL known but no lot loaded", e.g. right after creation or recreation.
     */
    protected boolean hasMoreData() {
        return mUrl != null && mAuctionLotDetailEntry == null;
    }

    protected void loadPage(final String url) {
        // A second call while a request is pending is dropped, even for a different URL; refresh
        // clears mRequestInFlight first so a new URL is not dropped.
        if (mRequestInFlight != null) return;
        // Called without a null check because loadPage runs from onResume or UI actions while
        // attached; the listeners below check because they may run after detach.
        getBaseActivity().setToolbarProgressBarVisibility(true);
        onLotDetailRequestStart();
        mRequestInFlight = mAuctionsApi.getLotDetail(url, AuthController.getInstance().getAuthToken(), new Response.Listener<AuctionLotDetailResponse>() {
            @Override
            public void onResponse(AuctionLotDetailResponse response) {
                // The watched artist state comes from the primary artist only; a lot with no
                // primary artist counts as not watched.
                mAuctionLotDetailEntry = response.response;
                final ArtistSummaryEntry artist = mAuctionLotDetailEntry.getPrimaryArtist();
                isArtistWatched = artist != null && artist.isWatched();
                // updateUI runs before the host is notified, so the views are already filled when
                // onLotDetailResponse fires.
                updateUI();
                mRequestInFlight = null;
                if (getBaseActivity() != null) {
                    getBaseActivity().setToolbarProgressBarVisibility(false);
                }
                if (mCallbacks != null) {
                    mCallbacks.onLotDetailResponse(mAuctionLotDetailEntry);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Recording the failure stops onResume from reloading in a loop; the subclass hook
                // runs last, after the progress bar is hidden.
                mHasError = true;
                mRequestInFlight = null;
                if (getBaseActivity() != null) {
                    getBaseActivity().setToolbarProgressBarVisibility(false);
                }
                if (mCallbacks != null) {
                    mCallbacks.onLotDetailErrorResponse(error);
                }
                onLotDetailRequestError(error);
            }
        });
    }

    /**
     * Shows the header and value only for non-empty text: "Oil on canvas" shows both, while null
     * or "" hides both with GONE so no blank header is left.
     */
    protected void updateLotField(View root, int headerViewResourceId, int fieldTextViewResourceId,
                                  String field) {
        final View header = root.findViewById(headerViewResourceId);
        final TextView tvField = (TextView) root.findViewById(fieldTextViewResourceId);
        if (!TextUtils.isEmpty(field)) {
            header.setVisibility(View.VISIBLE);
            tvField.setText(field);
            tvField.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
            tvField.setVisibility(View.GONE);
        }
    }

    /**
     * Text and selected state are switched together, so any selected styling always matches the
     * label.
     */
    protected void updateWatchArtistButtonState(View root, boolean isArtistWatched) {
        final TextView lblWatch = (TextView) root.findViewById(R.id.btnWatchArtist);
        if (isArtistWatched) {
            lblWatch.setText(R.string.btnFollowStateFollowing);
            lblWatch.setSelected(true);
        } else {
            lblWatch.setText(R.string.btnFollow);
            lblWatch.setSelected(false);
        }
    }

    @Override
    public void onClick(final View view) {
        // Views with ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.lblDescription:
            case R.id.lblReadMore:
                if (mCallbacks != null) {
                    mCallbacks.onDescriptionClick(view, mAuctionLotDetailEntry);
                }
                AnalyticsUtils.getInstance().trackEvent("UI", "ButtonClick", "ViewFullDescription", null);
                break;
            case R.id.imgThumbnail: {
                final ImageView imageView = (ImageView) view;
                // The subclass must put an Integer index in each thumbnail's tag. The callback is
                // skipped while the drawable is null, i.e. before the image has loaded, but the
                // analytics event is still sent.
                final Integer imageIndex = (Integer) imageView.getTag();
                if ((mCallbacks != null) && (imageView.getDrawable() != null)) {
                    mCallbacks.onItemThumbnailClick(
                            mAuctionLotDetailEntry.getImages(), imageView, imageIndex);
                }
                AnalyticsUtils.getInstance().trackEvent("UI", "ButtonClick", "ViewImageFullscreen", null);
                break;
            }
            case R.id.btnShare:
                launchShare(SHARE_TYPE_GENERIC);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGeneric", null);
                break;
            case R.id.btnShareViaEmail:
                launchShare(SHARE_TYPE_EMAIL);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaEmail", null);
                break;
            case R.id.btnShareViaTwitter:
                launchShare(SHARE_TYPE_TWITTER);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaTwitter", null);
                break;
            case R.id.btnShareViaGooglePlus:
                launchShare(SHARE_TYPE_GOOGLE_PLUS);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGooglePlus", null);
                break;
            case R.id.btnShareViaFacebook:
                launchShare(SHARE_TYPE_FACEBOOK);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaFacebook", null);
                break;
            case R.id.btnWatchArtist:
                // Clicks before the lot has loaded do nothing.
                if (mAuctionLotDetailEntry != null) {
                    final boolean isLoggedIn = AuthController.getInstance().isRegistered();
                    final boolean hasNetwork = Utils.isNetworkAvailable(getActivity());
                    // Registered and online toggles the follow state; online but not registered
                    // offers login; offline shows a no-network alert.
                    if (isLoggedIn && hasNetwork) {
                        // The flag and button change before the server answers; the error handlers
                        // in watchArtist/unwatchArtist set them back if the request fails.
                        if (isArtistWatched) {
                            unwatchArtist();
                            isArtistWatched = false;
                            updateWatchArtistButtonState(getView(), isArtistWatched);
                            AnalyticsUtils.getInstance().trackUnwatchArtistEvent("ItemDetails");
                        } else {
                            watchArtist();
                            isArtistWatched = true;
                            updateWatchArtistButtonState(getView(), isArtistWatched);
                            CroutonWrapper.showAlert(getActivity(),
                                    getString(R.string.details_watch_artist_success, mAuctionLotDetailEntry.getArtistName()));
                            AnalyticsUtils.getInstance().trackWatchArtistEvent();
                        }
                    } else if (hasNetwork) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error_title_unknown)
                                .setMessage(getString(R.string.dialog_login_required_to_watch_artist))
                                .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        final Intent i = new Intent(getActivity(), AuthActivity.class);
                                        i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                                        // The login result comes back through onActivityResult
                                        // with request code 123.
                                        startActivityForResult(i, 123);
                                    }
                                })
                                .setNeutralButton(R.string.btnCancel, null)
                                .show();
                    } else {
                        CroutonWrapper.showAlert(getActivity(), R.string.error_no_network);
                    }
                }
                break;
        }
    }

    /**
     * Dereferences mAuctionLotDetailEntry and its title, so a lot must be loaded first.
     */
    protected void launchShare(final int type) {
        final String auctionHouse = getResources().getString(R.string.app_name);
        // Sharing is skipped entirely if this formatted link comes out empty.
        final String deepUrl = String.format(getResources().getString(R.string.app_download_link_prefix), "com.fentazo.auctions.examplegallery");
        final String title = mAuctionLotDetailEntry.getTitle();
        // max. title 20 chars for Twitter
        final String personalAndGeneralShareBodyTitle = title.substring(0, Math.min(20, title.length())).trim() + "...";
        // A null result from the build rules means no custom text, and the string resources below
        // are used instead.
        final String customShareText = DefaultBuildRules.getInstance().getCustomShareText(
                getResources(), type,
                mAuctionLotDetailEntry.getAuction(),
                mAuctionLotDetailEntry,
                mAuctionLotDetailEntry.getTitle());
        final String shortCustomShareText = DefaultBuildRules.getInstance().getCustomShareShortFormText(
                getResources(), type,
                mAuctionLotDetailEntry.getAuction(),
                mAuctionLotDetailEntry,
                personalAndGeneralShareBodyTitle);
        // The personal body is used for email, the general body for Google+ and generic shares,
        // and the Twitter body for Twitter; Facebook posts only the link.
        final String personalShareBody = (customShareText != null)
                ? customShareText : getResources().getString(R.string.details_sharing_body_personal,
                auctionHouse, mAuctionLotDetailEntry.getTitle(), auctionHouse,
                String.format(getString(R.string.app_download_link_prefix), "com.fentazo.auctions.examplegallery"));
        final String generalShareBody = (customShareText != null)
                ? customShareText : getResources().getString(R.string.details_sharing_body_generic,
                auctionHouse, mAuctionLotDetailEntry.getTitle(),
                String.format(getString(R.string.app_download_link_prefix), "com.fentazo.auctions.examplegallery"));
        final String twitterBody = (shortCustomShareText != null)
                ? shortCustomShareText
                : getResources().getString(R.string.details_sharing_body_twitter, auctionHouse,
                personalAndGeneralShareBodyTitle);
        // The first matching branch wins, so an empty link disables every share type, including
        // Facebook.
        if (TextUtils.isEmpty(deepUrl)) {
            Log.i(TAG, "Ignoring Share Click -- Disabled for demo (no URL supplied)");
        } else if (type == SHARE_TYPE_EMAIL) {
            final String subject = getResources().getString(R.string.details_sharing_subject, auctionHouse);
            ShareUtils.launchEmailIntent(getActivity(), subject, personalShareBody);
        } else if (type == SHARE_TYPE_TWITTER) {
            ShareUtils.launchTwitterIntent(getActivity(), twitterBody, deepUrl);
        } else if (type == SHARE_TYPE_GOOGLE_PLUS) {
            ShareUtils.launchGooglePlusIntent(getActivity(), generalShareBody);
        } else if (type == SHARE_TYPE_FACEBOOK) {
            final Session session = FacebookWrapper.getActiveSession();
            // Without an active Facebook session the Facebook share does nothing.
            if (session != null) {
                FacebookWrapper.postToMyFeed(getActivity(), session, mFacebookSharingCompleteListener, deepUrl);
            }
        } else {
            ShareUtils.launchGenericShareIntent(getActivity(), generalShareBody);
        }
    }

    /**
     * A user cancel is only logged; any other dialog error is logged and shown as a toast.
     */
    private WebDialog.OnCompleteListener mFacebookSharingCompleteListener = new WebDialog.OnCompleteListener() {
        @Override
        public void onComplete(final Bundle values, final FacebookException error) {
            if (error != null) {
                Log.e(TAG, "Facebook Error (WebDialog) : ", error);
                if (!(error instanceof FacebookOperationCanceledException)) {
                    Toast.makeText(getActivity(), getString(R.string.error_facebook_webdialog, error.toString()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private Session.StatusCallback mFacebookSessionCallback = new Session.StatusCallback() {
        @Override
        public void call(final Session session, final SessionState state, final Exception exception) {
            // The callback can fire while the fragment is not attached, when getActivity would be
            // null, so it returns early.
            if (!isAdded()) {
                return;
            }

            if (exception != null) {
                Log.e(TAG, "Facebook Error=" + exception);
                Toast.makeText(getActivity(), "Oops! An error occurred with Facebook : " + exception.toString(), Toast.LENGTH_SHORT).show();
            } else {
                // An open session only logs; a closed one means permissions were not granted, and
                // the user is told.
                if (session.isOpened()) {
                    Log.i(TAG, "Facebook Session is open");
                } else if (session.isClosed()) {
                    Log.w(TAG, "Failed to get valid permissions for Facebook");
                    Toast.makeText(getActivity(), "We can't post to Facebook unless you approve our app!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Cancelling and clearing the pending request is what lets loadPage send a new one; the
     * cancelled request delivers no response.
     */
    protected void refresh() {
        if (mRequestInFlight != null) {
            mRequestInFlight.cancel();
        }

        mRequestInFlight = null;
        loadPage(mUrl);
    }

    /**
     * Needs the fragment's view to exist, since it clears three labels on getView(). The old entry
     * stays in mAuctionLotDetailEntry, so getItem returns the previous lot until the new response
     * arrives.
     */
    public void setUrl(String url) {
        mUrl = url;

        // temporarily blanks fields
        ((TextView) getView().findViewById(R.id.lblTitle)).setText("");
        ((TextView) getView().findViewById(R.id.lblDescription)).setText("");
        ((TextView) getView().findViewById(R.id.lblValue)).setText("");

        refresh();
    }

    /**
     * The flag is set before setUrl so the reload and updateUI see the right mode. Example: an
     * auction starting tomorrow gives true; one that started an hour ago gives false.
     */
    public void setItem(final AuctionLotSummaryEntry item) {
        // make sure we know if this item is in playing / upcoming, to be able to display info
        // correctly.
        final AuctionSummaryEntry auction = item.getAuction();
        if (auction != null) {
            // if we have auction metadata, check if the item itself is upcoming or not
            final Date auctionStart = auction.getStartTime();
            // Compares the start time with the current device time; getStartTime must be non-null
            // here.
            mIsLotUpcoming = auctionStart.after(new Date());
        } else {
            // without auction metadata, assume the item is past/disabled
            mIsLotUpcoming = false;
        }

        // Goes through setUrl, so the same view precondition applies.
        setUrl(item.getDetailUrl());
    }

    public AuctionLotDetailEntry getItem() {
        return mAuctionLotDetailEntry;
    }

    public void shareLotItem() {
        launchShare(SHARE_TYPE_GENERIC);
    }

    /**
     * False before the lot has loaded.
     */
    public boolean isLotItemWatched() {
        return mAuctionLotDetailEntry != null && mAuctionLotDetailEntry.isWatched();
    }

    public boolean isArtistWatched() {
        return isArtistWatched;
    }

    /**
     * Unlike artist watching, the local watched flag only changes when the server confirms;
     * refreshing the lot button is left to the subclass through updateWatchLotButtonState.
     */
    public void watchItem() {
        if (mWatchLotRequest != null) {
            mWatchLotRequest.cancel();
        }

        // With no loaded lot, the previous request is still cancelled but nothing new is sent.
        if (mAuctionLotDetailEntry != null) {
            final String url = mAuctionLotDetailEntry.getWatchUrl();
            final String accessToken = AuthController.getInstance().getAuthToken();
            mWatchLotRequest = mAuctionsApi.watch(
                    url,
                    accessToken,
                    new Response.Listener<GenericServerResponse>() {
                        @Override
                        public void onResponse(final GenericServerResponse response) {
                            Log.i(TAG, "Successfully added item to watch list");
                            mAuctionLotDetailEntry.setItemIsWatched(true);
                        }
                    },
                    new GenericErrorListener() {
                        @Override
                        public boolean handleErrorResponse(final VolleyError error) {
                            // The error goes only to the host; the entry's watched flag is
                            // unchanged because it was never set early.
                            if (mCallbacks != null) {
                                mCallbacks.onWatchLotError(error);
                            }
                            return false;
                        }

                        @Override
                        public void onUserAuthErrorResponse(final SessionException exception) {
                            // A user session error clears the stored tokens held by
                            // AuthController.
                            AuthController.getInstance().clearTokens();
                        }

                        @Override
                        public void onClientAuthErrorResponse(ClientAuthError exception) {
                            // ignore
                        }
                    });
        }
    }

    /**
     * Mirrors watchItem and shares mWatchLotRequest, so an unwatch cancels a pending watch and the
     * other way round.
     */
    public void unwatchItem() {
        if (mWatchLotRequest != null) {
            mWatchLotRequest.cancel();
        }

        if (mAuctionLotDetailEntry != null) {
            final String url = mAuctionLotDetailEntry.getWatchUrl();
            final String accessToken = AuthController.getInstance().getAuthToken();
            mWatchLotRequest = mAuctionsApi.unwatch(
                    url,
                    accessToken,
                    new Response.Listener<GenericServerResponse>() {
                        @Override
                        public void onResponse(final GenericServerResponse response) {
                            Log.i(TAG, "Successfully removed item from watch list");
                            // Only the local entry changes here; the views are left unchanged.
                            mAuctionLotDetailEntry.setItemIsWatched(false);
                        }
                    },
                    new GenericErrorListener() {
                        @Override
                        public boolean handleErrorResponse(final VolleyError error) {
                            if (mCallbacks != null) {
                                mCallbacks.onWatchLotError(error);
                            }
                            return false;
                        }

                        @Override
                        public void onUserAuthErrorResponse(final SessionException exception) {
                            AuthController.getInstance().clearTokens();
                        }

                        @Override
                        public void onClientAuthErrorResponse(ClientAuthError exception) {
                            // ignore
                        }
                    });
        }
    }

    /**
     * Does nothing when no lot is loaded or the lot has no primary artist; the caller has already
     * flipped the flag and button before this runs.
     */
    protected void watchArtist() {
        if (mWatchArtistRequest != null) {
            mWatchArtistRequest.cancel();
        }
        if (mAuctionLotDetailEntry != null) {
            final ArtistSummaryEntry artistRecord = mAuctionLotDetailEntry.getPrimaryArtist();
            if (artistRecord != null) {
                final String url = artistRecord.getWatchUrl();
                final String accessToken = AuthController.getInstance().getAuthToken();
                mWatchArtistRequest = mAuctionsApi.watch(url,
                        accessToken,
                        new Response.Listener<GenericServerResponse>() {
                            @Override
                            public void onResponse(final GenericServerResponse response) {
                                Log.i(TAG, "Successfully added artist to watch list");
                                // Sets the flag again in case another handler changed it while the
                                // request was pending.
                                isArtistWatched = true;
                            }
                        },
                        new GenericErrorListener() {
                            @Override
                            public boolean handleErrorResponse(final VolleyError error) {
                                // Puts back the state from before the optimistic click, refreshes
                                // the button, then informs the host and the user.
                                isArtistWatched = false;
                                updateWatchArtistButtonState(getView(), isArtistWatched);
                                if (mCallbacks != null) {
                                    mCallbacks.onWatchArtistError(error);
                                }
                                CroutonWrapper.showAlert(getActivity(),
                                        getString(R.string.details_watch_artist_error,
                                                mAuctionLotDetailEntry.getArtistName()));
                                return false;
                            }

                            @Override
                            public void onUserAuthErrorResponse(final SessionException exception) {
                                AuthController.getInstance().clearTokens();
                            }

                            @Override
                            public void onClientAuthErrorResponse(final ClientAuthError exception) {
                                // ignore
                            }
                        });
            }
        }
    }

    /**
     * Same flow as watchArtist with the opposite state: success confirms false, and failure
     * restores true.
     */
    protected void unwatchArtist() {
        if (mWatchArtistRequest != null) {
            mWatchArtistRequest.cancel();
        }
        if (mAuctionLotDetailEntry != null) {
            final ArtistSummaryEntry artistRecord = mAuctionLotDetailEntry.getPrimaryArtist();
            if (artistRecord != null) {
                final String url = artistRecord.getWatchUrl();
                final String accessToken = AuthController.getInstance().getAuthToken();
                mWatchArtistRequest = mAuctionsApi.unwatch(
                        url,
                        accessToken,
                        new Response.Listener<GenericServerResponse>() {
                            @Override
                            public void onResponse(final GenericServerResponse response) {
                                Log.i(TAG, "Successfully removed artist from watch list");
                                isArtistWatched = false;
                            }
                        },
                        new GenericErrorListener() {
                            @Override
                            public boolean handleErrorResponse(final VolleyError error) {
                                // Restores "watched", because the click set it to false before the
                                // request was sent.
                                isArtistWatched = true;
                                updateWatchArtistButtonState(getView(), isArtistWatched);
                                if (mCallbacks != null) {
                                    mCallbacks.onWatchArtistError(error);
                                }
                                CroutonWrapper.showAlert(getActivity(),
                                        getString(R.string.details_unwatch_artist_error,
                                                mAuctionLotDetailEntry.getArtistName()));
                                return false;
                            }

                            @Override
                            public void onUserAuthErrorResponse(final SessionException exception) {
                                AuthController.getInstance().clearTokens();
                            }

                            @Override
                            public void onClientAuthErrorResponse(final ClientAuthError exception) {
                                // ignore
                            }
                        });
            }
        }
    }
}
