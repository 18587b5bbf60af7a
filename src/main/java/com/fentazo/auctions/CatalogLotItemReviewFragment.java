/*
 * Shows the details of one auction lot in catalog form and lets the user watch the lot, follow its
 * artist, share it and browse its images. onCreateView routes button taps to onClick and thumbnail
 * taps to onItemClick, and it keeps the details container hidden. The lot request hooks swap the
 * progress bar for an error view on failure, and tapping that view calls refresh. updateUI reads
 * the inherited mAuctionLotDetailEntry to fill every label, the value block (chosen by
 * mIsLotUpcoming), the thumbnails, the large image and the button states. It then cross-fades the
 * content in over the progress bar.
 */
package com.fentazo.auctions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;
import com.squareup.picasso.RequestCreator;

public class CatalogLotItemReviewFragment extends LotItemReviewBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = CatalogLotItemReviewFragment.class.getSimpleName();
    /**
     * Error view that replaces the progress bar when the lot request fails; it is assigned in
     * onCreateView, so the request hooks need that method to have run first.
     */
    private EmptyViewLayout mEmptyViewLayout;
    /**
     * Index of the image shown in the large view, passed to the full-screen callback; it starts at
     * 0, which matches the first image that updateUI shows, and only onItemClick changes it.
     */
    private int mSelectedImagePos;

    /**
     * Stores only the detail URL in the arguments; the upcoming flag is not put in the bundle.
     */
    public static CatalogLotItemReviewFragment createInstance(String url) {
        CatalogLotItemReviewFragment fragment = new CatalogLotItemReviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The upcoming flag is stored only when the summary has an auction; with no auction the bundle
     * holds just the URL.
     */
    public static CatalogLotItemReviewFragment createInstance(AuctionLotSummaryEntry auctionLotSummary) {
        CatalogLotItemReviewFragment fragment = new CatalogLotItemReviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, auctionLotSummary.getDetailUrl());
        AuctionSummaryEntry auction = auctionLotSummary.getAuction();
        if (auction != null) {
            auction.getStartTime();
            args.putBoolean(ARG_IS_UPCOMING_ITEM, auction.isUpcoming());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Upcoming lots and past lots report different screen names, so this depends on
        // mIsLotUpcoming being set before tracking happens.
        return mIsLotUpcoming ? "AuctionLotDetailsScreen" : "PastAuctionLotDetailsScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the returned view itself.
        View root = inflater.inflate(R.layout.fragment_item_review_catalog, container, false);

        // Click handlers

        View v = root.findViewById(R.id.btnWatch);
        // The watch, follow-artist and share buttons all go to onClick, which tells them apart by
        // view id.
        v.setOnClickListener(this);
        v = root.findViewById(R.id.btnWatchArtist);
        v.setOnClickListener(this);
        v = root.findViewById(R.id.btnShare);
        v.setOnClickListener(this);

        v = root.findViewById(R.id.imgDetail);
        // Tapping the large image opens the full-screen viewer through onClick.
        v.setOnClickListener(this);

        ListView listView = (ListView) root.findViewById(R.id.listThumbnails);
        // Thumbnail taps go to onItemClick, which swaps the large image.
        listView.setOnItemClickListener(this);

        // Error message view
        mEmptyViewLayout = (EmptyViewLayout) root.findViewById(R.id.emptyViewLayout);
        // The error view acts as a retry button; onClick calls refresh when it is tapped. After
        // this the details container is hidden until updateUI fades it in.
        mEmptyViewLayout.setOnClickListener(this);

        // Hide content until the lot data is updated
        root.findViewById(R.id.containerDetails).setVisibility(View.INVISIBLE);

        return root;
    }

    @Override
    public void onClick(View v) {

        // Ids without a case of their own fall through to the base class's onClick.
        int id = v.getId();
        switch (id) {


            case R.id.emptyViewLayout:
                refresh();
                break;

            case R.id.imgDetail:

                // Nothing happens when the lot has no images. The full-screen callback also needs
                // a drawable on the view, either the loaded image or its placeholder, plus
                // attached callbacks. The analytics event is logged even when no callback runs.
                LotImageRecord[] imageRecords = mAuctionLotDetailEntry.getImages();
                if (imageRecords != null && imageRecords.length > 0) {
                    ImageView imageView = (ImageView) v;
                    if (mCallbacks != null && imageView.getDrawable() != null) {
                        mCallbacks.onItemThumbnailClick(mAuctionLotDetailEntry.getImages(), imageView,
                                mSelectedImagePos);
                    }
                    AnalyticsUtils.getInstance().trackEvent("UI", "ButtonClick", "ViewImageFullscreen", null);
                }
                break;


            case R.id.btnWatch:

                // The button is flipped before the watch or unwatch call, so the label changes at
                // once without waiting for that call to finish.
                if (isLotItemWatched()){
                    updateWatchLotButtonState(getView(), false);
                    unwatchItem();
                }
                else {
                    updateWatchLotButtonState(getView(), true);
                    watchItem();
                }
                break;

            case R.id.btnWatchArtist:
                // The artist follow button is handled entirely by the base class.
                super.onClick(v);
                break;

            case R.id.btnShare:
                shareLotItem();
                break;

            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns mImages[position], so the position stored here is also the index
        // into the array that the full-screen callback receives.
        LotImageRecord imageRecord = (LotImageRecord) parent.getItemAtPosition(position);
        if (imageRecord != null) {
            setLotSelectedImage(getView(), imageRecord);
            mSelectedImagePos = position;
        }
    }

    @Override
    protected void updateUI() {

        // getView is null when the fragment has no view, and then the whole update is skipped.
        View root = getView();
        if (root != null) {

            String title = mAuctionLotDetailEntry.getTitle();
            String whenProduced = mAuctionLotDetailEntry.getProductionDateString();

            if (title != null) {
                SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(whenProduced)) {

                    // Builds the title from a format resource that holds the title and the
                    // production date. Each part is then found again with indexOf to place its
                    // style; if the formatted text were "Vase, 1920", the title span would cover 0
                    // to 4 and the date span 6 to 10. indexOf returns the first match, so a date
                    // that also occurs inside the title would take its span from that earlier
                    // spot.
                    String brandedTitle = getResources().getString(R.string.lot_title_extended, title, whenProduced);

                    spanStringBuilder.append(brandedTitle);

                    // defining style ranges for the title and the "whenProduced" data
                    int titleStart = brandedTitle.indexOf(title);
                    int titleEnd = titleStart + title.length();
                    spanStringBuilder.setSpan(
                            new TextAppearanceSpan(getActivity(), R.style.AuctionLotDetailsTitle), titleStart,
                            titleEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    int whenProducedStart = brandedTitle.indexOf(whenProduced);
                    int whenProducedEnd = whenProducedStart + whenProduced.length();
                    spanStringBuilder.setSpan(
                            new TextAppearanceSpan(getActivity(), R.style.AuctionLotDetailsProduced),
                            whenProducedStart,
                            whenProducedEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                } else {
                    // With no production date the whole text is just the title and carries the
                    // title style from 0 to its length.
                    spanStringBuilder.append(title);
                    spanStringBuilder.setSpan(
                            new TextAppearanceSpan(getActivity(), R.style.AuctionLotDetailsTitle), 0,
                            title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                TextView tv = (TextView) root.findViewById(R.id.lblTitle);
                tv.setText(spanStringBuilder);
            }

            String description = mAuctionLotDetailEntry.getDetails();

            View header = root.findViewById(R.id.lblDescriptionHeader);
            TextView tvDescription = (TextView) root.findViewById(R.id.lblDescription);
            // The description header and body are shown or hidden together, so an empty
            // description leaves no stray heading.
            if (!TextUtils.isEmpty(description)) {
                header.setVisibility(View.VISIBLE);
                tvDescription.setText(description);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
                tvDescription.setVisibility(View.GONE);
            }

            String artist = mAuctionLotDetailEntry.getArtistName();
            TextView tv = (TextView) root.findViewById(R.id.lblTitleArtist);
            // The artist name appears in two places, under the title and in its own field
            // container, and both are hidden when the name is empty.
            if (TextUtils.isEmpty(artist)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(artist);
                tv.setVisibility(View.VISIBLE);
            }

            View v = root.findViewById(R.id.containerArtist);
            if (!TextUtils.isEmpty(artist)) {
                v.setVisibility(View.VISIBLE);
                // Header and value pairs are filled by the inherited updateLotField, the same
                // helper used for the printer, provenance, size, exhibited, literature and
                // condition fields below.
                updateLotField(root, R.id.lblArtistHeader,
                        R.id.lblArtist, artist);
            } else
                v.setVisibility(View.GONE);

            String printerValue = mAuctionLotDetailEntry.getPrinter();
            updateLotField(root, R.id.lblPrinterHeader,
                    R.id.lblPrinter, printerValue);

            String provenanceValue = mAuctionLotDetailEntry.getProvenance();
            updateLotField(root, R.id.lblProvenanceHeader,
                    R.id.lblProvenance, provenanceValue);

            String dimensionsValue = mAuctionLotDetailEntry.getDimensions();
            updateLotField(root, R.id.lblSizeHeader,
                    R.id.lblSize, dimensionsValue);

            String exhibitedValue = mAuctionLotDetailEntry.getExhibited();
            updateLotField(root, R.id.lblExhibitedHeader,
                    R.id.lblExhibited, exhibitedValue);

            String literatureValue = mAuctionLotDetailEntry.getLiterature();
            updateLotField(root, R.id.lblLiteratureHeader,
                    R.id.lblLiterature, literatureValue);


            String conditionValue = mAuctionLotDetailEntry.getCondition();
            updateLotField(root, R.id.lblConditionHeader,
                    R.id.lblCondition, conditionValue);

            CurrencyValue estimateLow = mAuctionLotDetailEntry.getEstimateLow();
            CurrencyValue estimateHigh = mAuctionLotDetailEntry.getEstimateHigh();
            // The low and high estimates are merged into one string, which may be null; the
            // past-lot branch checks for that before showing the original estimate.
            String estimateString = DefaultBuildRules.getInstance().getEstimateString(estimateLow, estimateHigh);

            TextView tvValue = (TextView) root.findViewById(R.id.lblValue);
            TextView tvOriginalEstimate = (TextView) root.findViewById(R.id.lblOriginalEstimate);
            SpannableStringBuilder valueSpanStringBuilder = new SpannableStringBuilder();
            // Upcoming lots show the estimate label followed by the value. Each part gets its own
            // text style, and then a white foreground span covers the whole text.
            if (mIsLotUpcoming) {
                String estimateLabel = getString(R.string.details_estimate_label);
                valueSpanStringBuilder.append(estimateLabel);
                String brandedEstimateFormatted = getString(R.string.details_estimate_value, estimateString);
                valueSpanStringBuilder.append(brandedEstimateFormatted);
                // adding styles for labels

                // Label
                int startPos = valueSpanStringBuilder.toString().indexOf(
                        estimateLabel);
                int endPos = (startPos + estimateLabel.length());
                valueSpanStringBuilder.setSpan(new TextAppearanceSpan(
                        getActivity(),
                        R.style.AuctionLotValueLabel), startPos, endPos,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // estimate value label
                startPos = valueSpanStringBuilder.toString().indexOf(
                        brandedEstimateFormatted);
                endPos = (startPos + brandedEstimateFormatted.length());
                valueSpanStringBuilder.setSpan(new TextAppearanceSpan(
                        getActivity(),
                        R.style.AuctionLotValueDetails), startPos, endPos,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                valueSpanStringBuilder.setSpan(
                        new ForegroundColorSpan(Color.WHITE), 0,
                        valueSpanStringBuilder.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                tvValue.setText(valueSpanStringBuilder);
                tvValue.setVisibility(View.VISIBLE);
                tvOriginalEstimate.setVisibility(View.GONE);
            } else {
                // Past lots show either the sold price or the failed-to-sell pair, and the label
                // and value are styled the same way as the estimate.
                CurrencyValue soldValue = mAuctionLotDetailEntry.getSoldPrice();
                String soldForLabel;
                String soldValueFormatted;
                if (soldValue != null) {
                    soldForLabel = getString(R.string.details_sold_for_label);
                    valueSpanStringBuilder.append(soldForLabel);
                    soldValueFormatted = getString(R.string.details_sold_for_value,
                            CurrencyUtils.getSimpleCurrencyString(soldValue));
                    valueSpanStringBuilder.append(soldValueFormatted);
                } else {
                    soldForLabel = getString(R.string.details_failed_to_sell_label);
                    valueSpanStringBuilder.append(soldForLabel);
                    soldValueFormatted = getString(R.string.details_failed_to_sell_value);
                    valueSpanStringBuilder.append(soldValueFormatted);
                }

                // adding styles for labels

                // Label
                int startPos = valueSpanStringBuilder.toString().indexOf(soldForLabel);
                int endPos = (startPos + soldForLabel.length());
                valueSpanStringBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.AuctionLotValueLabel),
                        startPos, endPos, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

                // sold value label
                startPos = valueSpanStringBuilder.toString().indexOf(soldValueFormatted);
                endPos = (startPos + soldValueFormatted.length());
                valueSpanStringBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.AuctionLotValueDetails),
                        startPos, endPos, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

                tvValue.setText(valueSpanStringBuilder);
                tvValue.setVisibility(View.VISIBLE);

                // The original estimate line is shown only when an estimate string exists;
                // otherwise its visibility is not changed here.
                if (estimateString != null) {
                    tvOriginalEstimate.setText(getString(R.string.details_original_estimate, estimateString));
                    tvOriginalEstimate.setVisibility(View.VISIBLE);
                }
            }

            String lotNumber = mAuctionLotDetailEntry.getLotIdentity();
            // The lot number is optional, and the null check on the view allows layouts that have
            // no lot number label.
            if (lotNumber != null) {
                String lotNumberString = getString(R.string.lot_number, lotNumber);
                TextView tvLotNumber = (TextView) root.findViewById(R.id.lblLotNumber);
                if (tvLotNumber != null) {
                    tvLotNumber.setText(lotNumberString);
                }
            }

            // Display thumbnails
            ListView listThumbnails = (ListView) root.findViewById(R.id.listThumbnails);
            LotImageRecord[] images = mAuctionLotDetailEntry.getImages();
            // getImages is read without a null check, so the lot must have an image array here.
            // The thumbnail strip is shown only for two or more images, since a single image is
            // already in the large view.
            if (images.length <= 1) {
                listThumbnails.setAdapter(null);
                listThumbnails.setVisibility(View.GONE);
            } else {
                ThumbnailsAdapter adapter = new ThumbnailsAdapter();
                adapter.setImages(images);
                listThumbnails.setAdapter(adapter);
                listThumbnails.setVisibility(View.VISIBLE);
            }

            // Set the selected image
            setLotSelectedImage(root, images.length > 0 ? images[0] : null);

            // Set the watch lot button state
            updateWatchLotButtonState(root, isLotItemWatched());

            //set the artist follow button state
            updateWatchArtistButtonState(root, isArtistWatched());

            // Hide loading view and show content
            showFragmentContent();
        }

    }

    @Override
    protected void onLotDetailRequestStart() {

        // The error view from an earlier failure is hidden, and any unfinished animation on the
        // progress bar is cleared before it is shown again.
        mEmptyViewLayout.setVisibility(View.GONE);
        View progressBar = getView().findViewById(R.id.progressBar);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onLotDetailRequestError(VolleyError error) {

        View progressBar = getView().findViewById(R.id.progressBar);

        // Network errors get the lost-connection icon and texts, and every other error gets the
        // generic one.
        if (error instanceof NetworkError) {
            mEmptyViewLayout.setIconResource(R.drawable.icon_connection_lost_large);
            mEmptyViewLayout.setMessageText(R.string.empty_error_connection);
            mEmptyViewLayout.setExplanationText(R.string.empty_error_connection_issue);
        } else {
            mEmptyViewLayout.setIconResource(R.drawable.icon_oops_large);
            mEmptyViewLayout.setMessageText(R.string.empty_error_unknown);
            mEmptyViewLayout.setExplanationText(R.string.empty_error_unknown_more);
        }

        // The error view fades in as the progress bar fades out.
        replaceView(mEmptyViewLayout, progressBar);

    }

    /**
     * Displays the mAuctionLotDetailEntry content.
     */
    protected void showFragmentContent() {

        // This assumes the fragment view exists; updateUI calls it only after checking that.
        View root = getView();

        View progressBar = root.findViewById(R.id.progressBar);
        View fragmentLayoutRoot = root.findViewById(R.id.containerDetails);

        replaceView(fragmentLayoutRoot, progressBar);

    }

    @TargetApi(14)
    private void replaceView(final View fadeInContainer, final View fadeOutContainer) {

        // Property animations need API 14. Older devices just swap visibility with no fade.
        if (Utils.isICS()) {

            // Alpha is set to 0 before the view is made visible, so it does not flash fully
            // opaque. The 400 ms start delay lets the 400 ms fade-out finish first, so the whole
            // swap takes 800 ms.
            fadeInContainer.setAlpha(0f);
            fadeInContainer.setVisibility(View.VISIBLE);
            fadeInContainer.animate().setStartDelay(400).setDuration(400).alpha(1f).start();

            fadeOutContainer.animate()
                    .setDuration(400).alpha(0f)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // When the fade-out ends the view is hidden and its alpha set
                                    // back to 1. When it is shown again later, for example the
                                    // progress bar on the next request, it appears opaque and not
                                    // invisible.
                                    fadeOutContainer.setVisibility(View.GONE);
                                    fadeOutContainer.setAlpha(1f);
                                }
                            }
                    ).start();

        } else {

            fadeInContainer.setVisibility(View.VISIBLE);
            fadeOutContainer.setVisibility(View.GONE);

        }

    }

    /**
     * Sets the large image view to a specific image.
     */
    private void setLotSelectedImage(View root, LotImageRecord image) {

        NetworkImageView iv = (NetworkImageView) root.findViewById(R.id.imgDetail);

        if (image != null) {

            // A real image is loaded by URL into the view, with the placeholder shown until the
            // download finishes.
            iv.setScaleType(ImageView.ScaleType.MATRIX);
            RequestCreator requestCreator = ImageLoaderWrapper.getImageLoader().load(image.getDetailUrl());
            requestCreator.placeholder(R.drawable.ic_placeholder);
            requestCreator.into(iv);

        } else {

            // With no image, a grey background and a centred no-picture icon fill the large view.
            iv.setBackgroundColor(getResources().getColor(R.color.grey_b2));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.drawable.icon_no_pic);

        }

    }

    /**
     * Sets the correct look/state for the watch lot button.
     */
    @Override
    protected void updateWatchLotButtonState(View root, boolean isLotItemWatched) {

        // Only the text and the left icon change; the lot's watch state itself is not touched
        // here.
        Button btnWatch = (Button) root.findViewById(R.id.btnWatch);
        if (isLotItemWatched) {
            btnWatch.setText(R.string.btnWatchStateWatching);
            btnWatch.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_menu_watched, 0, 0, 0);
        } else {
            btnWatch.setText(R.string.btnWatch);
            btnWatch.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_menu_watch, 0, 0, 0);
        }

    }

    @Override
    protected void updateWatchArtistButtonState(View root, boolean isArtistWatched) {

        // The follow-artist control is treated as a TextView, so its text and left icon follow the
        // followed state.
        TextView lblWatch = (TextView) root.findViewById(R.id.btnWatchArtist);

        if (isArtistWatched) {

            lblWatch.setText(R.string.btnFollowStateFollowing);
            lblWatch.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_menu_watched_artist, 0, 0, 0);

        } else {


            lblWatch.setText(R.string.btnFollow);
            lblWatch.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_menu_watch_artist, 0, 0, 0);

        }
    }

    // ==============================================================================================
    // Thumbnail Adapter
    // ==============================================================================================

    static class ThumbnailsAdapter extends BaseAdapter {

        /**
         * Holds the array passed to setImages without copying it.
         */
        private LotImageRecord[] mImages;

        public ThumbnailsAdapter() {
        }

        public void setImages(LotImageRecord[] images) {
            mImages = images;
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return mImages != null ? mImages.length : 0;
        }

        @Override
        public LotImageRecord getItem(int position) {
            return mImages[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0, so ids cannot tell rows apart; onItemClick uses the position
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, and new ones are created only when there is
            // nothing to reuse.
            NetworkImageView networkImageView = (NetworkImageView) convertView;
            if (networkImageView == null) {

                networkImageView = new NetworkImageView(parent.getContext());
                networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Each thumbnail is a square as wide as the list's dimension minus its horizontal
                // padding; a 100 px dimension with 8 px padding on each side gives 84 by 84.
                int size = parent.getResources()
                        .getDimensionPixelSize(R.dimen.details_catalog_mode_thumbnails)
                        - parent.getPaddingLeft() - parent.getPaddingRight();
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);
                networkImageView.setLayoutParams(params);

            }

            LotImageRecord item = getItem(position);
            // The URL is set on every bind, so a recycled row shows this position's image and not
            // the one it showed before.
            networkImageView.setImageUrl(item.getDetailUrl(), ImageLoaderWrapper.getImageLoader());

            return networkImageView;

        }

    }
}
