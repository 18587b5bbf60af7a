/*
 * Shows one lot summary as a timeline row: init inflates row_timeline_item into this view, keeps
 * the timeline row visible and the fake row hidden, and setEntry then fills in the watch
 * indicator, the thumbnail with its scale type and placeholder, and the lot number before updating
 * the overlay for the image.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;

public class TimelinePopupItemView extends LinearLayout {

    protected NetworkImageView mLotImage;
    protected ImageView mWatchIndicator;
    protected TextView mLotNumber;
    protected OverlayView mOverlayView;
    protected RelativeLayout mTimelineRowContainer;
    protected RelativeLayout mFakeRowContainer;


    public TimelinePopupItemView(Context context) {
        super(context);

        init();
    }

    public TimelinePopupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TimelinePopupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        // With this view as root, the inflated children are attached here, so the findViewById
        // calls below find them.
        inflate(getContext(), R.layout.row_timeline_item, this);

        mLotNumber = (TextView) findViewById(R.id.lotNumber);
        mLotImage = (NetworkImageView) findViewById(R.id.imgLotThumbnail);
        mWatchIndicator = (ImageView) findViewById(R.id.imgWatchIndicator);

        mOverlayView = (OverlayView) findViewById(R.id.overlay);

        mTimelineRowContainer = (RelativeLayout) findViewById(R.id.timelineRow);
        mFakeRowContainer = (RelativeLayout) findViewById(R.id.fakeRow);
        // Only the timeline row is used by this view; the fake row stays hidden.
        mFakeRowContainer.setVisibility(View.GONE);
        mTimelineRowContainer.setVisibility(View.VISIBLE);

        setBackgroundColor(getContext().getResources().getColor(R.color.background_base_color));
    }

    public void setEntry(AuctionLotSummaryEntry entry) {
        // A null entry leaves whatever the previous entry displayed.
        if (entry == null) {
            return;
        }

        // GONE rather than INVISIBLE, so an unwatched lot's indicator takes no space.
        mWatchIndicator.setVisibility(entry.isWatched() ? View.VISIBLE : View.GONE);

        mLotImage.setDefaultImageResId(R.drawable.ic_placeholder);

        String imageUrl = entry.getThumbnailUrl();
        if (imageUrl != null) {
            // Clears any image left from a previous entry before the new URL is requested.
            mLotImage.setImageDrawable(null);
            // Scale type depends on whether the build uses square row images.
            if (!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage())
                mLotImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            else
                mLotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            mLotImage.setImageUrl(imageUrl, ImageLoaderWrapper.getImageLoader());
        } else {
            // With no thumbnail URL, the image URL is set to null and the placeholder drawable is
            // set directly.
            mLotImage.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            mLotImage.setImageResource(R.drawable.ic_placeholder);
        }

        mLotNumber.setText(entry.getLotIdentity());

        // Called last, after the image and its scale type have been set for this entry.
        OverlayViewHelper.now(mOverlayView, mLotImage, false);
    }

}
