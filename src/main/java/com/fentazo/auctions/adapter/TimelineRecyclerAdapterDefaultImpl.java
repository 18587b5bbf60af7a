/*
 * Default timeline adapter, returned by createAdapterInstance when no brand class exists. It
 * inflates row_timeline_item for each holder and binds an AuctionLotSummaryEntry to it. Fake
 * entries get the placeholder row. Other entries show the watch icon, thumbnail, lot identity and
 * status overlays.
 */
package com.fentazo.auctions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;

public class TimelineRecyclerAdapterDefaultImpl extends TimelineRecyclerAdapter {

	@Override
	public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_timeline_item, parent, false);

		TimelineViewHolder vh = new TimelineViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(TimelineViewHolder holder, int position) {

		if (mItems != null) {

			AuctionLotSummaryEntry entry = mItems.get(position);

            // Fake entries stop here after setFake has switched the row to its placeholder layout,
            // so none of the lot fields are bound.
            if (holder.setFake(entry.isFake())){
                return;
            }

            holder.mWatchIndicator.setVisibility(entry.isWatched() ? View.VISIBLE : View.GONE);
			holder.mLotImage.setDefaultImageResId(R.drawable.ic_placeholder);

			String thumbnailUrl = entry.getThumbnailUrl();
			if (thumbnailUrl != null) {
				holder.mLotImage.setImageDrawable(null);
                // The build rule picks CENTER_CROP for square row images and CENTER_INSIDE
                // otherwise.
                if (!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage()) {
					holder.mLotImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				} else {
					holder.mLotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
                holder.mLotImage.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
			} else {
				holder.mLotImage.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
				holder.mLotImage.setImageResource(R.drawable.ic_placeholder);
			}

			holder.mLotNumber.setText(entry.getLotIdentity());
			// Kept so the holder's click handler can find this entry in mItems.
			holder.mPosition = position;

			OverlayViewHelper.stateBasedOverlay(entry, holder.mOverlayView, holder.mLotImage);

			// The live-position overlay is applied after the state-based one, so for the row at
			// mLivePosition it is the last overlay set.
			if (position == mLivePosition) {
				OverlayViewHelper.now(holder.mOverlayView, holder.mLotImage, false);
			}
		}
	}
}
