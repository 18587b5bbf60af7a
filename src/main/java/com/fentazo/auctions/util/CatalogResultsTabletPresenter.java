/*
 * Loads a branded tablet presenter for catalog results by class name through reflection, passing
 * the activity and an auction to its two-argument constructor. Any failure to find, build or cast
 * that class is caught and yields null, so callers must handle a missing presenter.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class CatalogResultsTabletPresenter extends AuctionLotsActivityTabletPresenter {

    protected CatalogResultsTabletPresenter(AuctionLotsActivity activity,
            AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    public static AuctionLotsActivityTabletPresenter instantiate(AuctionLotsActivity activity) {
        // Always passes a null auction.
        return CatalogResultsTabletPresenter.createPresenterInstance(activity, null);
    }

    private static AuctionLotsActivityTabletPresenter createPresenterInstance(AuctionLotsActivity activity,
            AuctionSummaryEntry auction) {
        AuctionLotsActivityTabletPresenter presenter = null;
        try {
            // The loaded class must declare a public constructor with exactly these parameter
            // types; otherwise getConstructor throws and null is returned.
            Class<?>[] constructParams = { AuctionLotsActivity.class, AuctionSummaryEntry.class };
            Object[] constructArgs = { activity, auction };
            Class<?> auctionLotsPresenterClass = Class
                    .forName(
                            "com.fentazo.auctions.branding.CatalogResultsTabletPresenterBrandImpl");
            Constructor<?> constructor = auctionLotsPresenterClass.getConstructor(constructParams);
            presenter = (AuctionLotsActivityTabletPresenter) constructor.newInstance(constructArgs);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                NoSuchMethodException | InvocationTargetException e) {
        } catch (Throwable t) {
        }
        return presenter;
    }

    public interface IAuctionSearchResults {
        public void setSearch(String search);
    }
}
