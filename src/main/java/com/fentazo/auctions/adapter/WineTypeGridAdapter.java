/*
 * Supplies grid cells for a list of category entries, each showing the entry's name and colored by
 * its checked flag. Checked cells are dark red with white text, and unchecked cells are white with
 * black text. The adapter holds the caller's own list, so checked flags changed on those entries
 * show on the next getView, and getSelectedWineTypes reads the same flags to gather the chosen
 * entries. Cells are recycled through a ViewHolder kept in each view's tag.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;

import java.util.ArrayList;
import java.util.List;

public class WineTypeGridAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * The constructor replaces this initial list with the caller's, so the caller's list must not
	 * be null.
	 */
	private List<CategorySummaryEntry> mWineTypes = new ArrayList<CategorySummaryEntry>();
	
	public WineTypeGridAdapter(Context context, List<CategorySummaryEntry> wineTypes){
		mWineTypes = wineTypes;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mWineTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mWineTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; for example, the third cell has id 2.
		return position;
	}
	
    /**
     * Helper class to hold view references and cut down on future calls to
     * findViewById
     */
    static class ViewHolder {
        TextView titleTextView;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;

        /**
         * ListView optimization via convert view
         */
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false sizes the view by the parent's layout
            // params without adding it, since the grid adds the view itself.
            convertView = inflater.inflate(R.layout.view_item_winetype, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.lblWineType);
            // Storing the holder in the tag lets a recycled view skip findViewById in the else
            // branch.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		CategorySummaryEntry wineTypeEntry = mWineTypes.get(position);
		//set content (also set color, based on selected)
		viewHolder.titleTextView.setText(wineTypeEntry.getName());
		
		// Both branches set the background and the text color because a recycled view may still
		// carry the colors of the entry it showed before.
		if (wineTypeEntry.isChecked()){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.dark_red));
			viewHolder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			viewHolder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}
	
	/**
	 * Builds a new list on each call, in list order, and returns an empty list when nothing is
	 * checked.
	 */
	public ArrayList<CategorySummaryEntry> getSelectedWineTypes(){
		ArrayList<CategorySummaryEntry> wineTypeEntries = new ArrayList<CategorySummaryEntry>();
		for( CategorySummaryEntry wineTypeEntry:mWineTypes ){
			if ( wineTypeEntry.isChecked() ){
				wineTypeEntries.add(wineTypeEntry);
			}
		}
		
		return wineTypeEntries;
	}
	
	public List<CategorySummaryEntry> getWineTypes() {
		// Returns the backing list itself, so changes made through it affect what the grid shows.
		return mWineTypes;
	}

}
