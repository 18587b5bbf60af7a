/*
 * Picks the phone presenter for the auction-lots screen by first trying to load a branded subclass
 * by class name through reflection and, if that yields nothing, falling back to the standard phone
 * implementation. It also holds the lot entry chosen for detailed viewing.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AuctionLotsActivityPhonePresenter extends AuctionLotsActivityBasePresenter {
    private static final String TAG = "AuctionLotsActivityTabletPresenter";

    protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;

    protected AuctionLotsActivityPhonePresenter(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    /**
     * Entry point for callers; it always returns a presenter, whether branded or default.
     */
    public static AuctionLotsActivityPhonePresenter instantiate(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        return createPresenterInstance(activity, auction);

    }

    private static AuctionLotsActivityPhonePresenter createPresenterInstance(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        boolean isUsingDefaultImplementation = false;
        AuctionLotsActivityPhonePresenter presenter = null;

        try {
            Class[] type = new Class[]{AuctionLotsActivity.class, AuctionSummaryEntry.class};
            Object[] obj = new Object[]{activity, auction};
            // If the branded class is absent from the build, the ClassNotFoundException is
            // swallowed and the default is used.
            Class<?> selectedClass = Class.forName("com.fentazo.auctions.branding.AuctionLotsActivityPhonePresenterBrandImpl");
            Constructor constructor = selectedClass.getConstructor(type);
            // The branded class needs a public constructor taking exactly (AuctionLotsActivity,
            // AuctionSummaryEntry). Any exception thrown in it, including from its init(), is also
            // caught here.
            presenter = (AuctionLotsActivityPhonePresenter) constructor.newInstance(obj);

        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (Throwable e) {
        } finally {
            // Fall back to the standard implementation when no branded one could be created
            if (!isUsingDefaultImplementation && presenter == null) {
                // This is reached whenever no branded presenter was built, because every failure
                // in the try block is caught before the finally block runs.
                LogUtil.LOGD(TAG, "Using standard presenter impl");
                presenter = new AuctionLotsActivityPhonePresenterDefaultImpl(activity, auction);
            }
        }

        return presenter;
    }

    /**
     * Stores the lot entry chosen for detailed viewing so that subclasses can read it.
     */
    public void setAuctionLotSummaryEntry(AuctionLotSummaryEntry detailedItemToView) {
        mAuctionLotSummaryEntry = detailedItemToView;
    }
}
