/*
 * Builds list rows for absentee-bid lots, on top of the item list and paging kept by
 * BaseLotAdapter. getView inflates the row layout when no recycled view is given and looks up the
 * image and text views into a ViewHolder. A recycled view is returned as given, with its holder
 * read from the view's tag.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class AbsenteeBidLotAdapter extends BaseLotAdapter {

    /**
     * Context used only to reach the layout inflater service in getView.
     */
    private Context mContext;

    /**
    * Static instance of ViewHolder pattern
    *
    */
    static class ViewHolder {

        ImageView imageView;

        TextView titleTextView;

        TextView authorTextView;

        TextView lotNumberTextView;

        TextView bidTextView;

    }

    public AbsenteeBidLotAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false keeps the new row detached, so the list adds it itself while parent
            // still supplies the layout params.
            convertView = inflater.inflate(R.layout.row_artist, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.view_groupdetails_row_imageview);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.view_groupdetails_row_title_textview);
            viewHolder.authorTextView = (TextView) convertView.findViewById(R.id.view_groupdetails_row_author_textview);
            viewHolder.lotNumberTextView = (TextView) convertView.findViewById(R.id.view_groupdetails_row_lots_textview);
            viewHolder.bidTextView = (TextView) convertView.findViewById(R.id.view_groupdetails_row_bid_textview);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        return convertView;
    }
}
