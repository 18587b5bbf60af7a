/*
 * Picks the tablet presenter for the auction-lots screen, first trying to load a branded subclass
 * by class name through reflection and otherwise falling back to the standard tablet
 * implementation. It stores the lot entry chosen for detailed viewing and gives tablet defaults
 * for item selection and details visibility that subclasses may override.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AuctionLotsActivityTabletPresenter extends AuctionLotsActivityBasePresenter {
    private static final String TAG = "AuctionLotsActivityTabletPresenter";
    
    protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;

    protected AuctionLotsActivityTabletPresenter(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    public static AuctionLotsActivityTabletPresenter instantiate(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        return createPresenterInstance(activity, auction);
    }

    private static AuctionLotsActivityTabletPresenter createPresenterInstance(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        boolean isUsingDefaultImplementation = false;
        AuctionLotsActivityTabletPresenter presenter = null;

        try {
            Class[] type = new Class[]{AuctionLotsActivity.class, AuctionSummaryEntry.class};
            Object[] obj = new Object[]{activity, auction};
            // The branded class must have a public constructor taking (AuctionLotsActivity,
            // AuctionSummaryEntry). Exceptions thrown in that constructor arrive wrapped as
            // InvocationTargetException.
            Class<?> selectedClass = Class.forName("com.fentazo.auctions.branding.AuctionLotsActivityTabletPresenterBrandImpl");
            Constructor constructor =  selectedClass.getConstructor(type);
            presenter = (AuctionLotsActivityTabletPresenter) constructor.newInstance(obj);
            
        } catch (ClassNotFoundException e) {
            // The listed reflection failures print their stack trace, while any other Throwable is
            // swallowed silently; either way the default presenter is built below.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        } finally {
            // Fall back to the standard implementation when no branded one could be created
            if (!isUsingDefaultImplementation && presenter == null) {
                LogUtil.LOGD(TAG, "Using standard presenter impl");
                // Reached whenever the branded presenter was not created, so callers never get
                // null.
                presenter = new AuctionLotsActivityTabletPresenterDefaultImpl(activity, auction);
            }
        }

        return presenter;
    }

    /**
     * Stores the lot entry to show in detail for subclasses to use; nothing here reads it.
     */
    public void setAuctionLotSummaryEntry(AuctionLotSummaryEntry detailedItemToView) {
        mAuctionLotSummaryEntry = detailedItemToView;
    }

    @Override
    public boolean onItemSelected(AuctionLotSummaryEntry item) {
        return false;
    }
    
    /**
     * Empty hook: the flag is ignored unless a subclass overrides this.
     */
    public void setDetailsFragmentVisible(boolean b) {

    }
}
