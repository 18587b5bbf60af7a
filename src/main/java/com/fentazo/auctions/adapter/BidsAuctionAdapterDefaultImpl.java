/*
 * Renders rows of a list of auctions the user has bid on, each showing a cover thumbnail, title,
 * start time and a combined groups-and-bids count. getView inflates a row only when no recycled
 * view is passed in, caches its child views in a ViewHolder stored as the view tag, and then fills
 * the row from the AuctionSummaryEntry at that position and its RegistrationEntry. The context
 * given to setContext is used for inflation, colors and strings, so it must be set before the list
 * asks for any view.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;

import java.util.Date;

public class BidsAuctionAdapterDefaultImpl extends BidsAuctionAdapter {

	/**
	 * Stays null until setContext is called, and getView and both helpers dereference it.
	 */
	protected Context mContext;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_bid_auction_list_item, parent, false);
			// The holder is stored in the tag so that recycled rows skip the findViewById lookups
			// on later calls.
			convertView.setTag(new ViewHolder(convertView));

		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AuctionSummaryEntry auction = (AuctionSummaryEntry) getItem(position);

		prepareThumbnailView(holder.thumbnail, auction.getCoverThumbnailUrl());
		holder.title.setText(auction.getTitle());

		Date eventDate = auction.getStartTime();
		// With no start time the text is left as it is, so a recycled row keeps the time of the
		// auction it showed before.
		if (eventDate != null) {
			String formattedEventDate = DateUtils.convertDateToFullString(eventDate);
			holder.time.setText(formattedEventDate);
		}

		RegistrationEntry registration = auction.get_registrationEntry();

		prepareGroupBidsCount(holder.groupAndBidsCount, registration.getGroupsCount(), registration.getSingleBidsCount());

		return convertView;
	}

	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}

	private void prepareThumbnailView(NetworkImageView thumbnail, String imgUrl) {
		// A URL clears any earlier placeholder background and icon left on a recycled row and
		// loads the image cropped to fill. An empty or null URL instead shows the no-image icon
		// centered on a flat background color.
		if ( !TextUtils.isEmpty(imgUrl)) {
			thumbnail.setBackgroundDrawable(null);
			thumbnail.setImageDrawable(null);
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumbnail.setImageUrl(imgUrl, ImageLoaderWrapper.getImageLoader());
		} else {
			thumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.no_image_background));
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			thumbnail.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
			thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
		}
	}

	private void prepareGroupBidsCount(TextView groupAndBidsCount, int groupCount, int bidCount) {
		String groupBidsCountInfo = mContext.getString(R.string.group_bids_count, groupCount, bidCount);
		groupAndBidsCount.setText(groupBidsCountInfo);
	}

	private class ViewHolder {

		NetworkImageView thumbnail;
		TextView title;
		TextView time;
		TextView groupAndBidsCount;

		private ViewHolder(View parent) {
			thumbnail = (NetworkImageView) parent.findViewById(R.id.bid_auction_item_thumbnail);
			title = (TextView) parent.findViewById(R.id.bid_auction_item_title);
			time = (TextView) parent.findViewById(R.id.bid_auction_item_time);
			groupAndBidsCount = (TextView) parent.findViewById(R.id.bid_auction_item_groups_bids_count);
		}
	}
}
