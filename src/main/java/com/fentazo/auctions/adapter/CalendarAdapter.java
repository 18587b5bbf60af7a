package com.fentazo.auctions.adapter;

import android.content.Context;

import com.fentazo.auctions.util.LogUtil;

public abstract class CalendarAdapter extends BaseAuctionSummaryAdapter {
	
    public static final String TAG = CalendarAdapter.class.getSimpleName();

    /**
     * Never returns null. A brand class loaded by name is preferred, and
     * CalendarAdapterDefaultImpl is the fallback.
     */
    public static CalendarAdapter createInstance(Context context) {
    	CalendarAdapter adapter = null;
        try
        {
            // Dynamically load class containing brand implementation
        	Class<?> factoryClass = Class.forName("com.fentazo.auctions.branding.CalendarAdapterBrandImpl");
        	
            // Cast to correct abstract implementation
        	adapter = (CalendarAdapter) factoryClass.newInstance();
        	
        	// The brand class is built through its no-argument constructor, so its context has to
        	// be supplied here.
        	adapter.setContext(context);
        }
        catch (final ClassNotFoundException e) 
        {
        }
        catch (InstantiationException e) {
        }
        catch (IllegalAccessException e) {
		}
        finally 
        {
            // Fall back to the default implementation when no brand implementation is available
            if (adapter == null) {
            	LogUtil.LOGD(TAG, "Using standard product impl");
            	// The default implementation takes the context through its constructor instead of
            	// through setContext.
            	adapter = new CalendarAdapterDefaultImpl(context);
            }
        }

        return adapter;
    }
    
    /**
     * Sets the context used by the adapter.
     * @param context 
     */
    public abstract void setContext(Context context);

}
