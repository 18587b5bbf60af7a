/*
 * Adapts a list of auction lots into rows grouped under group headers, for a list that calls
 * getView for lot rows and getHeaderView/getHeaderId to place section headers. getHeaderId maps
 * each lot to an index in mHeaders through its bid entry's group id, and getHeaderView binds that
 * header's group. Lot rows are built by newRegularView, which caches child views in a ViewHolder
 * tag, then filled by bindRegularView with title, thumbnail, estimate or sold price, watch state
 * and a countdown. Header and item lists are changed through clear, addHeader(s) and setHeaders,
 * and getBidsSum totals the absentee bids.
 */
package com.fentazo.auctions.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.ui.widget.SlantedRectangleDrawable;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of methods to display a list of bid items and bid groups.
 */
public class BidLotsAdapterDefaultImpl extends BidLotsAdapter {

    /**
     * Receives the group whose details control was tapped in a non-single group header.
     */
    public interface OnGroupDetailsClickListener {
        public void onGroupClick(GroupEntry group);
    }

    private LayoutInflater mInflater;
    /**
     * Tinted with theme_color in the constructor; shared by every row, so one color filter applies
     * to all watched indicators.
     */
    private Drawable mWatchedIndicator;
    private Drawable mUnwatchedIndicator;
    /**
     * Row position compared in bindRegularView to show the selected-state overlay; -1 matches no
     * row.
     */
    protected int mSelectedPos = -1;
    protected Context mContext;
    protected final OnGroupDetailsClickListener mListener;
    /**
     * Indexed by the value getHeaderId returns, so its order decides which header each lot falls
     * under.
     */
    protected List<GroupEntry> mHeaders;
    /**
     * Given to the constructor; bindRegularView maps it to the overlay mode, 2 to 1 and 1 to 2,
     * with any other value giving -1.
     */
    protected int mMode = -1;
    /**
     * Replaced each time newRegularView inflates a row, from that row's auction, and used by
     * bindRegularView for every row, so at least one row must be inflated before any bind.
     */
    protected LotStatusViewHelper mLotsStatusViewHelper;
    protected boolean mIsTablet;

