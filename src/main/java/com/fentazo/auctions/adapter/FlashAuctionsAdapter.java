/*
 * Shows MockupItem offers as rows with a thumbnail, a title, an estimate and a live or bid status.
 * Items come in through addOffer and addOffers, which skip items already present, and clear
 * empties the list. None of these calls notifyDataSetChanged, so the caller must do that after
 * changing the data. getView reuses rows through a ViewHolder stored in the view's tag and picks
 * each thumbnail from a fixed drawable array by position.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.MockupItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FlashAuctionsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept in insertion order, and positions index straight into it.
     */
    private List<MockupItem> mOffers;

    /**
     * Chosen by position modulo length. With 4 drawables, row 5 shows the second image, because 5
     * % 4 = 1.
     */
    private int[] mMockupImages = new int[]{
            R.drawable.mock_conseillante,
            R.drawable.mock_brion,
            R.drawable.mock_lafite,
            R.drawable.mock_schrader
    };

    public FlashAuctionsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOffers = new ArrayList<MockupItem>();
    }

    public Object getItem(int position) {
        return mOffers.get(position);
    }

    public int getCount() {
        return mOffers.size();
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView startingTime;
        TextView currentBid;
        TextView eventDate;
        TextView eventTime;
        TextView liveNowFlag;
        TextView offerPricing;
    }

    public void addOffer(MockupItem item) {
        // contains uses MockupItem.equals, so an equal item already in the list is skipped. A
        // collection with repeats adds each item only once. The check is linear in list size.
        if (!mOffers.contains(item)) {
            mOffers.add(item);
        }
    }

    public void addOffers(Collection<MockupItem> items) {
        for (MockupItem item : items) {
            addOffer(item);
        }
    }

    public void clear() {
        mOffers.clear();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled. Otherwise the holder is read back from the
        // tag, which assumes every recycled view was built here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_flashauction_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.offerPricing = (TextView) convertView.findViewById(R.id.lblEstimate);
            holder.liveNowFlag = (TextView) convertView.findViewById(R.id.lblLiveNow);
            holder.currentBid = (TextView) convertView.findViewById(R.id.lblCurrentBid);
            holder.startingTime = (TextView) convertView.findViewById(R.id.lblStartingTime);
            holder.eventDate = (TextView) convertView.findViewById(R.id.lblEventDate);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MockupItem entry = (MockupItem) getItem(position);

        // A null title leaves whatever text the recycled row showed before.
        if (entry.getTitle() != null)
            holder.title.setText(entry.getTitle());

        String estimateLabel = "Estimate:";
        // Builds "Estimate:", a space and the price range as one string for the pricing label.
        SpannableStringBuilder styledString = new SpannableStringBuilder(estimateLabel);
        styledString.append(" ");

        String priceText = "$10,000 - $20,000";
        styledString.append(priceText);

        holder.offerPricing.setText(styledString);

        // The live-now flag shows only for an item that is live and not starting soon. Starting
        // soon hides it even when isLive is true.
        if (entry.isStartingSoon()) {
            holder.liveNowFlag.setVisibility(View.GONE);
        } else if (!entry.isStartingSoon() && entry.isLive()) {
            holder.liveNowFlag.setVisibility(View.VISIBLE);
        } else {
            holder.liveNowFlag.setVisibility(View.GONE);
        }

        // Three states: starting soon shows the start time, live shows the current bid, and
        // neither hides both.
        if (entry.isStartingSoon()) {
            holder.currentBid.setVisibility(View.GONE);
            holder.startingTime.setVisibility(View.VISIBLE);
        } else if (!entry.isStartingSoon() && !entry.isLive()) {
            holder.currentBid.setVisibility(View.GONE);
            holder.startingTime.setVisibility(View.GONE);
        } else {
            holder.currentBid.setVisibility(View.VISIBLE);
            holder.startingTime.setVisibility(View.GONE);
        }

        int drawableResourceId = mMockupImages[position % mMockupImages.length];
        holder.thumbnail.setImageResource(drawableResourceId);

        return convertView;
    }
}
