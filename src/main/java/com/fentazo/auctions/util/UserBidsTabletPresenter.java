/*
 * Picks the tablet presenter for the user-bids screen at runtime. instantiate delegates to
 * createPresenterInstance, which uses reflection to look up a brand class by its fully qualified
 * name and build it with an (activity, auction) constructor. If that class is absent, or anything
 * in the lookup, construction or cast throws, the finally block substitutes
 * UserBidsTabletPresenterDefaultImpl. Either way, the returned presenter is never null. Subclasses
 * supply the two abstract show hooks.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class UserBidsTabletPresenter extends UserBidsBasePresenter {

    private final static String TAG = UserBidsTabletPresenter.class.getName();

    protected UserBidsTabletPresenter(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    protected abstract void showItemReview(boolean isNavigating);

    protected abstract void showPlaceBidFragment();

    public static UserBidsTabletPresenter instantiate(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        return UserBidsTabletPresenter.createPresenterInstance(activity, auction);
    }

    @SuppressWarnings("rawtypes")
    private static UserBidsTabletPresenter createPresenterInstance(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        UserBidsTabletPresenter presenter = null;
        // Set only after the cast succeeds, so the finally block can tell a completed injection
        // from a failure at any earlier step.
        boolean injected = false;
        try {
            Class[] classTypes = {UserAuctionBidsActivity.class, AuctionSummaryEntry.class};
            Object[] impArgs = {activity, auction};
            Class<?> implementingClass = Class.forName("com.fentazo.auctions.branding.UserBidsTabletPresenterBrandImpl");
            // getConstructor finds only a public constructor whose parameters are exactly these
            // two types; anything else raises NoSuchMethodException and leads to the default.
            Constructor<?> implConstructor = implementingClass.getConstructor(classTypes);
            // A brand class that is not a UserBidsTabletPresenter fails this cast with
            // ClassCastException, which the Throwable catch absorbs.
            presenter = (UserBidsTabletPresenter) implConstructor.newInstance(impArgs);
            injected = true;
        } catch (ClassNotFoundException e) {
            // No brand implementation available.  Use default,
            // but don't log an error here
        } catch (InstantiationException e) {
            // Fall back to the default implementation
        } catch (IllegalAccessException e) {
            // Fall back to the default implementation
        } catch (NoSuchMethodException e) {
            // Fall back to the default implementation
        } catch (InvocationTargetException e) {
            // Fall back to the default implementation
        } catch (Throwable t) {
            // Fall back to the default implementation
        } finally {
            // Runs after success and after every catch; because all exceptions are swallowed
            // above, this is the only fallback path, and it reports only at debug level.
            if (!injected || presenter == null) {
                LogUtil.LOGD(TAG, "Using standard presenter impl");
                presenter = new UserBidsTabletPresenterDefaultImpl(activity, auction);
            }
        }
        return presenter;
    }
}
