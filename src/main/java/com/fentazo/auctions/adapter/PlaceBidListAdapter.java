/*
 * Lists the bid amounts offered for one auction as formatted price rows and highlights the row
 * whose index equals mSelectedPricePosition. The amounts stay strings until getView wraps each one
 * in a CurrencyValue with the auction's currency code and formats it. setSelectedPricePosition
 * only stores the index, so the highlight moves on the next getView.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;

import java.util.List;

public class PlaceBidListAdapter extends BaseAdapter {

    private class ViewHolder {
        RelativeLayout mRelativeLayout;
        TextView mTextView;
    }

    private List<String> mAmounts;
    /**
     * -1 matches no row index, so no amount is highlighted until a position is set.
     */
    private int mSelectedPricePosition = -1;
    private Context mContext;
    private AuctionSummaryEntry mAuctionSummaryEntry;

    public PlaceBidListAdapter(Context aContext, AuctionSummaryEntry auctionSummaryEntry, List<String> aAmounts) {
        mContext = aContext;
        mAmounts = aAmounts;
        mAuctionSummaryEntry = auctionSummaryEntry;
    }

    @Override
    public int getCount() {
        return mAmounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAmounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so they follow the order of the amounts list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_placebid_amount, parent, false);

            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.lblText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the background and the text colour because a reused row may still
        // carry the colours of a row that was selected earlier.
        if (position == mSelectedPricePosition) {
            viewHolder.mTextView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_de));
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.theme_color_placebid_price_text));
        } else {
            viewHolder.mTextView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_f6));
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.grey_66));
        }

        // set price
        CurrencyValue currencyValue = new CurrencyValue(mAmounts.get(position), mAuctionSummaryEntry.getCurrencyCode());
        // The build rules decide whether decimals are shown; the amount string alone does not.
        String priceString = CurrencyUtils.formatPriceString(currencyValue, DefaultBuildRules.getInstance().isApplicationUsingDecimalPrices());
        viewHolder.mTextView.setText(priceString);

        return convertView;
    }

    public int getSelectedPricePosition() {
        return mSelectedPricePosition;
    }

    public void setSelectedPricePosition(int selectedPricePosition) {
        mSelectedPricePosition = selectedPricePosition;
    }
}
