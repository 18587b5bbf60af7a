package com.fentazo.auctions.adapter;

import android.content.Context;

import com.fentazo.auctions.util.LogUtil;

public abstract class PastAuctionsAdapter extends BaseAuctionSummaryAdapter {

    public static final String TAG = PastAuctionsAdapter.class.getSimpleName();

    public abstract void setContext(Context context);

    public static PastAuctionsAdapter createInstance(Context context) {
        return createAdapterInstance(context);
    }

    /**
     * Use introspection to get the correct implementation
     *
     * @return the implementation of PastAuctionsAdapter appropriate for this build.
     */
    private static com.fentazo.auctions.adapter.PastAuctionsAdapter createAdapterInstance(Context context) {
        PastAuctionsAdapter adapter = null;

        boolean hasSetContext = false;

        try {
            // The brand class needs a public no-argument constructor for newInstance to work.
            Class<?> newInstance = Class.forName("com.fentazo.auctions.branding.PastAuctionsAdapterBrandImpl");  //check for brand
            adapter = (PastAuctionsAdapter) newInstance.newInstance();

            if (adapter != null) {
                hasSetContext = true;
            }
        } catch (ClassNotFoundException e) {
            //fall back to standard
        } catch (InstantiationException e) {
            //fall back to standard
        } catch (IllegalAccessException e) {
            //fall back to standard
        } finally {
            // Falls back to the default when the brand class is missing or cannot be instantiated.
            // A ClassCastException or an exception from the brand constructor still propagates
            // after this block.
            if (!hasSetContext) { //last ditch
                LogUtil.LOGD(TAG, "Using standard adapter impl");
                adapter = new PastAuctionsAdapterDefaultImpl();
            }
        }

        // Called on both paths, so implementations must do their setup in setContext.
        adapter.setContext(context);
        return adapter;
    }



}
