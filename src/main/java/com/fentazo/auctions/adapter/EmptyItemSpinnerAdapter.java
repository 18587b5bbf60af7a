/*
 * Wraps another SpinnerAdapter and adds a placeholder row at position 0 that shows a fixed prompt
 * text in grey, moving every wrapped item down by one. Positions 0 and -1 are answered here: a
 * null item, id -1, and a freshly inflated prompt view. Every other position goes to the wrapped
 * adapter as position - 1, and the returned view's text is set to black. Observer registration,
 * stable ids, view type count and emptiness come straight from the wrapped adapter, so its
 * data-change notifications reach the spinner unchanged.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fentazo.auctions.R;

/**
 * Allow a spinner to have the first item be empty
 */
public class EmptyItemSpinnerAdapter implements SpinnerAdapter {
    /**
     * Source of all real rows and of data-change notifications.
     */
    private SpinnerAdapter mSpinnerAdapter;

    /**
     * Prompt text for the placeholder row, used in both the closed view and the drop-down list.
     */
    private String mDefaultValue;

    public EmptyItemSpinnerAdapter(final SpinnerAdapter baseAdapter, final String defaultValue) {

        mSpinnerAdapter = baseAdapter;

        mDefaultValue = defaultValue;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

        View v;

        // -1 is AdapterView.INVALID_POSITION, so it gets the prompt row too instead of reaching
        // the wrapped adapter as -2.
        if (position == 0 || position == -1) {

            v = getNothingSelectedDropdownView(parent);
        }
        else {

            // Spinner position 3 maps to wrapped position 2. The cast below needs the wrapped row
            // to be a TextView. If the wrapped adapter reuses a recycled view, the black reset
            // removes the grey left by a prompt row.
            v = mSpinnerAdapter.getDropDownView(position - 1, convertView, parent);

            final TextView tv = (TextView) v;

            tv.setTextColor(parent.getResources().getColor(R.color.black));
        }

        return v;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {

        mSpinnerAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {

        mSpinnerAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {

        // One extra row for the placeholder, so 4 wrapped items give a count of 5.
        return mSpinnerAdapter.getCount() + 1;
        // don't forget to bump the count by one
    }

    @Override
    public Object getItem(final int position) {

        return (position == 0) || (position == -1) ? null : mSpinnerAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(final int position) {

        return (position == 0) || (position == -1) ? -1 : mSpinnerAdapter.getItemId(position - 1);
    }

    @Override
    public boolean hasStableIds() {

        return mSpinnerAdapter.hasStableIds();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View v;

        if (position == 0 || position == -1) {

            v = getNothingSelectedView(parent);
        }
        else {

            v = mSpinnerAdapter.getView(position - 1, convertView, parent);

            final TextView tv = (TextView) v;

            tv.setTextColor(parent.getResources().getColor(R.color.black));
        }

        return v;
    }

    @Override
    public int getItemViewType(final int position) {

        // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the prompt row is never recycled into a real
        // row.
        return (position == 0) || (position == -1) ? -1 : mSpinnerAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {

        return mSpinnerAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {

        // Reports the wrapped adapter's emptiness even though getCount is never below 1.
        return mSpinnerAdapter.isEmpty();
    }

    /**
     * Inflates a new view on every call, with no reuse. The cast relies on the platform drop-down
     * layout having a text view as its root.
     */
    protected View getNothingSelectedDropdownView(final ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item, parent, false);

        final TextView tv = (TextView) v;

        tv.setText(mDefaultValue);
        tv.setTextColor(parent.getResources().getColor(R.color.grey_cc));

        return v;
    }

    /**
     * Closed-spinner counterpart of the drop-down prompt. The cast needs the root of
     * view_empty_row_spinner to be a TextView.
     */
    protected View getNothingSelectedView(final ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = inflater.inflate(R.layout.view_empty_row_spinner, parent, false);

        final TextView tv = (TextView) v;

        tv.setText(mDefaultValue);
        tv.setTextColor(parent.getResources().getColor(R.color.grey_cc));

        return v;
    }
}
