/*
 * Supplies the bids-auction list adapter: createInstance looks up a branded implementation by
 * class name through reflection and, if loading or instantiating it fails, falls back to
 * BidsAuctionAdapterDefaultImpl. Whichever instance results gets the context through setContext
 * before being returned.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.util.LogUtil;

public abstract class BidsAuctionAdapter extends BaseAuctionSummaryAdapter {
    private static final String TAG = "BidsAuctionAdapter";

    public static BidsAuctionAdapter createInstance(final Context context) {
        return createAdapterInstance(context);
    }

    private static BidsAuctionAdapter createAdapterInstance(final Context context) {
        BidsAuctionAdapter adapter = null;
        try {
            Class clazz =
                    Class.forName("com.fentazo.auctions.branding.BidsAuctionAdapterBrandImpl");
            adapter = (BidsAuctionAdapter) clazz.newInstance();
        } catch (ClassNotFoundException ex) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } finally {
            // Runs after any of the caught failures, so a default adapter is always returned.
            if (adapter == null) {
                LogUtil.LOGD(TAG, "Using standard bids auction adapter impl");
                adapter = new BidsAuctionAdapterDefaultImpl();
            }
            // Set in finally on whichever instance was created.
            adapter.setContext(context);
        }

        return adapter;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract void setContext(Context context);
}
