/*
 * Builds each row of a list of auction summaries. A row layout is inflated only when no recycled
 * view is offered, and its child views are cached in a ViewHolder kept as the view's tag. getView
 * then fills the row from the AuctionSummaryEntry at that position and from the user's
 * registration for that auction. It shows or hides optional parts such as the live badge, lot
 * count, bid count, date badges and time left, and the later parts read state that earlier steps
 * set. The calendar button and the bid count carry the row position in their tag, and onClick
 * reads it back to pass the matching auction to the listener. mInflater and mContext come from the
 * constructor or setContext, and getView needs both.
 */
package com.fentazo.auctions.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.SlantedRectangleDrawable;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClassicAuctionsAdapterDefaultImpl extends ClassicAuctionsAdapter
{

    public static final String TAG = ClassicAuctionsAdapterDefaultImpl.class.getSimpleName();

    /**
     * Set only by init, so it stays null until a Context has been given through the constructor or
     * setContext.
     */
    private LayoutInflater   mInflater;
    private Context mContext;

    /**
     * Leaves mContext and mInflater null; setContext must run before the adapter is asked for any
     * view.
     */
    public ClassicAuctionsAdapterDefaultImpl()
    {

    }

    public ClassicAuctionsAdapterDefaultImpl(Context context)
    {
        mContext = context;
        init(context);
    }

    /**
     * Caches the child lookups so findViewById runs once per inflated row rather than on every
     * bind. Several fields may be null when the layout lacks that view, which is why getView
     * checks them before use.
     */
    static class ViewHolder
    {
        NetworkImageView thumbnail;
        TextView         title;
        TextView         lotCount;
        TextView         bidsCount;
        TextView         description;
        TextView         eventDate;
        TextView         eventLocation;
        TextView         auctionType;
        Button           btnAddToCalendar;
        ImageView        auctionTypeImg;
        Button           btnViewLots;
        View             viewLiveNow;
        View             timedAuctionBadge;
        TextView         timeLeft;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // No view to recycle, so inflate with attachToRoot false (the list attaches the row
        // itself) and build a fresh holder.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.row_classicauction_item, parent, false);

            assert convertView != null;
            holder = new ViewHolder();
            holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.lotCount = (TextView) convertView.findViewById(R.id.lblLotCount);
            holder.bidsCount = (TextView) convertView.findViewById(R.id.lblBidCount);
            holder.description = (TextView) convertView.findViewById(R.id.lblDescription);

            holder.eventDate = (TextView) convertView.findViewById(R.id.lblEventDate);
            holder.eventLocation = (TextView) convertView.findViewById(R.id.lblLocation);
            holder.btnAddToCalendar = (Button) convertView.findViewById(R.id.btnAddToCalendar);
            holder.auctionType = (TextView) convertView.findViewById(R.id.lblAuctionType);
            holder.auctionTypeImg = (ImageView) convertView.findViewById(R.id.imgAuctionType);
            holder.timeLeft = (TextView) convertView.findViewById(R.id.lblTimeLeft);
            // The listener is attached once, at creation; the row it refers to comes from the tag
            // that is set on every bind.
            if (holder.btnAddToCalendar != null)
            {
                holder.btnAddToCalendar.setOnClickListener(this);
            }


            holder.viewLiveNow = convertView.findViewById(R.id.live_now_badge);
            holder.timedAuctionBadge = convertView.findViewById(R.id.timed_auction_badge);

            // Only when the layout gave the lot count a background is it replaced with a downward
            // slanted shape in the theme text colour.
            Drawable background = holder.lotCount.getBackground();
            if (background != null)
            {
                SlantedRectangleDrawable lotCountDrawable = new SlantedRectangleDrawable(mContext.getResources().getColor(R.color.text_theme_color),
                        SlantedRectangleDrawable.SlantType.SLANT_DOWNWARDS);
                // setBackground is the newer API that @SuppressLint("NewApi") covers; the
                // deprecated setBackgroundDrawable is used on the other branch.
                if (Utils.isJellyBean()) {
                    holder.lotCount.setBackground(lotCountDrawable);
                } else {
                    holder.lotCount.setBackgroundDrawable(lotCountDrawable);
                }
                // Left padding is the slant's left offset plus one padding unit, so the text
                // starts clear of the slanted edge; the other three paddings are kept as laid out.
                int hpadding = lotCountDrawable.getLeftOffset() +
                        mContext.getResources().getDimensionPixelSize(R.dimen.padding_1X);
                holder.lotCount.setPadding(
                        hpadding, holder.lotCount.getPaddingTop(),
                        holder.lotCount.getPaddingRight(), holder.lotCount.getPaddingBottom());
            }

            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final AuctionSummaryEntry entry = (AuctionSummaryEntry) this.getItem(position);

        String title = entry.getTitle();
        // With a null title the TextView keeps whatever text a recycled row last held.
        if (title != null)
        {
            holder.title.setText(title);
        }

        if (holder.btnViewLots != null)
        {
            // Positions are stored as Integer tags so onClick can map a click back to its auction.
            holder.btnViewLots.setTag(position);
        }

        if (holder.btnAddToCalendar != null)
        {
            holder.btnAddToCalendar.setTag(position);
        }


        if(holder.viewLiveNow != null){
            AuctionSummaryEntry auction = (AuctionSummaryEntry)this.getItem(position);
            // The live badge shows only when the auction has a realtime server URL. The
            // timed-badge logic further down reads this visibility, so this step must run first.
            boolean isLiveNowVisible = auction.getRealtimeServerUrl() != null;
            holder.viewLiveNow.setVisibility(isLiveNowVisible ? View.VISIBLE : View.GONE);
        }

        // Loading the thumbnail into the Image View
        String thumbnailUrl = entry.getCoverThumbnailUrl();
        // The placeholder covers the image view while the thumbnail URL loads.
        holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
        // With a URL the image is cropped to fill on a grey backdrop. Without one the URL is
        // cleared, and the no-picture icon is centred on its own background colour.
        if (thumbnailUrl != null)
        {
            holder.thumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.grey_cc));
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnail.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
        } else
        {
            holder.thumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.no_image_background));
            holder.thumbnail.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.thumbnail.setImageResource(R.drawable.icon_no_pic);
        }

        // Lot Count
        int lotCount = entry.getLotCount();
        // The count selects the plural form and is also the format argument: 1 gives the singular
        // string, and 5 gives the plural one filled with 5.
        holder.lotCount.setText(mContext.getResources().getQuantityString(R.plurals.auction_lot_count, lotCount, lotCount) );
        
        if (lotCount > 0)
        {
            holder.lotCount.setVisibility(View.VISIBLE);
        } else
        {
            holder.lotCount.setVisibility(View.GONE);
        }
        
        // Mode 2 hides the lot count whatever its value, overriding the visibility chosen just
        // above.
        if (mMode == 2)
        {
            holder.lotCount.setVisibility(View.GONE);
        }

        UserController controller = BaseApplication.getAppInstance().getUserController();
        // The bid count appears only when a registration is found for this auction id and it
        // records at least one bid.
        RegistrationEntry reg = controller.getAuctionRegistration(entry.getId());
        
        if (holder.bidsCount != null)
        {
            if (reg != null)
            {
                int allBidsCount = reg.getAllBidsCount();
                if (allBidsCount > 0)
                {
                    // The quantity passed to getQuantityString is the int, while the text argument
                    // is its string form; for example 3 selects the plural form and fills in "3".
                    String s = String.valueOf(reg.getAllBidsCount());
                    holder.bidsCount.setText(mContext.getResources().getQuantityString(R.plurals.auction_bid_count, reg.getAllBidsCount(), s) );
                    holder.bidsCount.setVisibility(View.VISIBLE);
                } else
                {
                    holder.bidsCount.setVisibility(View.GONE);
                }
            } else
            {
                holder.bidsCount.setVisibility(View.GONE);
            }
            // Listener and tag are set again on every bind, because the recycled view may belong
            // to a different row.
            holder.bidsCount.setOnClickListener(this);
            holder.bidsCount.setTag(position);

        }
        
        Date date = entry.getStartTime();
        if (date != null)
        {
            String formattedDate = "";
            // Upcoming live auctions show only the time; every other case with a start time shows
            // the full date string.
            if (entry.isUpcoming() && entry.isLiveAuction())
            {
                formattedDate = DateUtils.convertDateToTimeString(date);
            } else
            {
                formattedDate = DateUtils.convertDateToFullString(date);
            }
            holder.eventDate.setText(formattedDate);
        }

        if (holder.eventLocation != null)
        {
            String location = entry.getLocationName();
            // A null location is treated as empty. Otherwise it is upper-cased in the default
            // locale behind a dash, so "paris" becomes " - PARIS".
            location = (location == null) ? "" : location;
            if (!TextUtils.isEmpty(location))
            {
                holder.eventLocation.setText(String.format(" - %1$s", location.toUpperCase(Locale.getDefault())));
            } else
            {
                holder.eventLocation.setText("");
            }
        }

        if (holder.auctionType != null)
        {
            // An entry that is neither live nor timed hides the label; the live and timed branches
            // only set its text.
            if (entry.isLiveAuction())
            {
                holder.auctionType.setText(mContext.getString(R.string.auction_type_live));
            } else if (entry.isTimedAuction())
            {
                holder.auctionType.setText(mContext.getString(R.string.auction_type_timed));
            } else
            {
                holder.auctionType.setVisibility(View.GONE);
            }
        }

        if (holder.auctionTypeImg != null)
        {
            if (entry.isLiveAuction())
            {
                holder.auctionTypeImg.setImageResource(R.drawable.live);
            } else if (entry.isTimedAuction())
            {
                holder.auctionTypeImg.setImageResource(R.drawable.timed);
            } else
            {
                holder.auctionTypeImg.setVisibility(View.GONE);
            }
        }

        if (holder.timedAuctionBadge != null)
        {
            // The badge's sub-views are looked up on every bind rather than being cached in the
            // holder.
            View badgeDateFrom = holder.timedAuctionBadge.findViewById(R.id.badgeDateFrom);
            View badgeDateTo = holder.timedAuctionBadge.findViewById(R.id.badgeDateTo);
            View badgeDivider = holder.timedAuctionBadge.findViewById(R.id.badgeDivider);

            /**
             * Reset the visibility state of render elements
             * to the base state
             */
            badgeDateTo.setVisibility(View.VISIBLE);
            badgeDivider.setVisibility(View.VISIBLE);

            /**
             * If the auction is a single day auction,
             * we want to only show one date (therefore
             * we need to hide part of the badge views).
             */
            if (entry.getStartTime() != null && entry.isTheSameDay()) {
                badgeDateTo.setVisibility(View.GONE);
                badgeDivider.setVisibility(View.GONE);
            }

            // Timed auctions always show the badge, with the start day first and the start plus
            // the duration as the second day.
            if (entry.isTimedAuction()) {
                holder.timedAuctionBadge.setVisibility(View.VISIBLE);
                fillBadgeView(entry, badgeDateFrom, 0);
                fillBadgeView(entry, badgeDateTo, entry.getDurationInMillis());
            } else {
                // Non-timed auctions show the badge only when the live badge set earlier is
                // hidden. A zero duration collapses the badge to the start day alone.
                if (holder.viewLiveNow.getVisibility() == View.GONE) {
                    holder.timedAuctionBadge.setVisibility(View.VISIBLE);
                    fillBadgeView(entry, badgeDateFrom, 0);
                    if (entry.getDurationInMillis() == 0) {
                        badgeDateTo.setVisibility(View.GONE);
                        badgeDivider.setVisibility(View.GONE);
                    } else {
                        fillBadgeView(entry, badgeDateTo, entry.getDurationInMillis());
                    }
                } else {
                    holder.timedAuctionBadge.setVisibility(View.GONE);
                }
            }
        }

        // For timed auctions the countdown replaces the location and date lines; for other
        // auctions those two lines come back and the countdown is hidden.
        if (holder.timeLeft != null) {
            if (entry.isTimedAuction()) {
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.eventLocation.setVisibility(View.GONE);
                holder.eventDate.setVisibility(View.GONE);
                String timeLeft = "";
                Date eventDate = entry.getStartTime();
                if (eventDate != null) {
                    // The end is the start plus the duration: a start of 10:00 with a duration of
                    // 7,200,000 ms gives 12:00.
                    Date endDate = new Date(eventDate.getTime() + entry.getDurationInMillis());
                    String time = DateUtils.convertDateToTimeLeftString(endDate);
                    // A non-empty countdown string is wrapped in the time-left text. An empty one
                    // after the end shows the closed text, and otherwise the text is blank. A null
                    // start leaves the previous text in place.
                    if (!time.isEmpty()) {
                        timeLeft = mContext.getString(R.string.item_review_time_left, time);
                    }
                    else if (new Date().after(endDate))
                    {
                        timeLeft = mContext.getString(R.string.auction_closed);
                    }
                    holder.timeLeft.setText(timeLeft);
                }
            } else {
                holder.timeLeft.setVisibility(View.GONE);
                holder.eventLocation.setVisibility(View.VISIBLE);
                holder.eventDate.setVisibility(View.VISIBLE);
            }
        }

        String description = entry.getTruncatedDescription();
        // Description is shown only when non-empty, and is hidden otherwise so a recycled row does
        // not keep old text.
        if (description != null && !TextUtils.isEmpty(description))
        {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(description);
        } else
        {
            holder.description.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View view)
    {

        // Clicks are dropped when no listener is set or the view carries no position tag.
        if (mListener == null)
        {
            return;
        }

        Integer pos = (Integer) view.getTag();
        if (pos == null)
        {
            return;
        }
        AuctionSummaryEntry auction = (AuctionSummaryEntry) this.getItem(pos);
        // The view id picks the callback: the calendar button or the bid count label.
        if (view.getId() == R.id.btnAddToCalendar)
        {
            mListener.onAddToCalendarClick(auction);
        } 
        else if (view.getId() == R.id.lblBidCount)
        {
            mListener.onViewBidsClick(auction);
        }
    }
    
    /**
     * Replaces the context and rebuilds the inflater from it, so later inflations and resource
     * lookups use the new one.
     */
    @Override
    public void setContext(Context context)
    {
        mContext = context;
        init(context);
    }

    /**
     * getView reads mMode on each bind; the value 2 hides the lot count.
     */
    @Override
    public void setMode(int nMode)
    {
        mMode = nMode;
    }
    
    private void init(Context context)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Renders all the UI Components that are needed
     * for proper formatting the date badges.
     *
     * @param item The auction whose start time is shown
     * @param view The badge view we want to fill
     * @param timeInMillis Offset added to the start time
     */
    private void fillBadgeView(AuctionSummaryEntry item,
                               View view,
                               long timeInMillis) {
        TextView lblDay = (TextView)view.findViewById(R.id.lblDateDayOfWeek);
        TextView lblDayOfMonth = (TextView)view.findViewById(R.id.lblDateDayOfMonth);
        TextView lblMonth = (TextView)view.findViewById(R.id.lblMonth);

        // Without a start time the labels keep whatever they showed before.
        Date eventDate = item.getStartTime();
        if (eventDate == null) {
            return;
        }

        // The offset shifts the start before the day is read: 0 gives the start day, and the
        // duration gives the closing day. A Friday start plus 259,200,000 ms (three days) shows
        // MON.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(eventDate.getTime() + timeInMillis);

        int calendarDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Short day and month names come from the default locale and are upper-cased to match the
        // badge style.
        String calendarDayOfWeek = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        String calendarMonth = mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

        lblDay.setText(calendarDayOfWeek);
        lblMonth.setText(calendarMonth);
        lblDayOfMonth.setText(String.valueOf(calendarDayOfMonth));
    }
}
