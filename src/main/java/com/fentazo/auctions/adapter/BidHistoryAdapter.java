/*
 * Keeps a bid history as a list of events, newest first, and shows each as a row with time,
 * message and amount. addItem puts an event at the front, while addItems appends a restored list
 * at the end. HistoryEvent is Parcelable, so the list from getItems can be saved and later handed
 * back to addItems. Events carry an optional id, which removeItem uses to delete one and two
 * checks use to look for fixed ids. Cancelled events are drawn struck through, and rows alternate
 * backgrounds.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class BidHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<HistoryEvent> mMessages;
    /**
     * Ids for fixed events; hasStartingPriceEvent and hasPlaceYourBidsEvent search for the first
     * and third of these.
     */
    public static final String STARTING_PRICE_EVENT_ID = "askingprice";
    public static final String LOT_IS_PASSED_EVENT_ID = "lotispassed";
    public static final String PLACE_YOUR_BIDS_EVENT_ID = "placeyourbids";

    /**
     * Read once from the isTablet resource; it picks the shade used on odd rows.
     */
    private boolean mIsTablet;

    public static class HistoryEvent implements Parcelable{

        boolean isCancelled;

        Date date;

        String id;

        String message;

        String amount;

        public HistoryEvent() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them, so changing one order
         * without the other mixes up the fields. The cancelled flag travels as a byte, and any
         * nonzero value means cancelled.
         */
        public HistoryEvent(Parcel parcel) {
            date = (Date) parcel.readSerializable();
            id = parcel.readString();
            message = parcel.readString();
            amount = parcel.readString();
            isCancelled = parcel.readByte() != 0;
        }

        public static final Creator<HistoryEvent> CREATOR = new Creator<HistoryEvent>() {
            @Override
            public HistoryEvent createFromParcel(Parcel in) {
                return new HistoryEvent(in);
            }

            @Override
            public HistoryEvent[] newArray(int size) {
                return new HistoryEvent[size];
            }
        };

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public boolean isCancelled() {
            return isCancelled;
        }

        public void setCancelled(boolean isCancelled) {
            this.isCancelled = isCancelled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeSerializable(date);
            parcel.writeString(id);
            parcel.writeString(message);
            parcel.writeString(amount);
            parcel.writeByte((byte) (isCancelled ? 1 : 0));
        }
    }

    public BidHistoryAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMessages = new ArrayList<>();
        mIsTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * An inactive event is stored as cancelled. Inserting at index 0 keeps the newest event first
     * and shifts every older row down by one.
     */
    public void addItem(final Date date, final String eventId, final String msg, final String amount, boolean isActive) {
        HistoryEvent historyEvent = new HistoryEvent();
        historyEvent.date = date;
        historyEvent.message = msg;
        historyEvent.amount = amount;
        historyEvent.id = eventId;
        historyEvent.isCancelled = !isActive;

        mMessages.add(0, historyEvent);
    }

    /**
     * Events without an id cannot be found by removeItem or by the id checks.
     */
    public void addItem(final Date date, final String msg, final String amount) {
        addItem(date, null, msg, amount, true);
    }

    public void addItem(final Date date, final String eventId, final String msg, final String amount) {
        addItem(date, eventId, msg, amount, true);
    }

    /**
     * Removes only the first event whose id equals eventId, skipping events with a null id. The
     * list is notified even when nothing matched.
     */
    public void removeItem(String eventId) {
        for (Iterator<HistoryEvent> iterator = mMessages.iterator(); iterator.hasNext(); ) {
            HistoryEvent historyEvent = iterator.next();
            if (historyEvent.getId() != null && historyEvent.getId().equals(eventId)) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public HistoryEvent getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Static instance of ViewHolder pattern
     */
    static class ViewHolder {
        TextView time;
        TextView message;
        TextView amount;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_bid_history, viewGroup, false);

            assert convertView != null;

            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.lblTime);
            viewHolder.message = (TextView) convertView.findViewById(R.id.lblMessage);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.lblAmount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HistoryEvent item = getItem(i);

        if (item.date != null) {
            String auctionsDateInString = DateUtils.convertDateToTime(item.date);
            viewHolder.time.setText(auctionsDateInString);
        } else {
            viewHolder.time.setText("");
        }

        if (item.isCancelled) {
            // Time and amount take the message's flags with the strike bit set, so all three views
            // end up with the message's flags.
            viewHolder.message.setPaintFlags(viewHolder.message.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.time.setPaintFlags(viewHolder.message.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.amount.setPaintFlags(viewHolder.message.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The message is cleared first, and time and amount then copy its cleared flags. The
            // bit is handled on both branches because a recycled row keeps the paint flags it had
            // before.
            viewHolder.message.setPaintFlags(viewHolder.message.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.amount.setPaintFlags(viewHolder.message.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.time.setPaintFlags(viewHolder.message.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        viewHolder.message.setText(item.message);

        // A null amount hides the view, and GONE takes it out of the layout.
        if (item.amount != null) {
            viewHolder.amount.setText(item.amount);
            viewHolder.amount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.amount.setVisibility(View.GONE);
        }

        // Set alternative background color for list rows
        if (i % 2 == 0) {
            // Even positions have no background and odd ones get grey, so row 0 is plain and row 1
            // is grey. A new event at the front flips the shade of every older row.
            convertView.setBackground(null);
        } else {
            convertView.setBackgroundResource((mIsTablet) ? R.color.grey_3e : R.color.grey_cc);
        }

        return convertView;
    }

    public ArrayList<HistoryEvent> getItems() {
        return mMessages;
    }

    /**
     * Appends after the current events, keeping the given order; a null list adds nothing.
     */
    public void addItems(ArrayList<HistoryEvent> messages) {
        if (messages != null) {
            mMessages.addAll(messages);
        }
    }

    /**
     * True when any event's id is the starting-price id. The constant comes first in equals, so
     * events with null ids are handled without error.
     */
    public boolean hasStartingPriceEvent() {
        boolean hasStartingPriceEvent = false;
        for (HistoryEvent historyEvent : mMessages) {
            if (STARTING_PRICE_EVENT_ID.equals(historyEvent.getId())) {
                hasStartingPriceEvent = true;
                break;
            }
        }
        return hasStartingPriceEvent;
    }

    /**
     * Same search as hasStartingPriceEvent, for the place-your-bids id.
     */
    public boolean hasPlaceYourBidsEvent() {
        boolean hasStartingPriceEvent = false;
        for (HistoryEvent historyEvent : mMessages) {
            if (PLACE_YOUR_BIDS_EVENT_ID.equals(historyEvent.getId())) {
                hasStartingPriceEvent = true;
                break;
            }
        }
        return hasStartingPriceEvent;
    }
}
