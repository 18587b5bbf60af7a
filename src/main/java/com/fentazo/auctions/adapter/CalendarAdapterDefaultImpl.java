/*
 * Adapts a list of auction summaries for a list view and inserts a year header row in front of
 * each run of entries that share a start year. Header positions are rebuilt from the underlying
 * entries whenever the data is reported changed or invalidated. getCount, getItem and
 * getItemViewType then translate between list positions, which include headers, and entry
 * positions, which do not. getView picks a header or an event row from the view type. Event rows
 * show title, lot count, time, location and a date badge, and timed auctions also get an end date
 * and a time-left text.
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
import com.fentazo.auctions.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

public class CalendarAdapterDefaultImpl extends CalendarAdapter
{
    /**
     * The two view type values must stay within 0 to getViewTypeCount() minus 1, which is what
     * lets the list recycle header rows and event rows separately.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_REGULAR = 0;

    public static final String TAG = CalendarAdapterDefaultImpl.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Built from a string resource with the default locale, and used to print an entry's start
     * time on event rows.
     */
    private SimpleDateFormat mTimeFormat;

    /**
     * Shared across event rows and reset from each row's start time before that time is formatted.
     */
    private Calendar mCalendar;
    
    /**
     * Gives a four-digit year. Its output is compared to decide where headers go and is also shown
     * as the header text.
     */
    private SimpleDateFormat mHeaderDateFormat;

    /**
     * Holds list positions, headers included, in ascending order because they are added in entry
     * order. offsetPosition depends on this order to stop early.
     */
    private LinkedHashSet<Integer> mHeaderPositions;
    
    public CalendarAdapterDefaultImpl()
    {
    	super();
    }

    /**
     * Everything the adapter draws with is set up in setContext, so it must run before the adapter
     * is used.
     */
    public CalendarAdapterDefaultImpl(Context context)
    {
    	setContext(context);
    }

    public void setContext(Context context)
    {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTimeFormat = new SimpleDateFormat(mContext.getResources().getString(R.string.dateTimeFormat_time));
        mCalendar = Calendar.getInstance();
        mHeaderDateFormat = new SimpleDateFormat("yyyy"); 
        mHeaderPositions = new LinkedHashSet<Integer>();
    }

    @Override
    public Object getItem (int position)
    {
    	// Maps the list position to the underlying entry index. For a header position this gives
    	// the entry just before the header.
    	int pos = offsetPosition(position);
        return super.getItem(pos);
    }

    @Override
    public int getCount ()
    {
    	// The list sees every entry plus one extra row per year header.
    	int count = super.getCount();
        return count + mHeaderPositions.size();
    }

    @Override
    public void notifyDataSetChanged()
    {
    	// Headers are rebuilt first so that getCount and getItemViewType already match the new
    	// data when the list queries them after the notification.
    	refreshHeaders();
    	super.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated()
    {
    	refreshHeaders();
    	super.notifyDataSetInvalidated();
    }
    
    /**
     * Returns the valid ViewTypes, in this case only TYPE_HEADER and TYPE_REGULAR
     */
    @Override
    public int getItemViewType(int position)
    {
        return (mHeaderPositions.contains(position)) ? TYPE_HEADER : TYPE_REGULAR;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Fixes the positions given by ListView to the actual position in the Adapter item list.
     */
    private int offsetPosition(int rawPosition)
    {
    	// Counts the headers at or before the given list position and subtracts them. With headers
    	// at 0 and 3, position 4 has two headers above it and maps to entry 2.
    	if (mHeaderPositions != null)
    	{
	        int numHeadersAbovePos = 0;
	        for (int headerPos : mHeaderPositions)
	        {
	            if (headerPos <= rawPosition)
	            {
	                numHeadersAbovePos++;
	            }
	            else
	            {
	                // The set is ascending, so the first header past the position means every
	                // later one is past it as well.
	                break;
	            }
	        }
	
	        rawPosition = rawPosition - numHeadersAbovePos;
	        return rawPosition;
    	}
    	else
    	{
    		return rawPosition;
    	}
    }
    
    /**
     * Walks the entries in order and records a header position before the first entry and before
     * each entry whose start year differs from the previous one. Entries are expected to be
     * grouped by year, because a year that returns later gets a second header.
     */
    private void refreshHeaders()
    {
    	mHeaderPositions.clear();
    	String lastAuctionYear = null;
    	int index = 0;
    	for (Iterator<AuctionSummaryEntry> iterator = iterator(); iterator.hasNext(); ) 
    	{
    		AuctionSummaryEntry entry = iterator.next();
    		Date auctionDate = entry.getStartTime();
			String currentAuctionYear =  mHeaderDateFormat.format(auctionDate);
    		
    		// A null previous year only happens for the first entry. Its header goes at position
    		// 0, since no earlier headers shift it.
    		if (lastAuctionYear == null) /* For the first entry , we add always the header */
        	{
        		mHeaderPositions.add(index);
        	}
        	else if (!lastAuctionYear.equals(currentAuctionYear))
        	{
        		// Each header already added pushes this entry down one row. With years 2020, 2020,
        		// 2021, entry index 2 gets its header at 1 + 2 = 3, which gives the rows header,
        		// e0, e1, header, e2.
        		int offsetHeaderPos = mHeaderPositions.size() + index;
        		mHeaderPositions.add(offsetHeaderPos);
        	}
        	
        	lastAuctionYear =  currentAuctionYear;
        	index++;
    	}
    }
    
    // all items except the headers are enabled
    @Override
    public boolean isEnabled(int position) 
    {
    	// Header rows are not clickable or selectable.
    	return getItemViewType(position) == TYPE_REGULAR;
    }
    
    /**
     * Returns the header view at the given position.
     */
     public View getHeaderView(int position, View convertView, ViewGroup parent)
     {
         if (convertView == null)
         {
             convertView = mInflater.inflate(R.layout.row_calendar_header, parent, false);
         }
         assert(convertView != null);
         TextView tvHeader = (TextView) convertView.findViewById(R.id.lblHeader);
         // The entry right after the header supplies the year. Position + 1 is that entry's list
         // position, and getItem removes the header offset from it.
         AuctionSummaryEntry entry = (AuctionSummaryEntry) getItem(position + 1);
         Date auctionDate      = entry.getStartTime();
         String headerText =  mHeaderDateFormat.format(auctionDate);
         tvHeader.setText(headerText);
         return convertView;
     }
     
     /**
      * Returns the regular view at the given position.
      */
     public View getRegularView(int position, View convertView, ViewGroup parent)
     {
         ViewHolder holder;

         if (convertView == null) 
         {
             convertView = mInflater.inflate(R.layout.row_calendar_event, parent, false);
             assert (convertView != null);

             holder = new ViewHolder();

             holder.auctionTitle = (TextView) convertView.findViewById(R.id.lblTitle);
             holder.auctionViewingInfo = (TextView) convertView.findViewById(R.id.lblViewingInfo);
             holder.auctionInfo = (TextView) convertView.findViewById(R.id.lblInfo);
             holder.auctionLocation = (TextView) convertView.findViewById(R.id.lblLocation);
             holder.auctionType = (ImageView) convertView.findViewById(R.id.imgAuctionType);
             holder.timedAuctionBadge = convertView.findViewById(R.id.timedAuctionBadge);
             holder.timeLeft = (TextView) convertView.findViewById(R.id.lblTimeLeft);

             convertView.setTag(holder);
         }
         else
         {
             holder = (ViewHolder) convertView.getTag();
         }
         
         
        // The raw list position is passed on, and getItem maps it to the entry index.
        AuctionSummaryEntry item = (AuctionSummaryEntry) getItem(position);

        String title = item.getTitle();
        holder.auctionTitle.setText(title);
        // The lot count serves as the quantity that picks the plural form and as the value that
        // fills it in.
        holder.auctionViewingInfo.setText(String.format(mContext.getResources().getQuantityString(R.plurals.auction_lot_count,
        		item.getLotCount(), item.getLotCount())));
        
        String location = item.getLocationName();
        Date startTime = item.getStartTime();
        if (startTime != null)
        {
            mCalendar.setTime(startTime);
        }
        String formatedTime = mTimeFormat.format(mCalendar.getTime());

        if (holder.auctionInfo != null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(formatedTime);
            if (!TextUtils.isEmpty(location))
            {
                sb.append(" - ").append(location);
            }

            // Time and location are joined as "time - location", or the time alone if there is no
            // location, and then upper-cased in the default locale.
            holder.auctionInfo.setText(sb.toString().toUpperCase(Locale.getDefault()));
        }

        if (holder.auctionLocation != null)
        {
            if (!TextUtils.isEmpty(location))
            {
                holder.auctionLocation.setText(location);
                holder.auctionLocation.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.auctionLocation.setVisibility(View.GONE);
            }
        }

        if (holder.calendarTimeOfDay != null)
        {
            holder.calendarTimeOfDay.setText(formatedTime);
        }

        if (holder.auctionType != null)
        {
            if (item.isLiveAuction())
            {
                holder.auctionType.setImageResource(R.drawable.live);
            }
            else if (item.isTimedAuction())
            {
                holder.auctionType.setImageResource(R.drawable.timed);
            }
            else
            {
                holder.auctionType.setVisibility(View.GONE);
            }
        }
        
        if (holder.timedAuctionBadge != null)
        {
            View badgeDateFrom = holder.timedAuctionBadge.findViewById(R.id.badgeDateFrom);
            View badgeDateTo = holder.timedAuctionBadge.findViewById(R.id.badgeDateTo);
            View divider = holder.timedAuctionBadge.findViewById(R.id.badgeDivider);
            // Timed auctions show a start badge and an end badge with a divider and a time-left
            // line in place of the info line. Other auctions show only the start badge and the
            // info line.
            if (item.isTimedAuction())
            {
                fillBadgeView(item, badgeDateFrom, 0);

                // The end badge is the start time moved forward by the auction duration.
                fillBadgeView(item, badgeDateTo, item.getDurationInMillis());
                badgeDateTo.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.auctionInfo.setVisibility(View.GONE);
                
                // The end instant is start plus duration in milliseconds, and it is passed to
                // DateUtils to get the time-left text.
                Date dateEnd = new Date(item.getStartTime().getTime() + item.getDurationInMillis());
                String left = DateUtils.convertDateToTimeLeftString(dateEnd);
                holder.timeLeft.setText(String.format(mContext.getString(R.string.item_review_time_left), left));
            }
            else
            {
                fillBadgeView(item, badgeDateFrom, 0);

                badgeDateTo.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                
                holder.timeLeft.setVisibility(View.GONE);
                holder.auctionInfo.setVisibility(View.VISIBLE);
            }
        }
        
        return convertView;     	 
     }
     
    /**
     * Writes the short weekday, the short month (both upper-cased) and the day of the month to the
     * badge, for the entry's start time moved forward by additionalTime milliseconds. Zero gives
     * the start date itself.
     */
    private void fillBadgeView(AuctionSummaryEntry item, View badge, long additionalTime)
    {
    		TextView lblDay = (TextView) badge.findViewById(R.id.lblDateDayOfWeek);
            TextView lblDayOfMonth = (TextView) badge.findViewById(R.id.lblDateDayOfMonth);
            TextView lblMonth = (TextView) badge.findViewById(R.id.lblMonth);

            Date eventDate = item.getStartTime();

            // A local Calendar is used here, so the shared mCalendar field keeps its value.
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(eventDate.getTime() + additionalTime);

            int calendarDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
            String calendarDayOfWeek = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
            String calendarMonth = mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

            lblDay.setText(calendarDayOfWeek);
            lblMonth.setText(calendarMonth);
            lblDayOfMonth.setText(String.valueOf(calendarDayOfMonth));
    }
        
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // Dispatching on view type means a recycled convertView always comes from a row of the
        // same type, so a header layout is never given to getRegularView.
        return getItemViewType(position) == TYPE_HEADER ? getHeaderView(position, convertView, parent)
        		: getRegularView(position, convertView, parent);
    }
    
    /**
     * Caches the child views of an event row in the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder
    {
        TextView calendarTimeOfDay;

        TextView auctionTitle;
        TextView auctionViewingInfo;
        TextView auctionInfo;
        TextView auctionLocation;

        ImageView auctionType;

        View timedAuctionBadge;
        TextView timeLeft;
    }
    

}
