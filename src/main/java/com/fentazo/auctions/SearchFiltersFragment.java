/*
 * Creates and configures the search filter fragment. createInstance builds either a branded
 * subclass found by class name or the default implementation, then stores the filter parameters in
 * its argument bundle. setParameters replaces the current parameters and asks the concrete
 * subclass to redraw through updateUI. Hosts receive category-selection requests through
 * Callbacks.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.SearchFilterParameters;

public abstract class SearchFiltersFragment extends BaseFragment {
    protected static final String TAG = SearchFiltersFragment.class.getSimpleName();
    /**
     * Argument key, built from TAG as "SearchFiltersFragment.params".
     */
    protected static final String ARG_PARAMS = TAG + ".params";

    protected Callbacks mCallback;
    protected SearchFilterParameters mFilterParams;

    public interface Callbacks {
        void onChooseCategoryClick(SearchFilterParameters params);
    }

    public static SearchFiltersFragment createInstance(SearchFilterParameters parameters) {
        SearchFiltersFragment f = createFragmentInstance();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, parameters);
        f.setArguments(args);
        return f;
    }


    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    public void setParameters(SearchFilterParameters parameters) {
        mFilterParams = parameters;
        // updateUI receives whatever getView() returns, which is null before the view has been
        // created or after it has been destroyed.
        updateUI(getView());
    }

    public SearchFilterParameters getParameters() {
        return mFilterParams;
    }

    /**
     * Instantiates a new SearchFiltersFragment instance. SearchFiltersFragmentDefaultImpl is
     * the default target for instantiation, but this is overridden if the branding class exists.
     * This would be the case for a custom project SearchFiltersFragment in the branding package,
     * so that projects can extend an existing fragment implementation with custom functionality.
     */
    private static SearchFiltersFragment createFragmentInstance(){
        // Looked up by name, so the base class has no compile-time reference to the branded
        // subclass.
        String classPath = "com.fentazo.auctions.branding.SearchFiltersFragmentBrandImpl";
        // The flag marks that an instance has been chosen; each fallback below creates the default
        // only while it is still false.
        boolean defaultImpl = false;
        SearchFiltersFragment createdFragment = null;
        try {
            // Class.forName throws ClassNotFoundException when no branded class is present, and
            // newInstance needs an accessible no-argument constructor. Otherwise
            // InstantiationException or IllegalAccessException leads to the default.
            Class<?> clazz = Class.forName(classPath);
            createdFragment = (SearchFiltersFragment) clazz.newInstance();

            if(null!=createdFragment) {
                defaultImpl=true;
                // Returning from the try still runs the finally block, which does nothing here
                // because the flag is already set.
                return createdFragment;
            }
        } catch (ClassNotFoundException e) {
            if(!defaultImpl) {
                defaultImpl=true;
                LogUtil.LOGD(TAG, "Using standard product impl");
                createdFragment = new SearchFiltersFragmentDefaultImpl();
            }
        } catch ( java.lang.InstantiationException e){
            if(!defaultImpl) {
                defaultImpl=true;
                LogUtil.LOGD(TAG, "Using standard product impl");
                createdFragment = new SearchFiltersFragmentDefaultImpl();

            }
        } catch (IllegalAccessException e) {
            if(!defaultImpl) {
                defaultImpl=true;
                LogUtil.LOGD(TAG, "Using standard product impl");
                createdFragment = new SearchFiltersFragmentDefaultImpl();

            }
        } finally {
            // Creates the default only if no earlier branch set the flag.
            if(!defaultImpl) {
                defaultImpl=true;
                LogUtil.LOGD(TAG, "Using standard product impl");
                createdFragment = new SearchFiltersFragmentDefaultImpl();
            }
        }
        return createdFragment;
    }

    /**
     * Called from setParameters with the fragment's current view.
     */
    protected abstract void updateUI(View v);
}
