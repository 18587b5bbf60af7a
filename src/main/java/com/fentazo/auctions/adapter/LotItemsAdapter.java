/*
 * Builds lot-item adapters through static factory methods that all delegate to one private
 * builder. The builder first tries to load a brand-specific subclass by reflection and falls back
 * to the default implementation when that class is absent or cannot be instantiated. Whichever
 * instance results then receives the header flag, context, mode and all-lost flag before it is
 * returned. Subclasses implement the abstract setters and selection methods.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;

import com.fentazo.auctions.util.LogUtil;

/**
 * A <code>LotItemsAdapter</code> will manage lot items
 */
public  abstract class LotItemsAdapter extends BaseLotAdapter {

    public static final String TAG = LotItemsAdapter.class.getSimpleName();

    /**
     * Uses the defaults shared by the overloads: no auction header, mode 0 and all-lost off.
     */
    public static LotItemsAdapter createInstance(Context pContext) {
        return createAdapterInstance(pContext, false, 0,false);
    }

    public static LotItemsAdapter createInstance(Context pContext, boolean pIncludeAuctionHeader) {
        return createAdapterInstance(pContext,pIncludeAuctionHeader,0,false);
    }

    public static LotItemsAdapter createInstance(Context pContext, int pMode) {
        return createAdapterInstance(pContext, false, pMode,false);
    }

    public static LotItemsAdapter createInstance(Context pContext, int pMode,  boolean pIsAllLost) {
        return createAdapterInstance(pContext, false, pMode,pIsAllLost);
    }

    private static LotItemsAdapter createAdapterInstance(Context pContext,
                                                         boolean pIncludeAuctionHeader,
                                                         int pMode, boolean pIsAllLost) {
        LotItemsAdapter adapter = null;

        try {

            // Use a brand-specific implementation when one is bundled
            Class<?> localClass = Class.forName("com.fentazo.auctions.branding.LotItemsAdapterBrandImpl");
            // newInstance needs an accessible no-argument constructor, and the cast requires the
            // loaded class to extend LotItemsAdapter.
            adapter = (LotItemsAdapter) localClass.newInstance();

        } catch (ClassNotFoundException e) {
            LogUtil.LOGD(TAG, "Using standard adapter impl");
            adapter = new LotItemsAdapterDefaultImpl();
        } catch (java.lang.InstantiationException e) {
            LogUtil.LOGD(TAG, "Using standard adapter impl");
            adapter = new LotItemsAdapterDefaultImpl();
        } catch (IllegalAccessException e) {
            LogUtil.LOGD(TAG, "Using standard adapter impl");
            adapter = new LotItemsAdapterDefaultImpl();
        } finally {
            // Catches a path on which none of the catch branches assigned an adapter, so the
            // setters below never run on null.
            if ( adapter == null) {
                LogUtil.LOGD(TAG, "Using standard adapter impl");
                adapter = new LotItemsAdapterDefaultImpl();
            }

            // Configuration happens in finally, so branded and default instances are set up
            // identically.
            adapter.setIncludeAuctionHeader(pIncludeAuctionHeader);
            adapter.setContext(pContext);
            adapter.setMode(pMode);
            adapter.setAllLost(pIsAllLost);
        }

        return adapter;
    }
    public abstract void setMode(int pMode);

    public abstract void setContext(Context pContext);

    public abstract void setIncludeAuctionHeader(boolean pIncludeHeader);

    public abstract void setSelectedItem(int pPosition);

    public abstract void clearSelectedItem();

    /**
     * The only concrete setter here; the flag is stored in a protected field that subclasses can
     * read.
     */
    public void setAllLost(boolean pIsAllLost) {
         mIsAllLost = pIsAllLost;
    }
    protected boolean mIsAllLost;

}
