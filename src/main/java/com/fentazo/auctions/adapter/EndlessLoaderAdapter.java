package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.fentazo.auctions.R;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

/**
 * Support Endless loading of items as well as Sticky headers.
 * <br>
 * If BaseAdapter is a subclass of StickyGridHeadersBaseAdapter
 * then make sure some of the methods in EndlessAdapter  return the
 * correct information, like {@link #getCountForHeader(int)} and {@link #getNumHeaders()}
 * 
 */
public class EndlessLoaderAdapter extends EndlessAdapter implements
		StickyGridHeadersBaseAdapter {

	/**
	 * Kept so the header calls can reach the wrapped adapter when it supports sticky headers.
	 */
	private ListAdapter mListAdapter;

	public EndlessLoaderAdapter(final Context context,
			final ListAdapter adapter) {

		super(context, adapter, R.layout.row_loading);

		// cacheInBackground below does no work, so it is not run on a background task.
		setRunInBackground(false);

		mListAdapter = adapter;
	}

	@Override
	protected void appendCachedData() {

		// do nothing
	}

	@Override
	protected boolean cacheInBackground() throws Exception {

		// Returning true tells EndlessAdapter more data is pending, so the loading row stays.
		// appendCachedData adds nothing.
		return true;
	}

	@Override
	public int getCountForHeader(final int header) {

		// Without sticky header support in the wrapped adapter, this reports no headers, zero
		// counts and a null header view.
		return mListAdapter instanceof StickyGridHeadersBaseAdapter ? ((StickyGridHeadersBaseAdapter) mListAdapter)
				.getCountForHeader(header) : 0;
	}

	@Override
	public int getNumHeaders() {

		return mListAdapter instanceof StickyGridHeadersBaseAdapter ? ((StickyGridHeadersBaseAdapter) mListAdapter)
				.getNumHeaders() : 0;
	}

	@Override
	public View getHeaderView(final int position, final View convertView,
			final ViewGroup parent) {

		return mListAdapter instanceof StickyGridHeadersBaseAdapter ? ((StickyGridHeadersBaseAdapter) mListAdapter)
				.getHeaderView(position, convertView, parent) : null;
	}
}
