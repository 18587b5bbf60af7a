/*
 * Shows a user's bids for one auction. A single bid list is used for upcoming auctions; for past
 * auctions there are three swipeable tabs (all, won, lost). The mode extra in the start intent
 * chooses between them. List clicks record the last selected lot and its position, which later
 * drive bid submission, the bid-response event and the refresh after returning from other screens;
 * each path ends in a presenter update. A subtitle countdown runs between onStart and onStop for
 * timed auctions that are still open. Leaving returns RESULT_OK with a flag telling the caller
 * whether to go to upcoming auctions.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.GroupDetailsFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.UserBidsBasePresenter;
import com.fentazo.auctions.util.UserBidsPhonePresenter;

import java.util.Collection;
import java.util.Iterator;

public class UserAuctionBidsActivity extends CatalogBaseActivity implements 
	GroupDetailsFragment.Callbacks,
	BidListFragment.Callbacks,
	PlaceBidFragment.Callbacks {
	
	/**
	 * Auction ID string extra; the bid list is built from it only when no auction summary object
	 * is supplied under KEY_AUCTION.
	 */
	public static final String KEY_AUCTION_ID = "key_auction_id";
	
	public static final String KEY_AUCTION = "key_auction";

	/**This will be supplied as extras in the start intent to control the behavior of the activity. 
	 * The mode can take values {@link #MODE_PAST} or {@link #MODE_UPCOMING} */
	public static final String KEY_MODE = "mode";
	public static final int MODE_PAST = 1;
	public static final int MODE_UPCOMING =2;
		
	/**
	 * Boolean result extra: false on back or up, true from onUpcomingAuctionsClick; the calling
	 * list screen uses it to choose between going home and refreshing.
	 */
	public static final String KEY_IS_MOVING_TO_UPCOMING = "isMovingToUpcomingAuctions";
	
	/**
	 * Created at the end of onCreate with whatever auction summary was found by then, possibly
	 * null; it receives every item update and list click.
	 */
	private UserBidsBasePresenter mPresenter;
	
	/**
	 * Kept so stopTimer can cancel it; at most one countdown runs because initTimeLeftStatusBar
	 * stops the previous one first.
	 */
	private CountDownTimer mCurrentCountdownTimer;
	
	/**
	 * Read from the KEY_AUCTION extra; stays null when the intent carries only an auction ID, and
	 * then onStart shows no countdown.
	 */
	private AuctionSummaryEntry mAuctionSummaryEntry;
	
	private String mAuctionId;
	/**
	 * 0 when the extra is missing, which gets the upcoming layout and drawer option but builds the
	 * bid list with the upcoming flag false.
	 */
	private int mMode;
	
	private FixedSlidingTabLayout mSlidingTabs;
	private ViewPager mViewPager;
	/**
	 * Request code for the group details screen; any result for it, whatever the result code,
	 * re-reads the selected lot's bid.
	 */
	public final static int ARG_GROUP_DETAILS_REQUEST = 9999;
	
	@Override
	protected int getContentView() {
		int layout = R.layout.activity_user_auction_bids;
		// Any mode other than MODE_PAST, including 0, uses the single-list layout.
		if (mMode == MODE_PAST) {
			layout = R.layout.activity_user_auction_past_bids;
		}
        return layout;
	}
	
	@Override
	protected boolean shouldOverlayMenuDrawer() {
		return true;
	}

	@Override
	protected MenuDrawerOption getSelectedMenuDrawerOption() {
		MenuDrawerOption option;
		if (mMode == MODE_PAST) {
			option = MenuDrawerOption.USER_PAST_BIDS;
		} else {
			option = MenuDrawerOption.USER_BIDS;
		} 	
		return option;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Bundle extras = getIntent().getExtras();
		// mMode is set before super.onCreate because getContentView and
		// getSelectedMenuDrawerOption branch on it.
		mMode = 0;
		if (extras != null) {
			mMode = extras.getInt(KEY_MODE, 0);
		}
		
        super.onCreate(savedInstanceState);
		int titleId = mMode == MODE_PAST ? R.string.activity_user_past_bids_title : R.string.activity_user_bids_title;
		setTitle(titleId);
        
        // On first creation a non-past mode adds the single bid list; on recreation only the
        // auction summary is re-read from the intent and no new list is added.
        if (savedInstanceState == null) {
            if (mMode != MODE_PAST) {
            	initBidListFragment();
            }
        } else {
        	mAuctionSummaryEntry = getIntent().getParcelableExtra(KEY_AUCTION);
        }
        
        // Past mode builds the pager and tabs on every creation, including recreation.
        if (mMode == MODE_PAST) {
        	initViewPager();
        } 
        mPresenter = new UserBidsPhonePresenter(this, mAuctionSummaryEntry);

        setActionBarDrawerIndicatorEnabled(false);
        setMenuDrawerEnabled(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the selected lot's bid from the user's registration each time the activity
		// returns to the foreground, for example after the place-bid screen closes.
		if (mLastItemSelected != null) {
			updateLastSelectedItem();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (mAuctionSummaryEntry == null) {
			return;
		}
		// Only timed auctions get a subtitle: open ones a live countdown from the remaining
		// milliseconds, closed ones the fixed closed label.
		if (mAuctionSummaryEntry.isTimedAuction()){
			if (!mAuctionSummaryEntry.isAuctionClosed()) {
				initTimeLeftStatusBar(mAuctionSummaryEntry.getTimeLeftInMillis());
			} else {
				getSupportActionBar().setSubtitle(R.string.auction_closed);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here stops subtitle updates while the activity is not visible; onStart
		// creates a fresh countdown.
		stopTimer();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final int SELL_REQUEST = 1222;
		// For SELL_REQUEST with RESULT_OK, a returned lot becomes the selected item; without one,
		// the previous selection is refreshed.
		if (requestCode == SELL_REQUEST && resultCode == RESULT_OK) {
			final AuctionLotSummaryEntry selectedEntry = data.getParcelableExtra(".auctionLotSummaryEntry");
			if (selectedEntry != null) {
				mLastItemSelected = selectedEntry;
			}
			updateLastSelectedItem();
		}
		if (requestCode == ARG_GROUP_DETAILS_REQUEST){
			updateLastSelectedItem();
		}
		
	}
	@Override
	protected LotQueryFragment getLotQueryFragment() {
		// Lot query paging does not apply here.
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The up button runs onBackPressed, so it also reports KEY_IS_MOVING_TO_UPCOMING as
			// false.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			default: 
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}	
	
	@Override
	public void onBackPressed() {
		// RESULT_OK with the flag false makes UserBidsAuctionsActivity refresh its registrations
		// instead of going home.
		Intent intent = new Intent();
		intent.putExtra(KEY_IS_MOVING_TO_UPCOMING, false);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected boolean isMultiPane() {
    	return isTablet();
    }

	@Override
	protected boolean createCatalogOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * The group editing, bid update and deletion, continue-shopping and item-selection callbacks
	 * below have no effect in this activity.
	 */
	@Override
	public void onSaveChangesButtonClick(Group group) {}

	@Override
	public void onDeleteGroupButtonClick(Group group) {}

	@Override
	public void onCancelButtonClick(Group group) {}
	
	@Override
	public void onUpdateBid(String updatedAbsentee) {}

	@Override
	public void onDeleteBid() {}

	@Override
	public void onContinueShoppingClick() {
	}

	@Override
	public void onItemSelected(int id, AuctionLotSummaryEntry item) {}

	@Override
	public void onSelectButtonClick() {}
	
	@Override
	public void onPlaceBidClick(String amount) {
		// Bids placed here carry no group, so submitBid leaves the group ID unset.
		final String groupId = null;
		submitBid(amount, groupId);
	}

	@Override
	public void onLoginToPlaceBid() {
	}
	
	@Override
	public void onBidListItemClick(int position, AuctionLotSummaryEntry id) {
		// The lot and position are kept so later bid responses and returns from other screens
		// update the same row.
		mLastItemSelected = id;
		mLastItemSelectedPos = position;
		mPresenter.onBidListItemClick(position,id);
	}
	
	@Override 
	public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry id) {
		mLastItemSelected = id;
		mLastItemSelectedPos = position;

		// Started without a result; the new bid is picked up by updateLastSelectedItem in
		// onResume.
		Intent i = new Intent(this, PlaceBidActivity.class);
		i.putExtra("auction_info", id);
		startActivity(i);
	}
	
	@Override
	public void onUpcomingAuctionsClick() {
		// A true flag makes UserBidsAuctionsActivity leave for the home screen.
		Intent intent = new Intent();
		intent.putExtra(KEY_IS_MOVING_TO_UPCOMING, true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected boolean isDetailsPaneVisible() {
		return false;
	}

	@Override
	protected void showDetailsPane() {}

	@Override
	protected void hideDetailsPane() {}
	
	public void onGroupClick(GroupEntry group, AuctionLotSummaryEntry auctionLotSummaryEntry) {
		// Started for result with ARG_GROUP_DETAILS_REQUEST so onActivityResult refreshes the
		// selected lot afterwards.
		Intent intent = new Intent(this, GroupDetailsActivity.class);
		intent.putExtra("com.fentazo.auctions.ui.selectedGroupEntry", group);
		intent.putExtra("com.fentazo.auctions.ui.auctionLotSummaryEntry", auctionLotSummaryEntry);
        startActivityForResult(intent, ARG_GROUP_DETAILS_REQUEST);
	}

	public void onAuctionDetailsClick(AuctionSummaryEntry auctionSummary) {
		mPresenter.onAuctionDetailsClick(auctionSummary);
	}
	
	public void onEventMainThread(LotQueryResponseEvent event) {
		QueryInfo queryInfo = event.getQueryInfo();
		int offset = queryInfo.getPageStartOffset();
		// On tablets, the first page of a query (offset 0) selects its first lot at position 0
		// through the same path as a click; an empty first page selects null. Later pages change
		// nothing.
		if (isTablet() && offset == 0) {
			Collection<AuctionLotSummaryEntry> list = event.getLots();
			AuctionLotSummaryEntry item = null;
			Iterator<AuctionLotSummaryEntry> iterator = list.iterator();
			if (iterator.hasNext()) {
				item = iterator.next();
				onBidListItemClick(0, item);
			} else {
				onBidListItemClick(0, null);
			}
		}
	}
	/**
	 * Starts a countdown that shows the time left in the action bar subtitle.
	 */
	protected void initTimeLeftStatusBar(long timeLeft) {
		// Any running countdown is cancelled first so two timers never write the subtitle.
		stopTimer();
		
		// Ticks every 1000 ms; with 90,000 ms left the subtitle is rewritten roughly 90 times
		// before onFinish.
		mCurrentCountdownTimer = new CountDownTimer(timeLeft, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
								
				String timeLeftText = DateUtils.convertDateToTimeLeftString(millisUntilFinished);
				String subtitleText;
				// The closed flag is checked on every tick; once closed, the subtitle shows the
				// closed label and the time-left text goes to the review fragment, if present.
				if (!mAuctionSummaryEntry.isAuctionClosed()) {
					subtitleText = timeLeftText;
				} else {
					subtitleText = getString(R.string.auction_closed);
					LotItemReviewFragment lotItemReviewFragment = getLotItemReviewFragment();
					if (lotItemReviewFragment != null) {
						lotItemReviewFragment.setTimeLeftText(timeLeftText);
					}
				}
				getSupportActionBar().setSubtitle(subtitleText);
			}

			@Override
			public void onFinish() {
				// When time runs out, the review fragment, if any, is refreshed and the subtitle
				// is fixed to the closed label.
				LotItemReviewFragment lotItemReviewFragment = getLotItemReviewFragment();
				if (lotItemReviewFragment != null) {
					lotItemReviewFragment.refresh();
				}
				getSupportActionBar().setSubtitle(getString(R.string.auction_closed));
			}
		};
		mCurrentCountdownTimer.start();
	}
	
	protected void stopTimer() {
        if (mCurrentCountdownTimer != null) {
        	mCurrentCountdownTimer.cancel();
        	mCurrentCountdownTimer = null;
        }
    }
	
	public BidListFragment getBidListFragment() {
		// Returns null when the container is empty or holds a fragment of another type.
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
		return (fragment instanceof BidListFragment) ? (BidListFragment)fragment: null;				
	}
	
	protected void submitBid(String absenteeString, String groupId) {
		// Does nothing when no lot is selected; otherwise sends the bid for the selected lot's
		// auction and lot IDs and stores it on the lot before any response, which the response
		// event later replaces.
		BidEntry bid = new BidEntry();
		bid.setAbsenteeBid(absenteeString);
		if(groupId != null) {
			bid.setGroupId(groupId);
		}
		BidController controller = this.getBidController();
		if(mLastItemSelected != null) {
			controller.submitBid(mLastItemSelected.getAuction().getId(), mLastItemSelected.getId(), bid);
			mLastItemSelected.setBidEntry(bid);
		}
	}
	
	private void initBidListFragment() {
		BidListFragment bidListFragment = null;
    	mAuctionSummaryEntry = getIntent().getParcelableExtra(KEY_AUCTION);
		
		// With neither a summary nor an ID there is nothing to list, so no fragment is added.
		if (mAuctionSummaryEntry == null && getIntent().getStringExtra(KEY_AUCTION_ID) == null) {
			return;
		}
		
		// Only MODE_UPCOMING sets the flag; a mode of 0 lists bids as not upcoming.
		boolean isAuctionUpcoming = mMode == MODE_UPCOMING;
		
		if (mAuctionSummaryEntry != null) {
			bidListFragment = BidListFragment.newInstance(mAuctionSummaryEntry, isAuctionUpcoming);
		} else {
			String auctionId = getIntent().getStringExtra(KEY_AUCTION_ID);
			bidListFragment = BidListFragment.newInstance(auctionId, isAuctionUpcoming);
		}
		onReplaceFragment(bidListFragment, false);
	}

	public class UserAuctionsBidsPageAdapter extends FragmentPagerAdapter {
		/**
		 * One page each for all, won and lost bids.
		 */
		private final static int PAGE_COUNT = 3;

		public UserAuctionsBidsPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page mode for the bid list: 0 all, 1 won, 2 lost
			int mode = 0;
			// Position maps directly to the list mode; positions outside 0–2 fall back to 0, the
			// all list.
			switch (position) {
				case 0:
					mode = 0;
					break;
				case 1:
					mode = 1;
					break;
				case 2:
					mode = 2;
					break;
				default:
					break;
			}
			BidListFragment bidListFrag = null;
			// Prefers the summary object; otherwise reads the ID extra each time a page is built
			// and also keeps it in mAuctionId.
			if (mAuctionSummaryEntry != null) {
				bidListFrag = BidListFragment.newInstance(mAuctionSummaryEntry, mode);
			} else {
				mAuctionId = getIntent().getStringExtra(KEY_AUCTION_ID);
				bidListFrag = BidListFragment.newInstance(mAuctionId, mode);
			}
			return bidListFrag;
		}

		@Override
		public String getPageTitle(int position) {
			String title = "";
			// Titles follow the same order as the modes in getItem; other positions get an empty
			// title.
			switch (position) {
				case 0:
					title = "All";
					break;
				case 1:
					title = "Won";
					break;
				case 2:
					title = "Lost";
					break;
				default:
					break;
			}
			return title;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int i) {
						// Keeps the action bar's navigation selection in step with the swiped
						// page.
						getSupportActionBar().setSelectedNavigationItem(i);
					}
				});
		FragmentManager fm = getSupportFragmentManager();
		final UserAuctionsBidsPageAdapter auctionsPageAdapter = new UserAuctionsBidsPageAdapter(
				fm);
		mViewPager.setAdapter(auctionsPageAdapter);
		// A limit of 3 covers both neighbours of every page among the three, so no list is
		// destroyed and rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(3);

		mAuctionSummaryEntry = getIntent().getParcelableExtra(KEY_AUCTION);

		initTabs();
	}
	
	private void initTabs() { 
        mSlidingTabs = (FixedSlidingTabLayout)findViewById(R.id.slidingTabs);
        FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabs, 
        		Color.WHITE, Color.WHITE);
        // Binds the tabs to the pager so a tap switches pages and a swipe moves the indicator.
        mSlidingTabs.setViewPager(mViewPager);
    }
	
	public void onEventMainThread(BidSubmitResponseEvent event) {
		// Turns off the toolbar progress bar, then replaces the locally stored bid on the selected
		// lot with the one the server returned and pushes the lot to the presenter.
		setToolbarProgressBarVisibility(false);
		BidEntry bidEntry = event.getBidEntry();
		mLastItemSelected.setBidEntry(bidEntry);
		mPresenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
	}

	private void updateLastSelectedItem() {
		// A position below 0 skips the registration lookup but still pushes the item to the
		// presenter.
		if(mLastItemSelectedPos > -1) {
			UserController userController = BaseApplication.getAppInstance().getUserController();
			// With no profile or no registration for the auction it returns early, and the
			// presenter gets no update.
			if(userController.getUserProfile() == null) {
				return;
			}
			String auctionId = mLastItemSelected.getAuction().getId();
			RegistrationEntry entry = userController.getAuctionRegistration(auctionId);
			if(entry == null) {
				return;
			}
			// Each bid whose lot ID equals the selected lot's ID is copied onto the lot; if
			// several match, the last one wins.
			for(BidEntry bid: entry.getBids()) {
				String lotId = bid.getLotId();
				if(lotId.equals(mLastItemSelected.getId())) {
					mLastItemSelected.setBidEntry(bid);
				}
			}
		}
		mPresenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
	}
	
}
