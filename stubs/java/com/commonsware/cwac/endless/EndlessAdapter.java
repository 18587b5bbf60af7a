// Stand-in for com.commonsware.cwac.endless.EndlessAdapter (cwac-endless, not served by any registry here): wraps a
// ListAdapter and adds a pending row at the end while more data may come. Each time the pending row is shown and no
// load is running, cacheInBackground() runs (on a pool thread when runInBackground, else on the main thread), then
// appendCachedData() runs on the main thread; appending goes on while cacheInBackground() returns true.
// Written from what the app's EndlessLoaderAdapter calls.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

    private static final String TAG = EndlessAdapter.class.getSimpleName();

    private final Context mContext;
    private final ListAdapter mWrapped;
    private final int mPendingResource;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private View mPendingView;
    private boolean mKeepOnAppending = true;
    private boolean mRunInBackground = true;
    private boolean mLoading;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        mContext = context;
        mWrapped = wrapped;
        mPendingResource = pendingResource;

        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Loads the next data; runs on a background thread when runInBackground is set.
     *
     * @return true if more data may follow
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Adds the data loaded by cacheInBackground() to the wrapped adapter; runs on the main thread.
     */
    protected abstract void appendCachedData();

    public void setRunInBackground(boolean runInBackground) {
        mRunInBackground = runInBackground;
    }

    public void stopAppending() {
        setKeepOnAppending(false);
    }

    public void restartAppending() {
        setKeepOnAppending(true);
    }

    private void setKeepOnAppending(boolean keepOnAppending) {
        boolean changed = mKeepOnAppending != keepOnAppending;
        mKeepOnAppending = keepOnAppending;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    private boolean isPendingPosition(int position) {
        return position >= mWrapped.getCount();
    }

    @Override
    public int getCount() {
        return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingPosition(position) ? null : mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingPosition(position) ? -1 : mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingPosition(position) && mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingPosition(position)) {
            if (mPendingView == null) {
                mPendingView = LayoutInflater.from(mContext).inflate(mPendingResource, parent, false);
            }
            if (!mLoading) {
                startLoading();
            }
            return mPendingView;
        }

        return mWrapped.getView(position, convertView, parent);
    }

    private void startLoading() {
        mLoading = true;

        final Runnable load = new Runnable() {
            @Override
            public void run() {
                boolean more;
                Exception error = null;
                try {
                    more = cacheInBackground();
                } catch (Exception e) {
                    more = false;
                    error = e;
                }

                final boolean keepOnAppending = more;
                final Exception loadError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(keepOnAppending, loadError);
                    }
                });
            }
        };

        if (mRunInBackground) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(load);
        } else {
            // not inside getView: the list is laying out
            mHandler.post(load);
        }
    }

    private void onLoaded(boolean keepOnAppending, Exception error) {
        mLoading = false;

        if (error != null) {
            Log.e(TAG, "cacheInBackground failed", error);
        } else {
            int count = mWrapped.getCount();
            appendCachedData();
            if (mWrapped.getCount() != count) {
                notifyDataSetChanged();
            }
        }

        // stopAppending() during the load wins
        if (!keepOnAppending) {
            setKeepOnAppending(false);
        }
    }
}
