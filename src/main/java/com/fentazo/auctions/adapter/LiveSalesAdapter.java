/*
 * Supplies the pages of a view pager for a live sale: page 0 is a video review container built
 * from the video metadata and the lot, and page 1 is a bid history list. getCount reports two
 * pages. Page titles come from a list that callers fill through getTitles. The video fragment
 * created for page 0 is kept in a field so callers can reach it.
 */
package com.fentazo.auctions.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fentazo.auctions.AuctionRoomBidHistoryFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;

import java.util.ArrayList;
import java.util.List;

public class LiveSalesAdapter extends FragmentPagerAdapter {
	
	private List<String> mTitles = new ArrayList<String>();
	private AuctionLotDetailEntry mAuctionLot;
	private AuctionSummaryEntry mAuction;
	private VideoMetaData mVideoMetaData;
	private VideoItemReviewContainerFragment mVideoItemReviewContainerFragment;

	public LiveSalesAdapter(final FragmentManager fm,
			AuctionLotDetailEntry auctionLotDetailEntry,
			AuctionSummaryEntry auctionSummaryEntry,
			VideoMetaData videoMetaData) {
		
		super(fm);
		
		mAuctionLot = auctionLotDetailEntry;
		mAuction = auctionSummaryEntry;
		mVideoMetaData = videoMetaData;
	}
	
	public Fragment getItem(int index) {
		
		Fragment result = null;
		
		if (index == 0) {
			
			// Kept so getVideoItemReviewContainerFragment can return it. FragmentPagerAdapter
			// calls getItem only when the manager holds no fragment for that page, so the field
			// stays null until this adapter creates page 0.
			mVideoItemReviewContainerFragment = VideoItemReviewContainerFragment
					.newInstance(mVideoMetaData, mAuctionLot);
			
			result = mVideoItemReviewContainerFragment;
		}
		else if (index == 1) {
			// history
			result = new AuctionRoomBidHistoryFragment();
		}
		else if (index == 2) {
			
			// Watched lots of this auction, ordered by auction date and then by lot number.
			AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(
					mAuction.getLotUrl());

			builder.setWatched(BooleanQueryValue.ALWAYS_TRUE)
				.orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC)
				.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
			
			result = LotQueryFragment.createInstance(builder.build(), 0, true);
		}
		
		return result;
	}
	
	public CharSequence getPageTitle(int position) {
		
		// A position past the titles the caller has added falls back to this placeholder.
		String result = "no title";
		
		if (position < mTitles.size()) {
			result = mTitles.get(position);
		}
		
		return result;
	}
	
	@Override
	public int getCount() {
		return 2;	// video and bid history
	}
	
	/**
	 * Returns the field itself, not a copy, so callers add titles to it in page order.
	 */
	public List<String> getTitles() {
		return mTitles;
	}
	
	public VideoItemReviewContainerFragment getVideoItemReviewContainerFragment() {
		return mVideoItemReviewContainerFragment;
	}
}
