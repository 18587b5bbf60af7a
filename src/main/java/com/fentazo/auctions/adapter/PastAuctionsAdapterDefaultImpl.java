/*
 * Binds past auction summaries into list rows. getView inflates row_past_auction_item only when no
 * row can be reused, keeps the child views in a ViewHolder stored as the row's tag, and then fills
 * the title, thumbnail, lot count, auction type and a date badge from the AuctionSummaryEntry that
 * getItem returns. The constructor that takes a Context and setContext both call init, which
 * creates the inflater. The no-argument constructor sets neither the context nor the inflater, so
 * setContext must run before the first getView. fillBadgeView turns the entry's start time plus an
 * offset into weekday, day-of-month and month labels on one badge view.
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
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.ServerDateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PastAuctionsAdapterDefaultImpl extends PastAuctionsAdapter {

    /**
     * Holds the row's child views so a reused row skips the findViewById lookups; it is set as the
     * row's tag when the row is inflated and read back when the row is reused.
     */
    static class ViewHolder {
        TextView description;
        TextView lotCount;
        NetworkImageView thumbnail;
        TextView title;
        ImageView imgAuctionType;
        TextView auctionType;
        TextView saleTotal;
        View auctionBadge;
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    private ServerDateFormat mDateFormatter;

    public PastAuctionsAdapterDefaultImpl() {
    }

    public PastAuctionsAdapterDefaultImpl(Context context) {
        mContext = context;
        init(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to reuse, so the layout is inflated here and
        // the one-time setup (placeholder image, default background, visible badge) runs only on
        // this path.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_past_auction_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.thumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.no_image_background));
            holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
            holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.imgAuctionType = (ImageView) convertView.findViewById(R.id.imgAuctionType);
            holder.auctionType = (TextView) convertView.findViewById(R.id.lblAuctionType);
            holder.lotCount = (TextView) convertView.findViewById(R.id.lblLotCount);
            holder.auctionBadge = convertView.findViewById(R.id.auctionBadge);
            holder.auctionBadge.setVisibility(View.VISIBLE);
            holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AuctionSummaryEntry entry = (AuctionSummaryEntry) getItem(position);
        String title = entry.getTitle();
        holder.title.setText(title);

        // When a URL exists, the background and the old drawable are cleared before loading, so a
        // reused row does not keep showing the previous auction's picture while the new one loads.
        String thumbnailUrl = entry.getCoverThumbnailUrl();
        if (thumbnailUrl != null) {
            holder.thumbnail.setBackgroundDrawable(null);
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnail.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
        } else {
            holder.thumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.no_image_background));
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.thumbnail.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            holder.thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
        }

        int lotCount = entry.getLotCount();
        // The plural resource picks its form from lotCount, which is also the format argument: 1
        // gives the singular wording and 12 the plural. A count of zero or less hides the label.
        holder.lotCount.setText(mContext.getResources().getQuantityString(R.plurals.auction_lot_count, lotCount, lotCount));
        if (lotCount > 0) {
            holder.lotCount.setVisibility(View.VISIBLE);
        } else {
            holder.lotCount.setVisibility(View.GONE);
        }

        // findViewById returns null when the layout lacks a view, so the type label and the type
        // icon are null-checked; an entry that is neither live nor timed hides them.
        if (holder.auctionType != null) {
            if (entry.isLiveAuction()) {
                holder.auctionType.setText(mContext.getString(R.string.auction_type_live));
            } else if (entry.isTimedAuction()) {
                holder.auctionType.setText(mContext.getString(R.string.auction_type_timed));
            } else {
                holder.auctionType.setVisibility(View.GONE);
            }
        }

        if (holder.imgAuctionType != null) {
            if (entry.isLiveAuction()) {
                holder.imgAuctionType.setImageResource(R.drawable.live);
            } else if (entry.isTimedAuction()) {
                holder.imgAuctionType.setImageResource(R.drawable.timed);
            } else {
                holder.imgAuctionType.setVisibility(View.GONE);
            }
        }

        // Timed auctions show a start date, a divider and an end date, where the end is the start
        // time plus getDurationInMillis. Other auctions show only the start date. The extra views
        // are set back to GONE because a reused row may have shown a timed auction.
        if (holder.auctionBadge != null) {
            if (entry.isTimedAuction()) {
                View badgeDateFrom = holder.auctionBadge.findViewById(R.id.badgeDateFrom);
                View badgeDateTo = holder.auctionBadge.findViewById(R.id.badgeDateTo);
                View badgeDivider = holder.auctionBadge.findViewById(R.id.badgeDivider);
                badgeDateFrom.setVisibility(View.VISIBLE);
                badgeDateTo.setVisibility(View.VISIBLE);
                badgeDivider.setVisibility(View.VISIBLE);
                fillBadgeView(entry, badgeDateFrom, 0);
                fillBadgeView(entry, badgeDateTo, entry.getDurationInMillis());
            } else {
                View badgeDateFrom = holder.auctionBadge.findViewById(R.id.badgeDateFrom);
                View badgeDateTo = holder.auctionBadge.findViewById(R.id.badgeDateTo);
                View badgeDivider = holder.auctionBadge.findViewById(R.id.badgeDivider);
                badgeDateFrom.setVisibility(View.VISIBLE);
                badgeDateTo.setVisibility(View.GONE);
                badgeDivider.setVisibility(View.GONE);
                fillBadgeView(entry, badgeDateFrom, 0);
            }
        }

        // A null or empty description hides the view; the other branch sets VISIBLE again because
        // a reused row may have been hidden.
        String truncatedDescription = entry.getTruncatedDescription();

        if (TextUtils.isEmpty(truncatedDescription)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(truncatedDescription);
        }

        return convertView;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        init(context);
    }

    /**
     * Called by both the Context constructor and setContext; it creates the inflater that getView
     * needs and a new ServerDateFormat.
     */
    protected void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDateFormatter = new ServerDateFormat();
    }

    /**
     * Fills one badge's weekday, day and month labels from the entry's start time shifted by
     * additionalTime milliseconds, using the device's default time zone and locale. For example, a
     * start on Friday 10 March plus 172800000 ms (two days) gives SUN, 12 and MAR in an English
     * locale.
     */
    private void fillBadgeView(AuctionSummaryEntry item, View badge, long additionalTime) {
        TextView lblDay = (TextView) badge.findViewById(R.id.lblDateDayOfWeek);
        TextView lblDayOfMonth = (TextView) badge.findViewById(R.id.lblDateDayOfMonth);
        TextView lblMonth = (TextView) badge.findViewById(R.id.lblMonth);

        Date eventDate = item.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventDate.getTime() + additionalTime);

        // Calendar.DATE is the day of the month (1 to 31); the weekday and month names are short
        // forms in upper case.
        int calendarDayOfMonth = calendar.get(Calendar.DATE);
        String calendarDayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.SHORT,
                Locale.getDefault()).toUpperCase();

        String calendarMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

        lblDay.setText(calendarDayOfWeek);
        lblMonth.setText(calendarMonth);
        lblDayOfMonth.setText(String.valueOf(calendarDayOfMonth));
    }
}
