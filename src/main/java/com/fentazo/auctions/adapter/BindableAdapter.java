package com.fentazo.auctions.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A bindable adapter is an adapter that takes object of type T as input
 * and binds it to views to be displayed.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {
    /**
     * Both fields are fixed at construction, so a subclass cannot swap the context later.
     */
    private final Context mContext;
    private final LayoutInflater mInflater;

    protected BindableAdapter(Context context) {
        mContext = context;
        // The context must be non-null; the inflater is taken from it once and reused for every
        // newView call.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newView runs only for rows with nothing to recycle, but bindView runs on every call.
        // bindView must therefore reset every child it uses, or stale values from another item
        // show through.
        if (convertView == null) {
            convertView = newView(mInflater, position, parent);
            if (convertView == null) {
                // Failing here names the broken contract, rather than letting a null view fail
                // later inside bindView.
                throw new IllegalStateException("newView must return a non-null object");
            }
        }
        bindView(position, getItem(position), convertView);
        return convertView;
    }

    /**
     * Creates a new view for the given position.
     *
     * @param inflater the LayoutInflater associated with this adapter
     * @param position the position in the sequence
     * @param parent the parent view group of the inflated view
     * @return the inflated view
     */
    protected abstract View newView(LayoutInflater inflater, int position, ViewGroup parent);

    /**
     * Bind the view to the object at the position.
     *
     * @param position the position in the sequence
     * @param item the object mapped to view
     * @param view the view to bind item to
     */
    protected abstract void bindView(int position, T item, View view);

    @Override
    public abstract T getItem(int position);

}
