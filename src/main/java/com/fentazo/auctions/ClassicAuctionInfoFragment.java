/*
 * Abstract dialog fragment for an auction's info screen, built only through createInstance, which
 * stores the auction summary as a Parcelable argument and picks the concrete subclass at run time.
 * createFragmentInstance looks up a branding implementation by class name and falls back to the
 * default implementation when it cannot be loaded. Hosts receive button presses through Callbacks,
 * and refresh and refreshState let subclasses redraw.
 */
package com.fentazo.auctions;

import android.os.Bundle;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class ClassicAuctionInfoFragment extends BaseDialogFragment {
    public static final String TAG = ClassicAuctionInfoFragment.class.getSimpleName();

    public static final String ARG_AUCTION_SUMMARY = TAG + ".auctionSummary";

    public interface Callbacks {
        public void onViewLotsButtonClicked();
        public void onJoinNowButtonClicked();
        public void onRegisterToBidButtonClicked();
        public void onContactUsButtonClicked();
        public void onTermsAndServiceButtonClicked();
        public void onContactUsEmailButtonClicked();
    }

    /**
     * Subclasses read the summary back from their arguments under ARG_AUCTION_SUMMARY, so the
     * bundle must be set before the fragment is attached.
     */
    public static ClassicAuctionInfoFragment createInstance(AuctionSummaryEntry auctionSummary) {
        ClassicAuctionInfoFragment fragment = createFragmentInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_AUCTION_SUMMARY, auctionSummary);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reflection keeps the branding class optional: a missing class or a failed newInstance leaves
     * fragment null, and the finally block then supplies the default implementation.
     */
    private static ClassicAuctionInfoFragment createFragmentInstance() {
        ClassicAuctionInfoFragment fragment = null;

        try {
            Class<?> fragmentClass =
                    Class.forName("com.fentazo.auctions.branding.ClassicAuctionInfoFragmentBrandImpl");
            fragment = (ClassicAuctionInfoFragment) fragmentClass.newInstance();
            if (fragment != null) {
                return fragment;
            }
        } catch (ClassNotFoundException e) {
        } catch (java.lang.InstantiationException e) {
        } catch (IllegalAccessException e) {
        } finally {
            if (fragment == null) {
                LogUtil.LOGD(TAG, "Using standard product impl");
                fragment = new ClassicAuctionInfoFragmentDefaultImpl();
            }
        }

        return fragment;
    }

    public abstract void refresh();

    public abstract void refreshState();
}
