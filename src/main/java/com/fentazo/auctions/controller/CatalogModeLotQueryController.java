/*
 * Pages through a lot listing with the Volley-based AuctionsApi, adding each page's results to one
 * growing list and tracking the URL of the next page. setBaseUrl must be called first to seed the
 * next URL. loadPage then keeps at most one request outstanding: it drops a repeat of the URL in
 * flight and cancels a request for a different URL. Responses and errors are passed to an optional
 * Listener.
 */
package com.fentazo.auctions.controller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;

public class CatalogModeLotQueryController {

	private static final String TAG = CatalogModeLotQueryController.class.getSimpleName();
	
	private AuctionsApi mAuctionsApi;
	
	private ArrayList<AuctionLotSummaryEntry> mLotItems;
	private String mNextUrl;
	private String mBaseUrl;
	
	/**
	 * Non-null only while a request is outstanding; cleared on a response or an error.
	 */
	private Request<?> mRequestInFlight;
	
	private Listener mListener;
	
	public CatalogModeLotQueryController( AuctionsApi auctionsApi ) {
		mAuctionsApi = auctionsApi; 
		mLotItems = new ArrayList<AuctionLotSummaryEntry>();
	}
	
	public void setListener( Listener listener ) {
		mListener = listener;
	}
	
	public void setBaseUrl( String baseUrl ) {
		mNextUrl = baseUrl;
		mBaseUrl = baseUrl;
	}
	
	/**
	 * Loads a lot query page. If the URL is the same as the request that is
	 * currently in progress, then this call will be ignored.
	 */
	public void loadPage( String url, String accessToken ) {
		if (mRequestInFlight != null) {
			// For the same URL, the existing request is kept rather than fetching the page twice.
			if (mRequestInFlight.getUrl().equals(url)) {
				LogUtil.LOGD(TAG, "loadPage() issued for same url as request already in progress");
				return;
			} else {
				mRequestInFlight.cancel();
			}
		}
		
		mRequestInFlight = mAuctionsApi.getAuctionLots( url, accessToken, new Response.Listener<AuctionLotsResponse>() {
			@Override
			public void onResponse( AuctionLotsResponse item ) {
				Collection<AuctionLotSummaryEntry> results = item.result_page;
				// Pages accumulate here, and this class never clears the list, so loading a
				// finished page again appends its lots a second time.
				mLotItems.addAll(results);
				if ( item.query_info != null ) {
 					// When query_info is absent, the previous next URL is kept.
 					mNextUrl = item.query_info.getNextPageURL();
				}
				
				mRequestInFlight = null;
				
				if ( mListener != null ) {
					mListener.onLotQueryResponse(item);
				}
			}
		}, new GenericErrorListener() {

			@Override
			public boolean handleErrorResponse( VolleyError error ) {
				mRequestInFlight = null;
				if ( mListener != null ) {
					// The listener's return value tells GenericErrorListener whether the error was
					// handled; with no listener, the error counts as not handled.
					return mListener.onLotQueryError(error);
				}
				return false;
			}

			@Override
			public void onClientAuthErrorResponse( ClientAuthError error ) {
			}

			@Override
			public void onUserAuthErrorResponse( SessionException error ) {
				if ( mListener != null ) {
					mListener.onLotQueryUserAuthError(error);
				}
			}
		} );
	}
	
	public String getNextUrl() {
		return mNextUrl;
	}
	
	public boolean hasMoreData() {
		// For example, right after setBaseUrl the next URL equals the base, so this stays false
		// until a response supplies a different next URL; a null next URL also means no more data.
		return mNextUrl != null && !mNextUrl.equals( mBaseUrl );
	}
	
	public ArrayList<AuctionLotSummaryEntry> getData() {
		return mLotItems;
	}
	
	public interface Listener {
		public boolean onLotQueryError( VolleyError error );
		public void onLotQueryResponse( AuctionLotsResponse response );
		public void onLotQueryUserAuthError( SessionException error );
	}
}
