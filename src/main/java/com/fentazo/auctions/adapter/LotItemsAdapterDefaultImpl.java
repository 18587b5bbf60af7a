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
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.ui.widget.SlantedRectangleDrawable;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.Utils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LotItemsAdapterDefaultImpl extends LotItemsAdapter implements View.OnClickListener {
    public static final String TAG = LotItemsAdapterDefaultImpl.class.getSimpleName();

    private static final int TYPE_REGULAR = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FAKE = 2;

    /**
     * Holds the view for each item in the list
     */
    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView value;
        public TextView bid;
        public TextView timeLeft;
        public OverlayView overlayView;
        public NetworkImageView thumbnail;
        public TextView lotNumber;
        public ImageView watchedLotIndicator;
        public ImageView selectedStateOverlay;
        public TextView artist;
        public CountDownTimer timer;
    }

    protected Drawable mWatchedIndicator;
    protected Drawable mUnwatchedIndicator;

    // a holder view to hold our loading item
    private View mFakeView;
    // a hash set to hold the positions of all the headers
    private Set<Integer> mHeaderPositions;
    private boolean mUseHeaders;

    private LayoutInflater mInflater;
    protected boolean mIsTablet;
    protected LotStatusViewHelper mLotsStatusViewHelper;

    protected int mSelectedPos = -1;

    protected Context mContext;

    /**
     * A simple ViewHolder for each Auction Header item
     */
    static class HeaderViewHolder {
        public TextView title;
        public TextView info;
        public TextView viewDetailsLink;
        public TextView timeLeft;
        public CountDownTimer timer;
    }

    protected int mMode = -1;

    @Override
    public void clear() {
        super.clear();
        clearSelectedItem();
    }

    @Override
    public void setSelectedItem(int position) {
        this.mSelectedPos =  position;
    }

    @Override
    public void clearSelectedItem() {
        mSelectedPos =  -1;
    }

    @Override
    public void setMode(int mode) {
        this.mMode = mode;
    }

    @Override
    public void setIncludeAuctionHeader(boolean includeAuctionHeader) {
        mUseHeaders = includeAuctionHeader;
        if (mUseHeaders && mHeaderPositions == null) {
            mHeaderPositions = new LinkedHashSet<Integer>();
        }
    }

    public LotItemsAdapterDefaultImpl() {
        // Leave it to setContext to init
    }

    public LotItemsAdapterDefaultImpl(Context context, boolean includeAuctionHeader) {
        mContext = context;
        mUseHeaders = includeAuctionHeader;
        init(context);
    }

    public LotItemsAdapterDefaultImpl(Context context) {
        this(context, false);
    }

    public LotItemsAdapterDefaultImpl(Context context, int mode) {
        this(context, false);
        this.mMode = mode;
        this.mContext = context;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        init(context);
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public AuctionLotSummaryEntry getItem(int position) {
        // get our offset position
        offsetPosition(position);
        // get the item
        return super.getItem(offsetPosition(position));
    }

    @Override
    public int getCount() {
        // count our superclass
        int count = super.getCount();

        // if we're using our headers, add the size
        // of our hash set
        if (mUseHeaders) {
            count += mHeaderPositions.size();
        }

        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // refresh our header positions
        if (mUseHeaders) refreshHeaders();

        // notify the superclass
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // refresh our header postions
        if (mUseHeaders) refreshHeaders();

        // notify the superclass
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getItemViewType(int position) {
        // get our floor position
        return mItems.get(offsetPosition(position)).isFake()
                ? TYPE_FAKE
                : mUseHeaders && mHeaderPositions.contains(position) ? TYPE_HEADER : TYPE_REGULAR;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // initialize our return value
        boolean isEnabled = false;

        // get the view type for the item at
        // this position
        int viewType = getItemViewType(position);

        if (viewType == TYPE_FAKE) {
            return isEnabled;
        }

        // if our view type is regular
        if (viewType == TYPE_REGULAR) {
            // our view is enabled
            isEnabled = true;
        } else if (viewType == TYPE_HEADER) {
            // get a handle on the item at
            // the given position and extract
            // the summary
            AuctionLotSummaryEntry item = getItem(position);
            AuctionSummaryEntry auctionSummary = item.getAuction();

            // if we're an auction, it depends
            // on whether or not its upcoming
            if (auctionSummary.isUpcoming()) {
                isEnabled = true;
            }
        }

        return isEnabled;
    }

    @Override
    public boolean isHeader(int position) {
        int viewType = getItemViewType(position);
        return viewType == TYPE_HEADER;
    }

    protected boolean isTablet() {
        return mIsTablet;
    }

    protected Drawable getWatchIndicator() {
        return mWatchedIndicator;
    }

    protected int getSelectedPos() {
        return mSelectedPos;
    }

    private void init(Context context) {
        // if we're using headers
        if (mUseHeaders) {
            // create a new hash set using linked hash set
            // to ensure the order of our headers coming
            // from the adapter
            mHeaderPositions = new LinkedHashSet<Integer>();
        }

        // get a layout inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // and determine if we are a tablet layout
        mIsTablet = context.getResources().getBoolean(R.bool.isTablet);

        // load all drawables we'll use at this point rather than doing it each time we
        // bind the view.
        mWatchedIndicator = mContext.getResources().getDrawable(R.drawable.ic_watched_white);
        mWatchedIndicator.setColorFilter(ContextCompat.getColor(context, R.color.watch_star_color), PorterDuff.Mode.MULTIPLY);
        mUnwatchedIndicator =mContext.getResources().getDrawable(R.drawable.ic_unwatched);
    }

    /**
     * Refreshes our header rows
     */
    private void refreshHeaders() {

        // if we are using our headers
        if (mUseHeaders) {
            // clear
            mHeaderPositions.clear();

            // init a final string for our last auction id
            String lastAuctionId = null;
            // init a count
            int i = 0;

            // iterate all of our items
            Iterator<AuctionLotSummaryEntry> iterator = iterator();
            while (iterator.hasNext()) {
                AuctionLotSummaryEntry lotSummary = iterator.next();
                if (lotSummary.isFake()) continue;
                // get the auction id
                String auctionId = lotSummary.getAuction().getId();

                // if our last auction id is null
                if (lastAuctionId == null) {
                    // add our position as zero
                    mHeaderPositions.add(i);
                    // if our last auction id does
                    // not equal the current
                    // auction id
                } else if (!lastAuctionId.equals(auctionId)) {
                    // add our position plus the size
                    // of our hash set... we need to
                    // offset our position by the number
                    // of headers that will be inserted
                    // into the array
                    mHeaderPositions.add(i + mHeaderPositions.size());
                }

                // set last auction as the current
                lastAuctionId = auctionId;
                // increment iterable
                i++;
            }
        }
    }

    @Override
    public int offsetPosition(int position) {
        if (mHeaderPositions != null) {
            position = position - getOffset(position);
        }
        return position;
    }

    protected View getHeaderView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = newHeaderView(mInflater, position, parent);
        }

        AuctionLotSummaryEntry item = getItem(position);
        AuctionSummaryEntry auction = item.getAuction();
        bindHeaderView(position, view, auction, item);

        return view;
    }

    /**
     * Function to generate a header view to display information about an
     * auction
     *
     * @param inflater an instance of the layout inflater
     * @param position the position at which we want to insert the view
     * @param parent   the parent viewgroup
     * @return the inflated view with all it's associated viewholders and views
     */
    protected View newHeaderView(LayoutInflater inflater, int position, ViewGroup parent) {
        // inflate our view
        View convertView = inflater.inflate(R.layout.row_lot_item_header, parent, false);
        assert convertView != null;

        // init a holder
        HeaderViewHolder holder = new HeaderViewHolder();

        // set up a few text views
        holder.title = (TextView) convertView.findViewById(R.id.lblAuctionTitle);
        holder.info = (TextView) convertView.findViewById(R.id.lblAuctionInfo);

        // save our view
        convertView.setTag(holder);

        // return our inflated view
        return convertView;
    }

    protected void bindHeaderView(int position, View view, AuctionSummaryEntry auction, AuctionLotSummaryEntry auctionLot) {
        // get a handle on our holder
       HeaderViewHolder holder = (HeaderViewHolder) view.getTag();

        // get information from the lot summary
        String title = auction.getTitle();
        holder.title.setText(title);

        // get the auction information in a longer
        // format for the subtitle
        String locationName = auction.getLocationName();
        Date startTime = auction.getStartTime();

        // format the start time
        String startTimeStr = DateUtils.convertDateToFullString(startTime);

        // if the locationName is null, a simple title
        // is the only thing we can do
        if (TextUtils.isEmpty(locationName)) {
            holder.info.setText(
                    mContext.getString(R.string.catalog_lot_header_info, startTimeStr));

        } else { // otherwise we can craft a better message
            holder.info.setText(
                    mContext.getString(R.string.catalog_lot_header_info_w_location, startTimeStr, locationName));
        }

        // if we're upcoming, we show the text
        // view details
        if (holder.viewDetailsLink != null) {
            if (auction.isUpcoming()) {
                holder.viewDetailsLink.setVisibility(View.VISIBLE);
            } else {
                holder.viewDetailsLink.setVisibility(View.GONE);
            }
        }
    }

    protected View getRegularView(int position, View view, ViewGroup parent) {
        if (view == null || view.getTag() == null) {
            view = newRegularView(mInflater, position, parent);
        }

        AuctionLotSummaryEntry item = getItem(position);
        bindRegularView(position, view, item);

        return view;
    }

    /**
     * Function to generate a regular view for lot items in this list
     *
     * @param inflater an instance of the layout inflater
     * @param position the position at which we want to insert the view
     * @param parent   the parent viewgroup
     * @return the inflated view with all it's associated viewholders and views
     */
    @SuppressLint ("NewApi")
    protected View newRegularView(LayoutInflater inflater, int position, ViewGroup parent) {
        // inflate the view
        View convertView = mInflater.inflate(R.layout.row_lot_item, parent, false);
        assert convertView != null;

        // create a ViewHolder
        ViewHolder holder = new ViewHolder();

        // associated text views and images
        holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.imgThumbnail);
        if (holder.thumbnail != null) {
            holder.thumbnail.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.transparent));
        }

        holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
        holder.artist = (TextView) convertView.findViewById(R.id.lblArtist);
        holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
        holder.value = (TextView) convertView.findViewById(R.id.lblEstimate);
        holder.lotNumber = (TextView) convertView.findViewById(R.id.lblLotNumber);
        holder.watchedLotIndicator = (ImageView) convertView
                .findViewById(R.id.imgWatchIndicator);
        holder.watchedLotIndicator
                .setImageDrawable(mUnwatchedIndicator);
        holder.overlayView = (OverlayView) convertView.findViewById(R.id.overlayThumbnail);
        holder.bid = (TextView) convertView.findViewById(R.id.lblBid);
        holder.timeLeft = (TextView) convertView.findViewById(R.id.lblTimeLeft);

        if (mIsTablet) {
            SlantedRectangleDrawable drawable = new SlantedRectangleDrawable(
                    mContext.getResources()
                            .getColor(R.color.text_theme_color),
                    SlantedRectangleDrawable.SlantType.SLANT_UPWARDS
            );

            if (Utils.isJellyBean()) {
                holder.lotNumber.setBackground(drawable);
            } else {
                holder.lotNumber.setBackgroundDrawable(drawable);
            }

            int newLeftPadding = drawable.getLeftOffset() + mContext.getResources().getDimensionPixelSize(R.dimen.padding_1X);
            holder.lotNumber.setPadding(
                    newLeftPadding,
                    holder.lotNumber.getPaddingTop(),
                    holder.lotNumber.getPaddingRight(),
                    holder.lotNumber.getPaddingBottom());
        }

        // save the view holder
        convertView.setTag(holder);

        // return the inflated view
        return convertView;
    }

    protected void bindRegularView(int position, View view, AuctionLotSummaryEntry item) {
        // get a handle to the holder
        ViewHolder holder = (ViewHolder) view.getTag();

        // try to load the title, if null we add
        // a simple blank string
        String title = item.getTitle();
        String subtitle = item.getProductionDateString();

        // spannable string builder for painting on the words
        SpannableStringBuilder description = new SpannableStringBuilder();

        if (title != null) {
            if (TextUtils.isEmpty(subtitle)) {
                description.append(title);

            } else {
                subtitle = mContext.getResources().getString(R.string.lot_title_extended, title, subtitle);
                description.append(subtitle);
            }
        }

        // append and apply the string
        holder.title.setText(description.toString());

        String artist = item.getArtistName();
        if (holder.artist != null) {
            holder.artist.setText(artist);
        }

        //if the artist name is empty, the title should be able to hold 2 lines, else only 1 line
        if (artist == null || TextUtils.isEmpty(artist)) {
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
        
        // get the thumbnail url, if null we
        // simply don't load anything
        String thumbnailUrl = item.getThumbnailUrl();
        
        if (holder.thumbnail != null) {
            // set the default image to our placeholder while we
            // load the network image
            holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);

            // if we have a thumbnail url, we load it
            // into the placeholder
            if (thumbnailUrl != null) {
                // clear the image
                holder.thumbnail.setImageDrawable(null);

                // if we're using a rectangular image, we center
                // it as opposed to cropping to fill
                if (!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage()) {
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // set the image url
                holder.thumbnail.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
            } else {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // no url, show the local no-picture image
                holder.thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
            }
        }

        // if the description is null, paint
        // a blank string
        if (holder.description != null) {
            String desc = item.getTruncatedDescription();

            if (desc != null) {
                holder.description.setText(desc);
            } else {
                holder.description.setText("");
            }
        }

        // set the value
        AuctionSummaryEntry auction = item.getAuction();
        if (auction != null && auction.isUpcoming()) {
        }

        if (auction != null && auction.isUpcoming()) { // the user is in upcoming
            CurrencyValue lowEstimate = item.getEstimateLow();
            CurrencyValue highEstimate = item.getEstimateHigh();
            if (highEstimate == null) {
                highEstimate = lowEstimate;
            }
            if (lowEstimate != null) {
                String valueText = mContext.getResources().getString(R.string.lot_estimate, DefaultBuildRules.getInstance().getEstimateString(lowEstimate, highEstimate));
                holder.value.setText(valueText);
            } else {
                holder.value.setText("");
            }
        } else { // the user is in half hammer or past
            CurrencyValue soldFor = item.getSoldPrice();

            if (soldFor != null &&
                !TextUtils.isEmpty(soldFor.getValue())) {
                String soldForText = mContext.getResources().getString(
                        R.string.lot_soldfor,
                        CurrencyUtils.getSimpleCurrencyString(soldFor)
                );
                holder.value.setText(soldForText);
            } else {
                holder.value.setText("");
            }
        }

        // set the lot number
        String lotLabel = item.getLotIdentity();
        lotLabel = mContext.getResources().getString(R.string.lot_number, lotLabel);
        holder.lotNumber.setText(lotLabel);

        if (holder.selectedStateOverlay != null) {
            if (mSelectedPos == position) {
                holder.selectedStateOverlay.setVisibility(View.VISIBLE);
                if (holder.artist != null) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.description.setVisibility(View.GONE);
                    holder.description.setVisibility(View.GONE);
                }
                holder.value.setVisibility(View.GONE);
            } else {
                holder.selectedStateOverlay.setVisibility(View.GONE);
                if (holder.artist != null) {
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.VISIBLE);
                }
                holder.value.setVisibility(View.VISIBLE);
            }
        }

        // bind the auction timer
        boolean isTimedSale = auction != null && auction.isTimedAuction();
        if (isTimedSale && item.hasExtendedTime()) {
            String timeLeft = mContext.getString(R.string.item_review_time_left,
                    DateUtils.convertDateToTimeLeftString(item.getTimeLeftInMillis()));
            holder.timeLeft.setText(timeLeft);
            holder.timeLeft.setVisibility(View.VISIBLE);

            holder.timer =  setupTimer(holder.timeLeft, holder.timer, item);
        } else {
            cancelTimer(holder.timer);
            holder.timeLeft.setVisibility(View.GONE);
        }

        // set the indicator to the one representing the
        // item's watched state
        {
            // set the event listner so that we can respond when the image is clicked
            holder.watchedLotIndicator.setOnClickListener(this);
            holder.watchedLotIndicator.setTag(position);

            if (item.isWatched()) {
                holder.watchedLotIndicator.setImageDrawable(mWatchedIndicator);
            } else {
                holder.watchedLotIndicator.setImageDrawable(mUnwatchedIndicator);
            }
        }

        // add the overlay if we are in a state where an overlay applies
        if (holder.thumbnail != null) {
            OverlayViewHelper.stateBasedOverlay(item, holder.overlayView, holder.thumbnail, mIsAllLost ? 1 : -1);
        }

        mLotsStatusViewHelper = LotStatusViewHelper.instantiate(auction);
        mLotsStatusViewHelper.stateBasedStatusText(mContext, auction, item, holder.value, holder.bid, null);

        if (holder.timeLeft != null) {
            if (item.hasExtendedTime()) {
                String timeLeft = DateUtils.convertDateToTimeLeftString(item.getExtendedEndTime());
                String timeLeftText = String.format(mContext.getString(R.string.item_review_time_left), timeLeft);
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.timeLeft.setText(timeLeftText);
            } else {
                holder.timeLeft.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Gets the offset given a position
     */
    public int getOffset(int position) {
        int offset = 0;

        // if we are null, simply return
        // zero
        if (mHeaderPositions != null) {

            // iterate our hash set and keep
            // count of positions that are less
            // than our current position searched
            for (int pos : mHeaderPositions) {
                if (pos < position) {
                    offset++;
                } else {
                    break;
                }
            }
        }

        return offset;
    }

    @Override
    public int getPositionOffset(int position) {
        return getOffset(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // initialize our return view
        View retval = null;

        // get a handle on the view type
        int viewType = getItemViewType(position);

        // if the view type is fake
        if (viewType == TYPE_FAKE) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mFakeView = inflater.inflate(R.layout.row_lot_item_loading, parent, false);
            retval = mFakeView;

            // otherwise, if we're a header and we're using
            // headers
        } else if (viewType == TYPE_HEADER) {
            // we get our header view
            retval = this.getHeaderView(position, view, parent);

            // if we don't have a view for the specified
            // view type
        } else {
            retval = this.getRegularView(position, view, parent);
        }
        return retval;
    }

    @Override
    public long getItemId(int position) {
        return mUseHeaders ? offsetPosition(position) : position;
    }

    @Override
    public void onClick(View v) {
        Integer pos = (Integer) v.getTag();
        if (pos != null) {
            AuctionLotSummaryEntry item = getItem(pos);
            if (mWatchLotItemListener != null) {
                mWatchLotItemListener.onWatchLotItemClick(pos, item);
            }
            if (AuthController.getInstance().isRegistered()) { //if we are logged in, changed the watched state right away
                ImageView watchedIndicator = (ImageView) v;
                item.setItemIsWatched(!item.isWatched());
                if (item.isWatched()) {
                    watchedIndicator.setImageDrawable(mWatchedIndicator);
                } else {
                    watchedIndicator.setImageDrawable(mUnwatchedIndicator);
                }
            }
        }
    }

    protected CountDownTimer setupTimer(final TextView timeLeftTv, CountDownTimer countDownTimer, final AuctionSummaryEntry auction) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        CountDownTimer timer = new CountDownTimer(auction.getTimeLeftInMillis(), 1000) {
            @Override
            public void onTick(long l) {
                String timeLeftStr = mContext.getString(R.string.auction_time_left, DateUtils.convertDateToTimeLeftString(auction.getTimeLeftInMillis()));

                timeLeftTv.setText(timeLeftStr);
            }

            @Override
            public void onFinish() {
                timeLeftTv.setVisibility(View.GONE);
            }
        };
        timer.start();
        return timer;
    }

    protected CountDownTimer setupTimer(final TextView timeLeftTv, CountDownTimer countDownTimer, final AuctionLotSummaryEntry lot) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        CountDownTimer timer = new CountDownTimer(lot.getTimeLeftInMillis(), 1000) {
            @Override
            public void onTick(long l) {
                String timeLeftStr = mContext.getString(R.string.item_review_time_left, DateUtils.convertDateToTimeLeftString(l));
                timeLeftTv.setText(timeLeftStr);
            }

            @Override
            public void onFinish() {
                timeLeftTv.setVisibility(View.GONE);
            }
        };
        timer.start();
        return timer;
    }

    protected void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }


}