    public BidLotsAdapterDefaultImpl(final int mode, final Context context,
            final List<AuctionLotSummaryEntry> items, final List<GroupEntry> headers,
            final OnGroupDetailsClickListener listener) {
        super(context, items, 0, 0);
        mIsTablet = context.getResources().getBoolean(R.bool.isTablet);
        mListener = listener;
        mContext = context;
        mHeaders = headers;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mIsTablet = context.getResources().getBoolean(R.bool.isTablet);

        mWatchedIndicator = mContext.getResources()
                .getDrawable(R.drawable.ic_watched_white);
        // MULTIPLY blends the white icon with the theme color, so the watched icon takes the theme
        // color while the unwatched one keeps its own.
        mWatchedIndicator.setColorFilter(
                ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.MULTIPLY);

        mUnwatchedIndicator = mContext.getResources()
                .getDrawable(R.drawable.ic_unwatched);

        mMode = mode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return getRegularView(position, convertView, parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getHeaderView(final int position, final View convertView,
                              final ViewGroup parent) {

        View view = convertView;
        HeaderViewHolder holder = null;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layotut_group_info, parent, false);
            holder = new HeaderViewHolder(view);
            view.setTag(holder);
        }

        // Read back from the tag on both fresh and recycled views, so a recycled header must carry
        // a HeaderViewHolder tag.
        holder = (HeaderViewHolder) view.getTag();
        // The header id is an index into mHeaders, cast back to int for the list lookup.
        final int headerPosition = (int) getHeaderId(position);
        final GroupEntry group = mHeaders.get(headerPosition);

        prepareHeaderView(group, holder);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getHeaderId(final int position) {

        // Stays 0 when the bid entry has an empty group id, putting such lots under the first
        // header.
        long headerId = 0;
        final BidEntry entry = getItem(position).getBidEntry();

        if (entry == null) {
            // Lots with no bid entry go under the last header; with headers [A, B, singles] that
            // is index 2.
            headerId = mHeaders.size() - 1;

        } else {
            final String groupId = entry.getGroupId();

            if (!TextUtils.isEmpty(groupId)) {
                // stays -1 when no header matches the group
                headerId = -1;
                final Iterator iter = mHeaders.iterator();
                int count = 0;

                // Linear search by position: for headers [A, B, singles] and group id "B", count
                // reaches 1 at the match and that becomes the header id.
                while (iter.hasNext()) {
                    final GroupEntry e = (GroupEntry) iter.next();

                    // Headers with an empty name are skipped, so an ungrouped header never matches
                    // a group id.
                    if (!TextUtils.isEmpty(e.getName()) && entry.getGroupId().equals(e.getName())) {
                        headerId = count;
                        break;
                    }

                    count++;
                }
            }
        }

        return headerId;
    }

    protected View getRegularView(final int position, final View convertView, final ViewGroup parent) {
        View result;
        // A convertView without a tag has no ViewHolder to bind into, so a new row is inflated
        // instead of reusing it.
        if (convertView == null || convertView.getTag() == null) {
            result = newRegularView(mInflater, position, parent);
        } else {
            result = convertView;
        }

        final AuctionLotSummaryEntry item = getItem(position);
        bindRegularView(position, result, item);
        return result;
    }

    @SuppressLint("NewApi")
    protected View newRegularView(final LayoutInflater inflater, final int position, final ViewGroup parent) {
        // The inflater argument is ignored; the adapter's own mInflater from the constructor is
        // used.
        final View view = mInflater.inflate(R.layout.layout_bid_lot_list_item, parent, false);
        assert view != null;
        final ViewHolder holder = new ViewHolder();
        holder.thumbnail = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
        if (holder.thumbnail != null) {
            holder.thumbnail.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.no_image_background));
        }
        holder.title = (TextView) view.findViewById(R.id.lblTitle);
        holder.artist = (TextView) view.findViewById(R.id.lblArtist);
        holder.description = (TextView) view.findViewById(R.id.lblDescription);
        holder.value = (TextView) view.findViewById(R.id.lblEstimate);
        holder.lotNumber = (TextView) view.findViewById(R.id.lblLotNumber);
        holder.watchedLotIndicator = (ImageView) view.findViewById(R.id.imgWatchIndicator);
        // Starts with the watched drawable; bindRegularView sets the real state for each item.
        holder.watchedLotIndicator.setImageDrawable(mWatchedIndicator);
        holder.overlayView = (OverlayView) view.findViewById(R.id.overlayThumbnail);
        holder.bid = (TextView) view.findViewById(R.id.lblBid);
        holder.timeLeft = (TextView) view.findViewById(R.id.lblTimeLeft);
        // On tablets the lot number sits on a slanted rectangle; the left padding is widened by
        // the slant's offset plus padding_1X so the text starts past the sloped edge.
        if (mIsTablet) {
            final SlantedRectangleDrawable lotNumberDrawable = new SlantedRectangleDrawable(
                    mContext.getResources().getColor(
                            R.color.text_theme_color),
                    SlantedRectangleDrawable.SlantType.SLANT_UPWARDS);
            // setBackground is used from Jelly Bean on; older platforms fall back to
            // setBackgroundDrawable.
            if (Utils.isJellyBean()) {
                holder.lotNumber.setBackground(lotNumberDrawable);
            } else {
                holder.lotNumber.setBackgroundDrawable(lotNumberDrawable);
            }
            final int leftPadding = lotNumberDrawable.getLeftOffset()
                    + mContext.getResources().getDimensionPixelSize(R.dimen.padding_1X);
            holder.lotNumber.setPadding(leftPadding, holder.lotNumber.getPaddingTop(),
                    holder.lotNumber.getPaddingRight(), holder.lotNumber.getPaddingBottom());
        }
        view.setTag(holder);
        // The status helper is chosen from the auction of the lot at this position and then kept
        // in the shared field.
        mLotsStatusViewHelper = LotStatusViewHelper.instantiate(getItem(position).getAuction());
        return view;
    }

    protected void bindRegularView(final int position, final View view, final AuctionLotSummaryEntry item) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final String title = item.getTitle();
        final String whenProduced = item.getProductionDateString();
        // Stays empty when the title is null, so the title view is cleared rather than keeping a
        // recycled row's text.
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder();
        if (title != null) {
            // If we have a 'when produced' string, we concatenate it with the
            // title.
            if (!TextUtils.isEmpty(whenProduced)) {
                final String brandedTitle = mContext.getResources().getString(
                        R.string.lot_title_extended, title, whenProduced);
                spanStringBuilder.append(brandedTitle);
            } else {
                spanStringBuilder.append(title);
            }
        }

        holder.title.setText(spanStringBuilder.toString());

        /**
         * Set the artist value if he appears to be populated and reset layout if necessary
         */
        final String artistName = item.getArtistName();
        if (holder.artist != null) {
            holder.artist.setText(artistName);
        }
        // Without an artist the title may use two lines to fill the space; with one it is held to
        // a single line above the artist.
        if (artistName == null || TextUtils.isEmpty(artistName)) {
            holder.title.setMinLines(2);
            holder.title.setMaxLines(2);
            if (holder.artist != null) {
                holder.artist.setVisibility(View.GONE);
            }
        } else {
            holder.title.setMinLines(1);
            holder.title.setMaxLines(1);
            if (holder.artist != null) {
                holder.artist.setVisibility(View.VISIBLE);
            }
        }

        final String thumbnailUrl = item.getThumbnailUrl();
        if (holder.thumbnail != null) {
            holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
            if (thumbnailUrl != null) {
                // Clearing the drawable first stops a recycled row from showing the previous lot's
                // image while the new URL loads.
                holder.thumbnail.setImageDrawable(null);
                holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
                holder.thumbnail
                        .setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
            } else {
                holder.thumbnail.setScaleType(ScaleType.CENTER_INSIDE);
                holder.thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
            }
        }

        if (holder.description != null) {
            final String description = item.getTruncatedDescription();

            if (description != null) {
                holder.description.setText(description);
            } else {
                holder.description.setText("");
            }
        }

        final AuctionSummaryEntry auction = item.getAuction();

        if (auction != null && auction.isUpcoming()) {

        }
        // Upcoming auctions show a pre-sale estimate; all others show the sold price, or nothing
        // when it is missing or blank.
        if (auction.isUpcoming()) {
            final CurrencyValue estimateLow = item.getEstimateLow();
            CurrencyValue estimateHigh = item.getEstimateHigh();

            // it defaults to low value if high value is not populated
            if (estimateHigh == null) {
                estimateHigh = estimateLow;
            }

            if (estimateLow != null) {
                // The range text comes from DefaultBuildRules; when only the low estimate exists
                // both bounds are the same value.
                final String preEstimateString = mContext.getResources().getString(R.string.lot_estimate,
                        DefaultBuildRules.getInstance().getEstimateString(estimateLow, estimateHigh));
                holder.value.setText(preEstimateString);
            } else {
                holder.value.setText("");
            }

        } else {

            final CurrencyValue price = item.getSoldPrice();

            if (price == null || TextUtils.isEmpty(price.getValue())) {
                holder.value.setText("");
            }else{
                final String preSoldString = mContext.getResources().getString(R.string.lot_soldfor,
                        CurrencyUtils.getSimpleCurrencyString(price));
                holder.value.setText(preSoldString);
            }
        }

        // The lot identity is wrapped in the lot_number string resource, e.g. a format taking "12"
        // as its argument.
        final String lotNumber = item.getLotIdentity();
        final String lotNumberFormatted = mContext.getResources().getString(R.string.lot_number, lotNumber);

        holder.lotNumber.setText(lotNumberFormatted);

        if (holder.selectedStateOverlay != null) {
            if (mSelectedPos == position) {
                holder.selectedStateOverlay.setVisibility(View.VISIBLE);

                // When selected, the title is hidden if the row has an artist view, otherwise the
                // description is, presumably making room for the overlay; the else branch restores
                // the same view.
                if (holder.artist != null) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.description.setVisibility(View.GONE);
                    holder.description.setVisibility(View.GONE);
                }

            } else {
                holder.selectedStateOverlay.setVisibility(View.GONE);

                // if title is hidden make title appear
                if (holder.artist != null) {
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.VISIBLE);
                }

                holder.value.setVisibility(View.VISIBLE);
            }
        }
        // Time left is shown here only for timed auctions whose lot has extended time; the later
        // timeLeft block decides the final text and visibility.
        boolean timedsale = false;
        if (auction != null && auction.isTimedAuction()) {
            timedsale = true;
        }
        if (timedsale && item.hasExtendedTime()) {
            final String timeLeft = mContext.getString(R.string.item_review_time_left,
                    DateUtils.convertDateToTimeLeftString(
                            item.getTimeLeftInMillis()));
            holder.timeLeft.setText(timeLeft);
            holder.timeLeft.setVisibility(View.VISIBLE);
        } else {
            holder.timeLeft.setVisibility(View.GONE);
        }

        if (item.isWatched()) {
            holder.watchedLotIndicator.setImageDrawable(mWatchedIndicator);

        } else {
            holder.watchedLotIndicator.setImageDrawable(mUnwatchedIndicator);
        }

        // The overlay is only applied when the layout has a thumbnail.
        if (holder.thumbnail != null) {
            int mode = -1;
            if (mMode == 2) {
                mode = 1;
            } else if (mMode == 1) {
                mode = 2;
            }

            OverlayViewHelper.stateBasedOverlay(item, holder.overlayView, holder.thumbnail, mode);
        }
        // Runs after the estimate/sold text is set, so the status helper can override the value
        // and bid views for this lot's state.
        mLotsStatusViewHelper.stateBasedStatusText(mContext, auction, item, holder.value, holder.bid, null);

        if (holder.timeLeft != null) {
            // Starts a one-second countdown; the previous timer held in the recycled holder is
            // cancelled first so an old lot's timer cannot overwrite this row.
            if (item.hasExtendedTime()) {
                final String extendedTimeLeft = DateUtils.convertDateToTimeLeftString(item.getExtendedEndTime());
                final String formattedExtendedTimeLeft = String.format(mContext.getString(R.string.item_review_time_left), extendedTimeLeft);
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.timeLeft.setText(formattedExtendedTimeLeft);
                holder.timer = setupTimer(holder.timeLeft,holder.timer, item);
            } else {
                // Rows without extended time stop any countdown left from the lot this view showed
                // before recycling.
                cancelTimer(holder.timer);
                holder.timeLeft.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectedItem(final int position) {
    }

    /**
     * Holds the header's child views so a recycled header is rebound without repeated findViewById
     * calls.
     */
    protected class HeaderViewHolder {

        public TextView nameAndLotsView;
        public TextView quantityView;
        public View groupDetailsView;
        public View parentLayout;

        public HeaderViewHolder(final View parent) {
            nameAndLotsView = (TextView) parent.findViewById(R.id.group_info_title);
            quantityView = (TextView) parent.findViewById(R.id.group_info_quantity);
            groupDetailsView = parent.findViewById(R.id.group_info_show_details);
            parentLayout = parent.findViewById(R.id.group_info_layout);
        }
    }

    /**
     * Caches a lot row's child views plus its running countdown, so recycling a row can cancel the
     * old timer.
     */
    private class ViewHolder {
        TextView title;
        TextView artist;
        NetworkImageView thumbnail;
        TextView description;
        TextView value;
        TextView lotNumber;
        ImageView watchedLotIndicator;
        TextView bid;
        TextView timeLeft;
        OverlayView overlayView;
        CountDownTimer timer;
        ImageView selectedStateOverlay;
    }

    /**
     * Empties both headers and lot items, then notifies the list so it redraws with nothing.
     */
    public void clear() {
        mHeaders.clear();
        getItems().clear();
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify the list; callers need to call notifyDataSetChanged for the change to show.
     */
    public void addHeader(GroupEntry group) {
        mHeaders.add(group);
    }

    public void addHeaders(Collection<GroupEntry> groups) {
        mHeaders.addAll(groups);
    }

    /**
     * Replaces all headers in place, keeping the same list object, without notifying the list.
     */
    public void setHeaders(Collection<GroupEntry> groups) {
        mHeaders.clear();
        mHeaders.addAll(groups);
    }

    public CurrencyValue getBidsSum() {
        // Absentee bids are summed as BigDecimal from their trimmed strings, e.g. "100" and "
        // 25.50 " give "125.50"; a non-numeric string makes the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal bidsSum = BigDecimal.ZERO;
        String currency = null;
        for (AuctionLotSummaryEntry item : getItems()) {
            final BidEntry bid = item.getBidEntry();
            if (bid != null && bid.getAbsenteeBid() != null) {
                bidsSum = bidsSum.add(new BigDecimal(bid.getAbsenteeBid().trim()));
            }
            // The currency is taken from the last item iterated, so with no items the result is
            // "0" with a null currency.
            currency = item.getCurrencyCode();
        }
        return new CurrencyValue(bidsSum.toPlainString(), currency);
    }

    protected void prepareThumbnailView(final NetworkImageView thumbnailView, final String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            // With a URL the placeholder background is removed and the image is center-cropped to
            // fill the view.
            thumbnailView.setBackgroundDrawable(null);
            thumbnailView.setImageDrawable(null);
            thumbnailView.setScaleType(ScaleType.CENTER_CROP);

            thumbnailView.setImageUrl(imgUrl, ImageLoaderWrapper.getImageLoader());
        } else {
            thumbnailView.setBackgroundColor(mContext.getResources().getColor(R.color.no_image_background));
            thumbnailView.setScaleType(ScaleType.CENTER_INSIDE);
            // Passing a null URL clears any earlier request before the local no-picture icon is
            // set, so a late network image cannot replace it.
            thumbnailView.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            thumbnailView.setLocalImageResource(R.drawable.icon_no_pic);
        }
    }

    /**
     * Prepares the header view for the given group.
     */
    protected void prepareHeaderView(final GroupEntry group, final HeaderViewHolder holder) {
        // With group bidding off for the tenant the whole header layout is hidden and no text is
        // bound.
        if (!TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
            holder.parentLayout.setVisibility(View.GONE);
        } else {
            String title;
            // An empty name marks the single-bids group, titled only by its lot count; named
            // groups show name and lot count.
            if (TextUtils.isEmpty(group.getName())) {
                title = mContext.getString(R.string.user_bids_single, group.getLotCount());
            } else {
                title = mContext.getString(R.string.user_bids_group_name_and_lots,
                        group.getName(), group.getLotCount());
            }
            prepareHeaderView(holder, group, title);

        }
    }

    private void prepareHeaderView(final HeaderViewHolder holder,
                                   final GroupEntry groupEntry, final CharSequence name) {
        // Single-bids groups hide both the details control and the quantity, and get no click
        // listener.
        final boolean isSingleBidsGroup = TextUtils.isEmpty(groupEntry.getName());

        holder.groupDetailsView.setVisibility(isSingleBidsGroup ? View.GONE : View.VISIBLE);
        holder.quantityView.setVisibility(isSingleBidsGroup ? View.GONE : View.VISIBLE);

        holder.nameAndLotsView.setText(name);

        if (!isSingleBidsGroup) {
            final String quantity = mContext.getString(R.string.user_bids_group_quantity,
                    TextUtils.isEmpty(groupEntry.getQuantity()) ? 1 : groupEntry.getQuantity());
            holder.quantityView.setText(quantity);
            // The listener captures this group, so each rebind replaces the old listener and
            // clicks report the group now shown.
            holder.groupDetailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    mListener.onGroupClick(groupEntry);
                }
            });
        }
    }

    /**
     * Builds the same slanted rectangle as the tablet lot-number background in newRegularView.
     */
    protected SlantedRectangleDrawable createRectangleDravable() {
        return new SlantedRectangleDrawable(mContext.getResources().getColor(R.color.text_theme_color),
                SlantedRectangleDrawable.SlantType.SLANT_UPWARDS);
    }

    /**
     * Cancels the timer passed in, then starts a new one that runs for the item's remaining time
     * and fires every 1000 ms; the caller must store the returned timer so the next bind can
     * cancel it.
     */
    protected CountDownTimer setupTimer(final TextView timeLeftTv, CountDownTimer countDownTimer, final AuctionLotSummaryEntry item) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(item.getTimeLeftInMillis(), 1000) {
            @Override
            public void onTick(final long l) {
                // The text is recomputed from the item's own time left rather than the tick value,
                // so it follows the item's end time.
                String timeLeft = mContext.getString(R.string.item_review_time_left,
                        DateUtils.convertDateToTimeLeftString(item.getTimeLeftInMillis()));
                timeLeftTv.setText(timeLeft);
            }

            @Override
            public void onFinish() {
                // When the countdown ends the time-left label is hidden.
                timeLeftTv.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    protected void cancelTimer(final CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
