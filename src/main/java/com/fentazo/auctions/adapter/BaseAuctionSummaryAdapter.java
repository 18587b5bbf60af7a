/*
 * List adapter base holding auction summaries in insertion order, with iteration over the same
 * list; subclasses supply getView. addItems appends without removing duplicates and clear empties
 * the list; neither calls notifyDataSetChanged, so the list view only updates when the caller
 * does. Item ids are positions, so an id is not stable across changes.
 */
package com.fentazo.auctions.adapter;

import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Base adapter for the lists of auctions (AuctionSummaryEntry); subclasses bind the rows.
 */
public abstract class BaseAuctionSummaryAdapter extends BaseAdapter implements Iterable<AuctionSummaryEntry> {

    private final List<AuctionSummaryEntry> mItems = new ArrayList<AuctionSummaryEntry>();

    public BaseAuctionSummaryAdapter() {
    }

    public void addItems(Collection<AuctionSummaryEntry> items) {
        mItems.addAll(items);
    }

    public void clear() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Iterator<AuctionSummaryEntry> iterator() {
        return mItems.iterator();
    }
}
