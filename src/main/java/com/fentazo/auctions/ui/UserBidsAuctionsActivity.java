/*
 * Hosts the user's bid registrations in a menu-drawer screen, with an integer mode from the launch
 * intent choosing the title, the highlighted drawer entry and the fragment's contents. Tapping an
 * auction opens UserAuctionBidsActivity for a result; when that returns OK, the screen either goes
 * home to upcoming sales or refreshes its fragment.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.UserRegistrationsFragment;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class UserBidsAuctionsActivity extends MenuDrawerActivity implements 
	ClassicAuctionQueryFragment.Callbacks {
	
	
	/**
	 * Kept so onActivityResult can refresh the list; created on first launch or looked up again
	 * after recreation.
	 */
	private UserRegistrationsFragment mRegistrationsFragment;
	private int mMode;
	private static final int KEY_BID_LIST_REQUEST_CODE = 100;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_home;
	}

	@Override
	protected boolean shouldOverlayMenuDrawer() {
		boolean displayMenuDrawerAsStaticSidebar = getResources().getBoolean(
				R.bool.home_menu_static_sidebar);
		// The drawer overlays the content only when resources don't ask for a static sidebar.
		return (!displayMenuDrawerAsStaticSidebar);
	}

	@Override
	protected MenuDrawerOption getSelectedMenuDrawerOption() {
		MenuDrawerOption option;
		// Mode 2 lists the past bids
		if (mMode == 2) {
			option = MenuDrawerOption.USER_PAST_BIDS;
		} else {
			option = MenuDrawerOption.USER_BIDS;
		} 	
		return option;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Bundle extras = getIntent().getExtras();
		// Without extras mMode stays 0, giving USER_BIDS and the regular bids title.
		if (extras != null) {
			// Set before super.onCreate so the mode is already in place if base setup asks for the
			// selected drawer option.
			mMode = extras.getInt(ClassicAuctionQueryFragment.ARG_MODE);
		}
		
		super.onCreate(savedInstanceState);
		
		int titleId = mMode == 2 ? R.string.activity_user_past_bids_title : R.string.activity_user_bids_title;
		setTitle(titleId);
		
		if (savedInstanceState == null) {
            mRegistrationsFragment = UserRegistrationsFragment.createInstance(mMode);
            onReplaceFragment(mRegistrationsFragment, false);
        } else {
            mRegistrationsFragment = (UserRegistrationsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
	}

	@Override
	public void onClassicAuctionItemClick(AuctionSummaryEntry item) {
		Intent i = new Intent(this, UserAuctionBidsActivity.class);
		i.putExtra(UserAuctionBidsActivity.KEY_AUCTION, item);
		
		// The mode passed on is flipped: a screen in MODE_UPCOMING sends MODE_PAST, and any other
		// mode sends MODE_UPCOMING.
		int menuDrawerOption = UserAuctionBidsActivity.MODE_UPCOMING;
    	if (mMode == UserAuctionBidsActivity.MODE_UPCOMING) {
        	menuDrawerOption = UserAuctionBidsActivity.MODE_PAST;
        }
		i.putExtra(UserAuctionBidsActivity.KEY_MODE, menuDrawerOption);
		startActivityForResult(i, KEY_BID_LIST_REQUEST_CODE);
		
	}
	
	@Override
	public void onViewBidsClick(AuctionSummaryEntry item) {
		// Opens the same bids screen as an item tap.
		onClassicAuctionItemClick(item);
	}

	@Override
	public void onLearnAboutUsClick() {}

	@Override
	public void onSeePastSalesClick() {}

	@Override
	public void onUpcomingAuctionsClick() {
		AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "UpcomingSales", null);
		launchHome();	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			boolean isMovingToUpcoming = false;
			if(data != null) {
				isMovingToUpcoming = data.getBooleanExtra(UserAuctionBidsActivity.KEY_IS_MOVING_TO_UPCOMING, false);
			}
			// Moving to upcoming wins over a refresh; otherwise an OK result refreshes the list,
			// skipped if the fragment is null.
			if (requestCode == KEY_BID_LIST_REQUEST_CODE && resultCode == RESULT_OK && isMovingToUpcoming) {
				onUpcomingAuctionsClick();
			} else if (requestCode == KEY_BID_LIST_REQUEST_CODE && resultCode == RESULT_OK && mRegistrationsFragment != null) {
				mRegistrationsFragment.refresh();
			}
		}
}
