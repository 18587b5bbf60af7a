package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.CurrencyUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends BaseAdapter {

    /**
     * Two fixed rows, "no group" then "new group", come before the group entries.
     */
    private static final int POSITION_OFFSET = 2;

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list itself, so later changes to that list
     * show up here.
     */
    public List<GroupEntry> groups = new ArrayList<GroupEntry>();

    public GroupsAdapter(Context mContext, List<GroupEntry> groups) {
        this.mContext = mContext;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // E.g. 3 groups give 5 rows. With no groups the count is still 2.
        return groups.size() + POSITION_OFFSET;
    }

    @Override
    public Object getItem(int i) {
        // The fixed rows have no item. Position 4 maps to groups.get(2).
        return i < POSITION_OFFSET ? null : groups.get(i - POSITION_OFFSET);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, including for the fixed rows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view without a holder tag is inflated again rather than reused.
        if (view == null || view.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_grouplist_row, viewGroup, false);

            holder = new ViewHolder();
            holder.groupNameTextView = (TextView) view.findViewById(R.id.view_grouplist_groupname_textview);
            holder.lotCountTv = (TextView) view.findViewById(R.id.view_grouplist_lotcount_textview);
            holder.quantity = (TextView) view.findViewById(R.id.view_grouplist_quantity_textview);
            holder.price = (TextView) view.findViewById(R.id.view_grouplist_total_price_textview);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (i == 0 || i == 1) {
            if (i == 0) {
                holder.groupNameTextView.setText(mContext.getString(R.string.groups_adapter_nogroup));
            } else {
                holder.groupNameTextView.setText(mContext.getString(R.string.groups_adapter_newgroup));
            }

            // Clear the detail fields so a recycled group row shows no stale values.
            holder.lotCountTv.setText("");
            holder.price.setText("");
            holder.quantity.setText("");
        } else {
            GroupEntry groupEntry = groups.get(i - POSITION_OFFSET);
            holder.groupNameTextView.setText("GROUP " + groupEntry.getName());
            holder.lotCountTv.setText("(" + groupEntry.getLotCount() + " lots)");
            holder.price.setText(CurrencyUtils.getSimpleCurrencyString(groupEntry.getTotalPrice()));
            holder.quantity.setText("Quantity:" + groupEntry.getQuantity());
        }

        return view;
    }

    static class ViewHolder {
        TextView groupNameTextView;
        TextView lotCountTv;
        TextView price;
        TextView quantity;
    }

    /**
     * Returns a new List holding the GroupEntry objects of this adapter. It is never null.
     * Since the results are returned as a new List object, editing them (ex. adding in a
     * new Group) won't destroy the original data.
     */
    public List<GroupEntry> getGroupEntryList() {
        // The list is new but the entries are the same objects, so changing an entry changes the
        // adapter's data.
        List<GroupEntry> newGroupEntries = new ArrayList<GroupEntry>();
        for (Group group : groups) {
            if (group instanceof GroupEntry) {
                newGroupEntries.add((GroupEntry) group);
            }
        }
        return newGroupEntries;
    }

    /**
     * Returns value of the position offset that is useful when subtracting items from getCount()
     * when doing calculations, such as when paging.
     * <p/>
     * Takes into account that there are extra "no group" and "new group" items.
     */
    public int getPositionOffset() {
        return POSITION_OFFSET;
    }
}
