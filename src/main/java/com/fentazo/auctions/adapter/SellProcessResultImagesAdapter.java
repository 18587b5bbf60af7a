/*
 * Shows local image files from the sell process as square thumbnails. getView reuses rows through
 * a ViewHolder and has Picasso load each File into the row's image view, resized to cellHeight on
 * both sides and centre-cropped.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SellProcessResultImagesAdapter extends ArrayAdapter<File> {

    static class ViewHolder {
        ImageView image;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.imgThumbnail);
        }
    }

    private LayoutInflater mInflater;
    private ImageLoaderWrapper mImageLoader;
    private int mHeight;

    public SellProcessResultImagesAdapter(Context context, List<File> objects, int cellHeight) {
        // The resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default row.
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = ImageLoaderWrapper.getImageLoader();
        mHeight = cellHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_sell_process_result_image, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        File imgFile = getItem(position);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Loading into the holder's view lets Picasso replace any earlier request for that view
        // when the row is reused. resize uses mHeight for both width and height, so every cell is
        // square.
        Picasso.with(getContext())
                .load(imgFile)
                .centerCrop()
                .resize(mHeight, mHeight)
                .into(holder.image);

        return convertView;
    }
}
