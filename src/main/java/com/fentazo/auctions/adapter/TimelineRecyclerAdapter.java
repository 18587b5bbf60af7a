/*
 * Base for the lot timeline list. It keeps the lot entries in the inherited mItems list, reports
 * the item count, and loads entries through setItems and addItems. Its TimelineViewHolder passes
 * row clicks to the inherited click listener with the entry at the holder's stored position.
 * createAdapterInstance picks the concrete subclass by class name at runtime, and that subclass
 * supplies onCreateViewHolder and onBindViewHolder.
 */
package com.fentazo.auctions.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationRecyclerAdapter;
import com.fentazo.auctions.util.LogUtil;

import java.util.List;

public abstract class TimelineRecyclerAdapter extends SmartPaginationRecyclerAdapter<TimelineRecyclerAdapter.TimelineViewHolder> {
	public static final String TAG = TimelineRecyclerAdapter.class.getName();

    public class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView mLotNumber;
		public NetworkImageView mLotImage;
		public OverlayView mOverlayView;
		public ImageView mWatchIndicator;
		/**
		 * Set while the row is bound and read in onClick to pick the clicked entry from mItems.
		 */
		public int mPosition = 0;

        public RelativeLayout mTimelineRowContainer;
        public RelativeLayout mFakeRowContainer;

		public TimelineViewHolder(View view) {
			super(view);
			this.mLotNumber = (TextView) view.findViewById(R.id.lotNumber);
			this.mLotImage = (NetworkImageView) view.findViewById(R.id.imgLotThumbnail);
			this.mWatchIndicator = (ImageView) view.findViewById(R.id.imgWatchIndicator);
			// MULTIPLY tints the watch icon with the theme colour.
			this.mWatchIndicator.setColorFilter(view.getResources().getColor(R.color.theme_color), PorterDuff.Mode.MULTIPLY);
			this.mOverlayView = (OverlayView) view.findViewById(R.id.overlay);
            this.mTimelineRowContainer = (RelativeLayout) view.findViewById(R.id.timelineRow);
            this.mFakeRowContainer = (RelativeLayout) view.findViewById(R.id.fakeRow);

			view.setOnClickListener(this);
		}

		/**
		 * Clicks are ignored while no listener is set.
		 */
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick((AuctionLotSummaryEntry) mItems.get(mPosition));
			}
		}

        /**
         * Shows either the placeholder row or the real row, never both, and returns isFake so the
         * binder can stop early for placeholder entries.
         */
        public boolean setFake(boolean isFake) {
            mFakeRowContainer.setVisibility(isFake ? View.VISIBLE : View.GONE);
            mTimelineRowContainer.setVisibility(isFake ? View.GONE : View.VISIBLE);
            return isFake;
        }
	}

	/**
	 * Factory for return instance TimelineRecyclerAdapter. If there in not Brand specified Adapter return default instance
	 * of adapter. The default instance sets by default branding properties. Subclasses should override onCreate and
	 * onBindViewHolder methods.
	 * 
	 * @return new instance of TimelineRecyclerAdapter
	 */
	public static TimelineRecyclerAdapter createAdapterInstance() {
		TimelineRecyclerAdapter adapter = null;
		// Loads the brand class by name and creates it through its no-argument constructor. A
		// missing class or a failed instantiation is caught without rethrowing, and the default
		// implementation is returned instead.
		try {
			Class<TimelineRecyclerAdapter> timelineAdapterClass = (Class<TimelineRecyclerAdapter>) Class
					.forName("com.fentazo.auctions.branding.TimelineRecyclerAdapterBrandImpl");

			adapter = timelineAdapterClass.newInstance();
			if (adapter != null) {
				return adapter;
			}
		} catch (ClassNotFoundException e) {
			// no brand implementation, fall back to the default one
		} catch (InstantiationException e) {
			// fall back to the default implementation
		} catch (IllegalAccessException e) {
			// fall back to the default implementation
		}
		LogUtil.LOGD(TAG, "Using standard sign in adapter impl");
		return new TimelineRecyclerAdapterDefaultImpl();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be attached before any items are set.
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Stores the caller's list itself, not a copy, so later addItems calls append to that same
	 * list.
	 */
	public void setItems(List<AuctionLotSummaryEntry> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	/**
	 * The first batch of entries goes through setItems; later batches are appended and the whole
	 * list is redrawn.
	 */
	public void addItems(List<AuctionLotSummaryEntry> items) {
		if (mItems == null) {
			setItems(items);
		} else {
			mItems.addAll(items);
			notifyDataSetChanged();
		}
	}
}
