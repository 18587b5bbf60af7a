/*
 * Base for sticky-header grid adapters of lots, with a factory that picks the implementation at
 * run time. createInstance looks up a branding class by name through reflection and calls its
 * constructor taking the preference, context, lot list, group list and group-details listener. If
 * the class or constructor is absent or construction fails, the error is printed and
 * BidLotsAdapterDefaultImpl is built from the same arguments.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.LogUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

public abstract class BidLotsAdapter extends StickyGridHeadersSimpleArrayAdapter<AuctionLotSummaryEntry> {
    private static final String TAG = "BidLotsAdapter";

    protected PlaceBidItemListener mPlaceBidItemListener;
    /**
     * The same list object handed to the parent adapter, held so that getItems and addAll work on
     * it.
     */
    private final List<AuctionLotSummaryEntry> mItems;

    protected BidLotsAdapter(Context context, List<AuctionLotSummaryEntry> items, int headerResource, int rowResource) {
        super(context, items, headerResource, rowResource);
        mItems = items;
    }

    public List<AuctionLotSummaryEntry> getItems() {
        return mItems;
    }

    /**
     * Adds straight to that list and does not call notifyDataSetChanged itself.
     */
    public void addAll(Collection<AuctionLotSummaryEntry> items) {
        mItems.addAll(items);
    }

    public static BidLotsAdapter createInstance(int addGroupedLotsPreference,
                                                Context context,
                                                List<AuctionLotSummaryEntry> lotSummaryEntryOngoing,
                                                List<GroupEntry> groupEntries,
                                                BidLotsAdapterDefaultImpl.OnGroupDetailsClickListener listener
    ) {
        return createAdapterInstance(addGroupedLotsPreference, context, lotSummaryEntryOngoing, groupEntries, listener);
    }

    private static BidLotsAdapter createAdapterInstance(int addGroupedLotsPreference,
                                                        Context context,
                                                        List<AuctionLotSummaryEntry> lotEntries,
                                                        List<GroupEntry> groupEntries,
                                                        BidLotsAdapterDefaultImpl.OnGroupDetailsClickListener listener) {
        BidLotsAdapter adapter = null;

        try {

            // Types and arguments must line up one to one with the branding constructor.
            // getConstructor needs an exact public match, so the first parameter is int.class, not
            // Integer.
            Class[] types = {int.class, Context.class, List.class, List.class, BidLotsAdapterDefaultImpl.OnGroupDetailsClickListener.class};

            Object[] objs = {addGroupedLotsPreference, context, lotEntries, groupEntries, listener};

            Class bidAuctionAdapterBrandImpl = Class.forName("com.fentazo.auctions.branding.BidLotsAdapterBrandImpl");
            Constructor constructors = bidAuctionAdapterBrandImpl.getConstructor(types);
            adapter = (BidLotsAdapter) constructors.newInstance(objs);

            if (adapter != null) {
                return adapter;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path out of the try. After a successful return the adapter is already
            // set and nothing changes, and after any caught failure the default is built.
            if (adapter == null) {
                LogUtil.LOGD(TAG, "Using standard bids auction adapter impl");
                adapter = new BidLotsAdapterDefaultImpl(addGroupedLotsPreference, context, lotEntries, groupEntries, listener);
            }
        }
        return adapter;
    }

    /**
     * A type separate from BaseLotAdapter.PlaceBidItemListener, although its method has the same
     * shape.
     */
    public interface PlaceBidItemListener {
        void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item);
    }

    public void setPlaceBidItemListener(PlaceBidItemListener placeBidItemListener) {
        this.mPlaceBidItemListener = placeBidItemListener;
    }
}
