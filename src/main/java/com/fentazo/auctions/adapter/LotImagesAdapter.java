/*
 * Shows auction lots as square image tiles with a lot number, a state overlay and a tinted watch
 * marker, taking entries from the inherited getItem. Image and overlay sides are set to mSize only
 * when a tile is inflated, so setImageSize must be called before views are created. The
 * one-argument constructor leaves mSize at 0. getView builds a tile when the given view is missing
 * or untagged, binds real entries into it, and returns a separately inflated loading row for fake
 * entries.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.ImageLoaderWrapper;

public class LotImagesAdapter extends BaseLotAdapter {

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Watch marker tint, resolved from resources once in the constructor.
     */
    private int mThemeColor;
    private int mSize;

    /**
     * Last loading row inflated for a fake entry. It has no tag, so when it comes back as a
     * recycled view, getView builds a fresh tile instead of casting a null holder.
     */
    private View mFakeView;

    static class ViewHolder {

        NetworkImageView image;
        ImageView watchIndicator;
        OverlayView overlayView;
        TextView lotNumber;

    }

    public LotImagesAdapter(final Context context) {

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mThemeColor = context.getResources().getColor(
                R.color.watch_indicator_color);

        mContext = context;
    }

    public LotImagesAdapter(final Context context,
                            final int imageSize) {

        this(context);

        setImageSize(imageSize);
    }

    private View newView(final int position,
                         final ViewGroup parent) {

        final View view = mInflater.inflate(R.layout.row_lot_item_image, parent,
                false);

        final ViewHolder holder = new ViewHolder();

        holder.image = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
        // Shown by the network image view until a loaded image replaces it.
        holder.image.setDefaultImageResId(R.drawable.ic_placeholder);

        // Set size of image view
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // Applied only at inflation, so a later setImageSize leaves existing tiles at their old
        // size.
        params.width = mSize;
        params.height = mSize;

        holder.watchIndicator = (ImageView) view
                .findViewById(R.id.imgWatchIndicator);
        // MULTIPLY tints the marker with the theme colour: white pixels take that colour and
        // transparent ones stay transparent.
        holder.watchIndicator.setColorFilter(mThemeColor,
                PorterDuff.Mode.MULTIPLY);

        holder.overlayView = (OverlayView) view
                .findViewById(R.id.overlayThumbnail);

        // Set size of overlay view
        params = holder.overlayView.getLayoutParams();
        params.width = mSize;
        params.height = mSize;

        holder.lotNumber = (TextView) view.findViewById(R.id.lblLotNumber);

        view.setTag(holder);

        return view;
    }

    private void bindView(final int position,
                          final AuctionLotSummaryEntry entry,
                          final View view) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        final String url = entry.getThumbnailUrl();

        // With a thumbnail URL the shared image loader fetches it. Without one, the URL is cleared
        // before the local no-picture icon is set, centred inside the tile.
        if (url != null) {

            holder.image.setImageUrl(url, ImageLoaderWrapper.getImageLoader());

        }
        else {

            holder.image.setImageUrl(null, ImageLoaderWrapper.getImageLoader());

            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            holder.image.setLocalImageResource(R.drawable.icon_no_pic);
        }

        // The overlay is chosen by OverlayViewHelper from the entry's state, together with the
        // image view.
        OverlayViewHelper.stateBasedOverlay(entry, holder.overlayView,
                holder.image);

        // The marker is shown or hidden on every bind, so a recycled tile never keeps another
        // lot's watch state.
        if (entry.isWatched()) {

            holder.watchIndicator.setVisibility(View.VISIBLE);

        }
        else {

            holder.watchIndicator.setVisibility(View.GONE);
        }

        holder.lotNumber.setText(entry.getLotIdentity());
    }

    public View getView(final int position,
                        View view,
                        final ViewGroup parent) {

        // Reuse/bind the item view
        if (view == null || view.getTag() == null) {

            view = newView(position, parent);
        }

        final AuctionLotSummaryEntry entry = getItem(position);

        if (!entry.isFake()) {

            // Bind any other data
            bindView(position, entry, view);

        }
        else {
            // A new loading row is inflated for every fake position, and the tile passed in is
            // left unused.
            mFakeView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.row_lot_item_loading, parent, false);

            view = mFakeView;
        }

        return view;
    }

    /**
     * Set the image view size
     */
    public void setImageSize(final int size) {

        // Read only in newView, when a tile is inflated.
        mSize = size;
    }

}
