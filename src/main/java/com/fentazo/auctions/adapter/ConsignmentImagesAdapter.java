/*
 * Backs a grid of consignment photo slots whose records come from a LocalConsignmentImagesDelegate
 * indexed by slot position. The count always includes one slot past the highest filled position,
 * but never falls below the default size given at construction. Each slot shows either the image
 * file of its record, through the shared image loader, or a hint to add a photo. The square size
 * from setSize is applied only when a row view is inflated, so it must be set before the grid
 * first draws.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;

public class ConsignmentImagesAdapter extends BaseAdapter
{
    @SuppressWarnings("unused")
    private static final String TAG = ConsignmentImagesAdapter.class.getSimpleName();
    private LayoutInflater                   mInflater;
    private LocalConsignmentImagesDelegate   mImagesMeta;
    private int mSize;
    private ImageLoaderWrapper mImageLoader;
    private int mDefaultSize;

    public ConsignmentImagesAdapter(Context context, int defSize, LocalConsignmentImagesDelegate imagesMeta)
    {
        mInflater    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImagesMeta = imagesMeta;
        mImageLoader = ImageLoaderWrapper.getImageLoader();
        mDefaultSize = defSize;
    }

    @Override
    public int getCount() {
        // For example, a highest position of 2 gives 4 slots (0 to 3) unless the default is
        // larger. Slot 3 then shows the add-photo hint.
        return Math.max(mImagesMeta.highestPosition() + 2, mDefaultSize);
    }

    @Override
    public LocalConsignmentImagesDelegate.LocalConsignmentImageRecord getItem(int position){
        return mImagesMeta.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0, so no ids are stable.
        return 0;
    }

    /**
     * Swaps the data source without refreshing; the caller must notify the adapter so the grid
     * redraws.
     */
    public void setImagesMeta(LocalConsignmentImagesDelegate imagesMeta) {
        mImagesMeta = imagesMeta;
    }

    /**
     * Used only while inflating new rows, so rows that already exist keep their earlier size.
     */
    public void setSize(int mSize) {
        this.mSize = mSize;
    }

    /**
     * True only when the position is within the highest index and a record exists there; gaps
     * below the highest index count as empty.
     */
    public boolean hasPhotoAt(int position){
            return (position <= mImagesMeta.highestPosition() && mImagesMeta.get(position) != null);
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder = null;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.row_consignment_image, parent, false);

            assert convertView != null;

            viewHolder = new ViewHolder();
            viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imgThumbnail);
            viewHolder.hintView  = convertView.findViewById(R.id.addImgMsg);
            
            // The image view is made mSize square, whatever the layout declared.
            ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
            
            assert layoutParams != null;
            
            layoutParams.width = mSize;
            layoutParams.height = mSize;
            
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LocalConsignmentImagesDelegate.LocalConsignmentImageRecord imageRecord = null;
        // Positions beyond the highest index are not looked up and fall through to the hint.
        boolean haveImage = position <= mImagesMeta.highestPosition();
        if(haveImage) {
            imageRecord = getItem(position);
        }
        if (imageRecord != null)
        {
            // Clearing the drawable first stops a recycled row from showing a previous slot's
            // photo while the new file is displayed.
            viewHolder.imageView.setImageDrawable(null);
            mImageLoader.displayImage(imageRecord.file, viewHolder.imageView);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.hintView.setVisibility(View.GONE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.hintView.setVisibility(View.VISIBLE);
        }


		return convertView;
	}
    
    static class ViewHolder
    {
        ProgressBar progressBar;
        ImageView   imageView;
        View hintView;
    }

}
