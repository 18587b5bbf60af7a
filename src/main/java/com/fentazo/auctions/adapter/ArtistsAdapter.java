/*
 * Shows a list of followed artists, each row with a thumbnail, the artist name and an unfollow
 * button. Items live in an in-memory list changed through addItem, addItems, removeItemAt and
 * clear, and none of these calls notifyDataSetChanged itself. Each unfollow button carries its row
 * position as its tag. The adapter is that button's click listener and turns a click into
 * onUnfollowClick with that position and item.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.ImageLoaderWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArtistsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives unfollow taps; position is the adapter position the row had when it was last bound.
     */
    public interface onArtistsActionClickListener {
        void onUnfollowClick(int position, ArtistSummaryEntry item);
    }

    private List<ArtistSummaryEntry> mItems;
    private LayoutInflater mInflater;
    private onArtistsActionClickListener mListener;
    private Context mContext;

    public ArtistsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<ArtistSummaryEntry>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ArtistSummaryEntry getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addItem(ArtistSummaryEntry item) {
        mItems.add(item);
    }

    public void addItems(Collection<ArtistSummaryEntry> items) {
        mItems.addAll(items);
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Removes by index, so later rows shift down one position; tags on visible buttons keep their
     * old positions until those rows are rebound.
     */
    public void removeItemAt(int position) {
        mItems.remove(position);
    }

    /**
     * Static instance of ViewHolder pattern
     */
    static class ViewHolder {
        NetworkImageView imgThumbnail;
        TextView artistName;
        Button unwatchArtist;
    }

    public void setListener(onArtistsActionClickListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_artist, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgThumbnail = (NetworkImageView) convertView.findViewById(R.id.imgThumbnail);
            viewHolder.artistName = (TextView) convertView.findViewById(R.id.lblArtist);
            viewHolder.unwatchArtist = (Button) convertView.findViewById(R.id.btnUnwatchArtist);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ArtistSummaryEntry item = getItem(position);

            // A layout without the thumbnail id yields null here, and the image step is skipped.
            if (viewHolder.imgThumbnail != null) {
                String image = item.getCoverThumbnailUrl();
                if (image != null) {
                    viewHolder.imgThumbnail.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.imgThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewHolder.imgThumbnail.setImageUrl(image, ImageLoaderWrapper.getImageLoader());
                } else {
                    // The URL is reset before the local placeholder is set, because a recycled
                    // view may still hold the URL of an earlier artist. The placeholder then sits
                    // centred on the no-image background colour.
                    viewHolder.imgThumbnail.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
                    viewHolder.imgThumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.no_image_background));
                    viewHolder.imgThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    viewHolder.imgThumbnail.setLocalImageResource(R.drawable.ic_no_artist);
                }
            }

        String artistName = item.getName();
        viewHolder.artistName.setText(artistName);

        // The position tag is rewritten on every bind, because a recycled button would otherwise
        // still carry the position of the row it showed before.
        viewHolder.unwatchArtist.setOnClickListener(this);
        viewHolder.unwatchArtist.setTag(position);

        return convertView;


    }

    @Override
    public void onClick(View v) {
        // A null tag means the button was never bound by getView, and the click is ignored. With
        // no listener set, the item is looked up but nothing else happens.
        Integer pos = (Integer) v.getTag();
        ArtistSummaryEntry artistRecord;
        if (pos != null) {
            artistRecord = getItem(pos);
            if (mListener != null) {
                mListener.onUnfollowClick(pos, artistRecord);
            }
        }
    }
}
