/*
 * Abstract base for adapters of classic auction lists, which picks a branded implementation at
 * runtime when one is present. createInstance loads a brand class by name through reflection and
 * otherwise falls back to ClassicAuctionsAdapterDefaultImpl, then gives the chosen adapter its
 * context and display mode. setListener stores an OnClassicAuctionClickListener, with callbacks
 * for three auction actions, in mListener for subclasses.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.LogUtil;

public abstract class ClassicAuctionsAdapter extends BaseAuctionSummaryAdapter implements View.OnClickListener {

    public static final String TAG = ClassicAuctionsAdapter.class.getSimpleName();
    public static final String ARG_MODE = TAG + ".mode";

    public static final int MODE_DEFAULT = 1;
    /**
     * Modes are distinct single-bit values, 1 and 2.
     */
    public static final int MODE_MY_BIDS = 1 << 1;

    protected OnClassicAuctionClickListener mListener;

    protected int mMode;

    public static ClassicAuctionsAdapter createInstance(Context context) {
        return createAdapterInstance(context, MODE_DEFAULT);
    }

    public static ClassicAuctionsAdapter createInstance(Context context, int mode) {
        return createAdapterInstance(context, mode);
    }

    public abstract void setContext(Context context);

    public abstract void setMode(int mode);

    public void setListener(OnClassicAuctionClickListener listener) {
        mListener = listener;
    }

    private static ClassicAuctionsAdapter createAdapterInstance(Context context, int mode) {
        ClassicAuctionsAdapter adapter = null;

        try {
            Class<?> factoryClass = Class.forName("com.fentazo.auctions.branding.ClassicAuctionsAdapterBrandImpl");
            // Any of the three caught reflection errors leaves adapter null, which the finally
            // block treats as having no brand implementation.
            adapter = (ClassicAuctionsAdapter) factoryClass.newInstance();
        }
        catch (ClassNotFoundException e) {

        }
        catch (InstantiationException e) {

        }
        catch (IllegalAccessException e) {

        }
        finally {
            // Fall back to the default implementation when no brand implementation is available
            if (adapter == null) {
                LogUtil.LOGD(TAG, "Using standard adapter impl");
                adapter = new ClassicAuctionsAdapterDefaultImpl();
            }

            // Context and mode are applied inside the finally block, so the brand adapter and the
            // default adapter are set up the same way.
            adapter.setContext(context);
            adapter.setMode(mode);
        }

        return adapter;
    }

    public interface OnClassicAuctionClickListener {

        public void onAddToCalendarClick(AuctionSummaryEntry auction);

        public void onViewBidsClick(AuctionSummaryEntry auction);

        public void onViewLotsClick(AuctionSummaryEntry auction);

    }

}
