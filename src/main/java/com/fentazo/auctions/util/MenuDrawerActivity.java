/*
 * An abstract base activity that puts a subclass's layout inside a shared navigation-drawer
 * screen, links each drawer entry to its destination screen, and keeps the toolbar title and
 * drawer icon in step with the drawer and the fragment back stack. onCreate builds the toolbar,
 * then the drawer toggle (setupMenuDrawer), then the entry listeners and their visibility
 * (setupMenuView), and only then inflates getContentView() into root_content. Subclasses pick
 * their highlighted entry through getSelectedMenuDrawerOption, and that choice is recorded in
 * mSelectedMenuDrawerId. Tapping any other entry closes the drawer and hands an intent to
 * startActivityWithDelay, which after 300 ms finishes this screen (unless it is home) and starts
 * the target. Entries that need a registered user show a dialog that starts AuthActivity for a
 * result, and onActivityResult then opens the screen first asked for.
 */
package com.fentazo.auctions.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.BrowseActivity;
import com.fentazo.auctions.ui.CalendarActivity;
import com.fentazo.auctions.ui.FlashAuctionsActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.PastAuctionsActivity;
import com.fentazo.auctions.ui.SellProcessActivity;
import com.fentazo.auctions.ui.UserBidsAuctionsActivity;
import com.fentazo.auctions.ui.WatchedArtistsActivity;
import com.fentazo.auctions.ui.WatchedLotsActivity;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.ui.widget.MenuItemView;

/**
 * Subclasses must supply getContentView and may override the selection, home, auth and
 * drawer-event hooks; every click on a drawer entry is routed to this class's onClick.
 */
public abstract class MenuDrawerActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = MenuDrawerActivity.class.getSimpleName();

    /**
     * Each constant carries an int equal to its declaration position, 0 to 14. setActiveItem
     * switches on the constant itself, so getValue is only a numeric tag and does not affect which
     * view is highlighted.
     */
    public enum MenuDrawerOption {
        FLASH_AUCTIONS(0), UPCOMING_AUCTIONS(1), PAST_AUCTIONS(2), CALENDAR(3), BROWSE(4), DEPARTMENTS(5), LOGIN(6), CONSIGN(
                    7), WATCHED_LOTS(8), WATCHED_ARTISTS(9), USER_BIDS(10), USER_PAST_BIDS(11), TERMS(12), ABOUT_US(
                    13), HELP(14);
        private int value;

        private MenuDrawerOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Bundle key under which onSaveInstanceState stores mTitle and onRestoreInstanceState reads it
     * back.
     */
    public static final String EXTRA_SELECTED_SCREEN_TITLE = "MenuDrawerActivity.screenTitle";

    /**
     * Request codes passed to startActivityForResult by showNeedToLoginDialog. onActivityResult
     * matches them to reopen the screen the user asked for before logging in, so the four values
     * must stay distinct from each other and from any other request code this activity uses.
     */
    public static final int WATCHED_LOTS_ACTIVITY_REQUEST = 1254;

    public static final int WATCHED_ARTISTS_ACTIVITY_REQUEST = 8527;

    public static final int USER_BIDS_ACTIVITY_REQUEST = 1459;

    public static final int USER_PAST_BIDS_ACTIVITY_REQUEST = 7412;

    /**
     * Null when the layout has no root_drawer, so most uses check it first.
     */
    private DrawerLayout mMenuDrawer;

    private Toolbar mToolbar;

    private ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Title shown while the drawer is closed; mDrawerTitle is shown while it is open. mDrawerTitle
     * starts as the app name, but either setTitle overload gives both fields the same text.
     */
    private String mTitle;

    private String mDrawerTitle;

    /**
     * View id of the current screen's entry, set by setActiveItem. onClick ignores taps on this
     * id, so choosing the current screen only closes the drawer. It stays 0 when no option is
     * selected.
     */
    private int mSelectedMenuDrawerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below. The toolbar becomes the support
        // action bar before setupMenuDrawer so the toggle attaches to it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menudrawer_default);

        // handle toolbar
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mDrawerTitle = getString(R.string.app_name);

        mMenuDrawer = (DrawerLayout)findViewById(R.id.root_drawer);

        if (mMenuDrawer != null) {
            // The toggle is only created here, so on layouts without a drawer
            // mActionBarDrawerToggle stays null and every later use of it is guarded.
            setupMenuDrawer();
        }

        // setupMenuView runs with or without a drawer and highlights the selected entry before the
        // subclass content is inflated.
        setupMenuView();

        ViewGroup rootContent = (ViewGroup)findViewById(R.id.root_content);
        // The subclass layout is inflated and attached as children of root_content, beneath the
        // shared toolbar and drawer.
        View.inflate(this, getContentView(), rootContent);

        // Re-evaluates the drawer icon whenever fragments are pushed or popped. The call right
        // after sets the initial state for the back stack as it stands now.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentIndicatorPotentialChangedListener());
        showMenuDrawerIndicator();
        setDarkBackArrow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mActionBarDrawerToggle != null) {
            // Syncing after the state restore lets the toggle icon match a drawer that was
            // restored open or closed.
            mActionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mActionBarDrawerToggle != null) {
            // The toggle is told about configuration changes so that its indicator keeps matching
            // the drawer's current state.
            mActionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * default implementation for menu drawer
     */
    @SuppressWarnings("deprecation")
    protected void setupMenuDrawer() {
        // The anonymous toggle is also the drawer's listener. Its callbacks swap between mTitle
        // and mDrawerTitle, refresh the options menu, and forward to the protected onMenuDrawer
        // hooks that subclasses override.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mMenuDrawer, mToolbar, R.string.drawer_open, R.string.drawer_close) {

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);

                // Invalidating the options menu makes onPrepareOptionsMenu run again, so the
                // refresh item hides or reappears with the drawer. The call is guarded by
                // Utils.isICS.
                if (Utils.isICS()) {
                    invalidateOptionsMenu();
                }

                onMenuDrawerClosed();
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);

                if (Utils.isICS()) {
                    invalidateOptionsMenu();
                }

                // An analytics event is recorded each time the drawer finishes opening.
                AnalyticsUtils.getInstance().trackEvent("UI",
                            "ViewNavigationMenu", null, null);

                onMenuDrawerOpened();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // super keeps the toggle's own state handling, and the subclass hook is called
                // after it.
                super.onDrawerStateChanged(newState);

                onMenuDrawerStateChanged(newState);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mMenuDrawer.setDrawerListener(mActionBarDrawerToggle);

        // Screens that name a selected option get the drawer icon, and the rest get the up
        // indicator. onCreate later calls showMenuDrawerIndicator, which sets the indicator again
        // from the back stack, so this choice lasts only until then.
        MenuDrawerOption menuDrawerOption = getSelectedMenuDrawerOption();
        if (menuDrawerOption != null) {
            setMenuDrawerEnabled(true);
        } else {
            setMenuDrawerEnabled(false);
        }
    }

    /**
     * default implementation for setup menu view
     */
    protected void setupMenuView() {
        // Entries are looked up inside the menu_drawer container. Only lblMyBids, lblMyPastBids
        // and dividerHelp are null-checked, so the layout must contain every other entry used
        // here.
        ViewGroup menu = (ViewGroup)findViewById(R.id.menu_drawer);

        // ---------------------
        // Flash Auctions
        View menuFlashAuctions = menu.findViewById(R.id.lblFlashAuctions);
        // Flash auctions is a tenant rule; when it is off, the entry is hidden and gets no
        // listener.
        if (TenantBuildRules.getInstance().isFlashAuctionsEnabled()) {
            menuFlashAuctions.setOnClickListener(this);
        } else {
            menuFlashAuctions.setVisibility(View.GONE);
        }
        // ---------------------
        // Upcoming Auctions
        View menuUpcomingAuctions = menu.findViewById(R.id.lblUpcomingAuctions);
        menuUpcomingAuctions.setOnClickListener(this);

        // ---------------------
        // Browsing
        View menuBrowse = menu.findViewById(R.id.lblBrowse);
        menuBrowse.setOnClickListener(this);
        // ---------------------
        // Calendar
        View menuCalendar = menu.findViewById(R.id.lblCalendar);
        menuCalendar.setOnClickListener(this);

        // ---------------------
        // Auction Results
        View menuAuctionResults = menu.findViewById(R.id.lblAuctionResults);
        menuAuctionResults.setOnClickListener(this);
        // ---------------------
        // Departments
        View menuDepartments = menu.findViewById(R.id.lblDepartments);
        menuDepartments.setOnClickListener(this);

        // ---------------------
        // About Us
        View menuAboutUs = menu.findViewById(R.id.lblAboutUs);
        menuAboutUs.setOnClickListener(this);

        // ---------------------
        // Login or User Menu
        View row = menu.findViewById(R.id.lblLogin);
        row.setOnClickListener(this);
        // ---------------------
        // Consignment
        View menuConsign = menu.findViewById(R.id.lblSell);
        menuConsign.setOnClickListener(this);
        // ---------------------
        // Watched Lots
        View menuWatchedLots = menu.findViewById(R.id.lblWatchedLots);
        menuWatchedLots.setOnClickListener(this);

        // ---------------------
        // Watched Artists
        View favouriteArtists = menu.findViewById(R.id.lblWatchedArtists);

        // The watched-artists entry is shown and clickable only when the artists feature is
        // enabled.
        if (DefaultBuildRules.getInstance().isArtistsEnabled()) {
            favouriteArtists.setOnClickListener(this);
        } else {
            favouriteArtists.setVisibility(View.GONE);
        }

        // ---------------------
        // Help
        View menuHelp = menu.findViewById(R.id.lblHelp);
        menuHelp.setOnClickListener(this);

        // ---------------------
        // User Bids
        View menuBids = menu.findViewById(R.id.lblMyBids);
        // The two bid entries may be absent from the layout. When present, they are shown only
        // with live sales enabled.
        if (menuBids != null) {
            if (DefaultBuildRules.getInstance().isLiveSalesEnabled()) {
                menuBids.setOnClickListener(this);
            } else {
                menuBids.setVisibility(View.GONE);
            }
        }

        // ---------------------
        // My Past Bids
        // ---------------------
        View menuPastBids = menu.findViewById(R.id.lblMyPastBids);
        if (menuPastBids != null) {
            if (DefaultBuildRules.getInstance().isLiveSalesEnabled()) {
                menuPastBids.setOnClickListener(this);
            } else {
                menuPastBids.setVisibility(View.GONE);
            }
        }

        // ---------------------
        // Terms
        View terms = findViewById(R.id.lblTerms);
        // Terms is looked up on the whole activity, not inside the menu. Its listener is set in
        // both cases, but a GONE view receives no clicks.
        terms.setVisibility(DefaultBuildRules.getInstance().isTermsAvailable() ? View.VISIBLE : View.GONE);
        terms.setOnClickListener(this);

        // mark the current menu as selected
        MenuDrawerOption activeOption = getSelectedMenuDrawerOption();
        if (activeOption != null) {
            setActiveItem(activeOption);
        }

        // Browse, calendar, departments and consignment already have listeners, and the build
        // rules below only decide whether each one shows.
        DefaultBuildRules buildRules = DefaultBuildRules.getInstance();
        boolean isBrowseEnabled = buildRules.isBrowseEnabled();
        if (isBrowseEnabled) {
            menuBrowse.setVisibility(View.VISIBLE);
        } else {
            menuBrowse.setVisibility(View.GONE);
        }

        // Calendar
        boolean isCalendarEnabled = buildRules.isCalendarEnabled();
        if (isCalendarEnabled) {
            menuCalendar.setVisibility(View.VISIBLE);
        } else {
            menuCalendar.setVisibility(View.GONE);
        }

        // Departments
        boolean isDepartmentsSectionEnabled = buildRules.isDepartmentsEnabled();
        if (isDepartmentsSectionEnabled) {
            menuDepartments.setVisibility(View.VISIBLE);
        } else {
            menuDepartments.setVisibility(View.GONE);
        }

        // Consignment
        boolean isConsignmentEnabled = buildRules.isConsignmentEnabled();
        if (isConsignmentEnabled) {
            menuConsign.setVisibility(View.VISIBLE);
        } else {
            menuConsign.setVisibility(View.GONE);
        }

        // Help
        boolean isHelpEnabled = buildRules.isMenuDrawerHelpEnabled();
        // The help divider follows the help entry's visibility when the divider exists.
        if (isHelpEnabled) {
            menuHelp.setVisibility(View.VISIBLE);

            View v = menu.findViewById(R.id.dividerHelp);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            menuHelp.setVisibility(View.GONE);

            View v = menu.findViewById(R.id.dividerHelp);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook used to extracted the content view from sub-classes
     * 
     * @return the layout resource inflated into the content area
     */
    protected abstract int getContentView();

    @Override
    public void setTitle(CharSequence title) {
        // Both titles receive the same text, so the toolbar shows it whether the drawer is open or
        // closed. A null title throws at toString.
        mTitle = title.toString();
        mDrawerTitle = title.toString();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        // This is the resource-id form of the text overload; both titles again get the same
        // resolved string.
        mTitle = getString(titleId);
        mDrawerTitle = getString(titleId);
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only mTitle is saved. After recreation, mDrawerTitle holds whatever onCreate and any
        // later setTitle call gave it.
        outState.putString(EXTRA_SELECTED_SCREEN_TITLE, mTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(EXTRA_SELECTED_SCREEN_TITLE);
        }

        // The restored title is shown unless the drawer came back open, in which case the drawer
        // title is shown instead.
        if (mMenuDrawer == null || !mMenuDrawer.isDrawerOpen(Gravity.LEFT)) {
            getSupportActionBar().setTitle(mTitle);
        } else {
            getSupportActionBar().setTitle(mDrawerTitle);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a press with the drawer closed, or with no drawer
        // at all, reaches the default handling.
        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen(Gravity.LEFT)) {
            mMenuDrawer.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A screen without a drawer counts as closed, so the refresh item stays visible there.
        boolean drawerOpen = mMenuDrawer != null ? mMenuDrawer.isDrawerOpen(Gravity.LEFT) : false;

        // show only when the drawer is closed
        MenuItem item = menu.findItem(R.id.menu_refresh);
        if (item != null) {
            item.setVisible(!drawerOpen);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The hook sees every home-button press, including ones the toggle then consumes below.
        if (item.getItemId() == android.R.id.home) {
            onMenuDrawerToggleClick(item);
        }

        // The toggle returns true when it handled the press by opening or closing the drawer.
        // Otherwise the item goes to the normal handling.
        if (mActionBarDrawerToggle != null && mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // change item if user logged in
        prepareLoginMenuItem();
    }

    @Override
    public void onClick(View v) {

        // close when clicking on an menu item
        if (mMenuDrawer != null) {
            // Drawers start closing right away, and the screen switch follows 300 ms later in
            // startActivityWithDelay.
            mMenuDrawer.closeDrawers();
        }

        getUserProfile();

        int id = v.getId();

        // Example: FlashAuctionsActivity selects FLASH_AUCTIONS, so mSelectedMenuDrawerId is
        // lblFlashAuctions and tapping it again only closes the drawer. With no selected option
        // the id is 0, and every entry navigates.
        if (mSelectedMenuDrawerId != id) {
            switch (id) {
            // go to current auctions
                case R.id.lblUpcomingAuctions:
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "UpcomingSales", null);
                    // Upcoming auctions means the home screen; launchHome goes back to it by
                    // finishing this screen rather than starting a new one.
                    launchHome();
                    break;

                // go to finished auctions
                case R.id.lblAuctionResults:
                    showPastSales();
                    break;

                // go to flash auctions
                case R.id.lblFlashAuctions: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "FlashAuctions", null);
                    Intent i = new Intent(this, FlashAuctionsActivity.class);
                    i = wrapActivityIntentWithFlags(i);
                    startActivityWithDelay(i);
                    overridePendingTransition(0,0);
                }
                    break;

                // go to calendar
                case R.id.lblCalendar: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "Calendar", null);
                    Intent i = new Intent(this, CalendarActivity.class);
                    i = wrapActivityIntentWithFlags(i);
                    startActivityWithDelay(i);
                    overridePendingTransition(0,0);
                }
                    break;

                // go to Browse
                case R.id.lblBrowse: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "Browse", null);
                    Intent i = new Intent(this, BrowseActivity.class);
                    i = wrapActivityIntentWithFlags(i);
                    startActivityWithDelay(i);
                    overridePendingTransition(0,0);
                }
                    break;

                // go to Departments
                case R.id.lblDepartments: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "Departments", null);
                    Intent i = new Intent(this, WebViewActivity.class);
                    i = wrapActivityIntentWithFlags(i);
                    // WebViewActivity picks the page to show from ARG_PAGE; departments, terms,
                    // about-us and the fallback help each pass their own page name.
                    i.putExtra(WebViewActivity.ARG_PAGE, "departments");
                    startActivityWithDelay(i);
                    overridePendingTransition(0,0);
                }
                    break;

                // go to Login screen
                case R.id.lblLogin: {

                    String label;
                    // Only the analytics label depends on registration. Both cases open
                    // AuthActivity.
                    if (AuthController.getInstance().isRegistered()) {
                        label = "UserProfile";
                    } else {
                        label = "Login";
                    }

                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", label, null);
                    Intent i = new Intent(this, AuthActivity.class);
                    i = wrapActivityIntentWithFlags(i);
                    startActivityWithDelay(i);
                }
                    break;

                // go to Consign Item screen
                case R.id.lblSell: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "ConsignAnItem", null);
                    Intent i = new Intent(this, SellProcessActivity.class);
                    i = wrapActivityIntentWithFlags(i);
                    startActivityWithDelay(i);
                }
                    break;

                // go to Watched Lots
                case R.id.lblWatchedLots: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "WatchedLots", null);

                    // Unregistered users get the login dialog instead. After a successful login,
                    // onActivityResult opens the watched lots.
                    if (AuthController.getInstance().isRegistered()) {
                        showWatchedLotsScreen();
                    } else {
                        showNeedToLoginDialog(WATCHED_LOTS_ACTIVITY_REQUEST, R.string.dialog_login_required_watch_list);
                    }
                }
                    break;
                // go to Watched Artists
                case R.id.lblWatchedArtists: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "WatchedArtists", null);

                    if (AuthController.getInstance().isRegistered()) {
                        showWatchedArtistsScreen();
                    } else {
                        showNeedToLoginDialog(WATCHED_ARTISTS_ACTIVITY_REQUEST,
                            R.string.dialog_login_required_watch_artists);
                    }
                }
                    break;

                // go to User Bids
                case R.id.lblMyBids: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "User bids", null);

                    // Bids also need a loaded profile with registrations. A registered user whose
                    // profile or registrations are null still gets the login dialog.
                    if (AuthController.getInstance().isRegistered() && getUserProfile() != null
                                && getUserProfile().getRegistrations() != null) {

                        showUserBidsScreen();

                    } else {
                        showNeedToLoginDialog(USER_BIDS_ACTIVITY_REQUEST, R.string.dialog_login_required_user_bids);
                    }
                }
                    break;

                // go to User Past Bids
                case R.id.lblMyPastBids: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "User past bids", null);

                    if (AuthController.getInstance().isRegistered()) {
                        showUserPastBidsScreen();
                    } else {
                        showNeedToLoginDialog(USER_PAST_BIDS_ACTIVITY_REQUEST, R.string.dialog_login_required_user_past_bids);
                    }
                }
                    break;

                // go to About Us
                case R.id.lblAboutUs:
                    showAboutUs();
                    break;

                case R.id.lblTerms: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                                "NavigationMenu", "terms and conditions", null);
                    Intent i = new Intent(this, WebViewActivity.class);
                    i.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                    startActivityWithDelay(i);
                }
                    break;
                case R.id.lblHelp: {
                    AnalyticsUtils.getInstance().trackEvent("UI",
                            "NavigationMenu", "Help", null);
                    // A build rule may supply its own help activity. When it gives null, help
                    // falls back to the bidding web page with the drawer enabled.
                    Class<?> helpActivity = DefaultBuildRules.getInstance().getHelpActivityClass();
                    if (helpActivity != null) {
                        Intent i = new Intent(this, helpActivity);
                        startActivityWithDelay(i);
                    } else {
                        Intent i = new Intent(this, WebViewActivity.class);
                        i.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, true);
                        i.putExtra(WebViewActivity.ARG_PAGE, "how-bidding-works");
                        startActivityWithDelay(i);
                    }
                    
                }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK reopens the requested screen. A cancelled login, or any other request
        // code, leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == WATCHED_LOTS_ACTIVITY_REQUEST) {
                showWatchedLotsScreen();
            } else if (requestCode == WATCHED_ARTISTS_ACTIVITY_REQUEST) {
                showWatchedArtistsScreen();
            } else if (requestCode == USER_BIDS_ACTIVITY_REQUEST) {
                showUserBidsScreen();
            } else if (requestCode == USER_PAST_BIDS_ACTIVITY_REQUEST) {
                showUserPastBidsScreen();
            }
        }
    }

    /**
     * This launches the about-us web page the same way the other entries launch theirs: through
     * the delayed start that also finishes this screen.
     */
    protected void showAboutUs() {
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu",
                    "AboutUs", null);
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra(WebViewActivity.ARG_PAGE, "about-us");
        startActivityWithDelay(i);
    }

    /**
     * This is also called from onClick for the auction-results entry; it zeroes the window
     * transition like the other list screens.
     */
    protected void showPastSales() {
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu",
                    "PastSales", null);
        Intent i = new Intent(this, PastAuctionsActivity.class);
        i = wrapActivityIntentWithFlags(i);
        startActivityWithDelay(i);
        overridePendingTransition(0,0);
    }

    /**
     * This runs either straight from the drawer or from onActivityResult after a login started by
     * the watched-lots dialog.
     */
    private void showWatchedLotsScreen() {
        Intent intent = new Intent(this, WatchedLotsActivity.class);
        intent = wrapActivityIntentWithFlags(intent);
        startActivityWithDelay(intent);
    }

    private void  showWatchedArtistsScreen() {
        Intent intent = new Intent(this, WatchedArtistsActivity.class);
        intent = wrapActivityIntentWithFlags(intent);
        startActivityWithDelay(intent);
    }

    private void showUserBidsScreen() {
        Intent intent = new Intent(this, UserBidsAuctionsActivity.class);
        // Current and past bids open the same activity and differ only in the ARG_MODE value: 0
        // here, 2 in showUserPastBidsScreen.
        intent.putExtra(ClassicAuctionQueryFragment.ARG_MODE, 0);
        intent = wrapActivityIntentWithFlags(intent);
        startActivityWithDelay(intent);
        overridePendingTransition(0,0);
    }

    private void showUserPastBidsScreen() {
        Intent intent = new Intent(this, UserBidsAuctionsActivity.class);
        intent.putExtra(ClassicAuctionQueryFragment.ARG_MODE, 2);
        intent = wrapActivityIntentWithFlags(intent);
        startActivityWithDelay(intent);
        overridePendingTransition(0,0);
    }

    /**
     * Hook to mark which item is selected or not
     * 
     * @return the selected menu option, or null if none
     */
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        // The default null means no highlighted entry, mSelectedMenuDrawerId stays 0, and
        // setupMenuDrawer starts with the up indicator.
        return null;
    }

    /**
     * Hook to specific screens determine then if menu drawer should overlay or not
     * 
     * @return true if the menu drawer should overlay the content
     */
    protected boolean shouldOverlayMenuDrawer() {
        // This default returns true for every screen, and subclasses override it to give their own
        // answer.
        return true;
    }

    /**
     * Maps the option to its entry view, marks it selected and records its id for onClick. If the
     * layout lacks that view, nothing is marked and the previous id is kept.
     */
    public void setActiveItem(MenuDrawerOption menuOption) {
        View v = null;

        switch (menuOption) {
            case FLASH_AUCTIONS:
                v = findViewById(R.id.lblFlashAuctions);
                break;
            case UPCOMING_AUCTIONS:
                v = findViewById(R.id.lblUpcomingAuctions);
                break;
            case PAST_AUCTIONS:
                v = findViewById(R.id.lblAuctionResults);
                break;
            case BROWSE:
                v = findViewById(R.id.lblBrowse);
                break;
            case CALENDAR:
                v = findViewById(R.id.lblCalendar);
                break;
            case DEPARTMENTS:
                v = findViewById(R.id.lblDepartments);
                break;
            case LOGIN:
                v = findViewById(R.id.lblLogin);
                break;
            case CONSIGN:
                v = findViewById(R.id.lblSell);
                break;
            case WATCHED_LOTS:
                v = findViewById(R.id.lblWatchedLots);
                break;
            case USER_BIDS:
                v = findViewById(R.id.lblMyBids);
                break;
            case USER_PAST_BIDS:
                v = findViewById(R.id.lblMyPastBids);
                break;
            case WATCHED_ARTISTS:
                v = findViewById(R.id.lblWatchedArtists);
                break;
            case TERMS:
                v = findViewById(R.id.lblTerms);
                break;
            case ABOUT_US:
                v = findViewById(R.id.lblAboutUs);
                break;
            case HELP:
                v = findViewById(R.id.lblHelp);
                break;
            default:
                break;
        }

        // findViewById returns null for lblMyBids or lblMyPastBids on layouts without them.
        if (v != null) {
            setActiveView(v);
            mSelectedMenuDrawerId = v.getId();
        }
    }

    /**
     * Shows the user's full name on lblLogin (a TextView or MenuItemView)
     * when known, otherwise the login label.
     */
    private void prepareLoginMenuItem() {
        // MenuItemView is tested before TextView. Both branches set the full name when it is
        // known, and the login label when the name is null.
        UserController userController = getUserController();

        View view = findViewById(R.id.lblLogin);

        if (view instanceof MenuItemView) {
            MenuItemView tv = (MenuItemView)view;

            String name = userController.getUserFullName();

            if (name != null) {
                tv.setText(name);
            } else {
                tv.setText(R.string.menudrawer_login);
            }

        } else if (view instanceof TextView) {
            TextView tv = (TextView)view;

            String name = userController.getUserFullName();

            if (name != null) {
                tv.setText(name);
            } else {
                tv.setText(R.string.menudrawer_login);
            }
        }
    }

    private void setActiveView(View v) {
        ViewGroup group = (ViewGroup)findViewById(R.id.containerMenuDrawer);

        // Clearing every direct child of containerMenuDrawer leaves only one entry highlighted;
        // views nested deeper are not reset.
        for (int i = 0; i < group.getChildCount(); i++) {
            // reset selected
            group.getChildAt(i).setSelected(false);
        }

        v.setSelected(true);
    }

    /**
     * The login button starts AuthActivity with ARG_RETURN_TO_CALLER and the given request code,
     * so the result comes back to onActivityResult. Cancel only closes the dialog. requestCode is
     * final so the listener can read it.
     */
    private void showNeedToLoginDialog(final int requestCode, int dialogMsgId) {
        new AlertDialog.Builder(this)
        .setTitle(R.string.error_title_unknown)
        .setMessage(dialogMsgId)
        .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(MenuDrawerActivity.this, AuthActivity.class);
                i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                MenuDrawerActivity.this.startActivityForResult(i, requestCode);
            }
        }).setNeutralButton(R.string.btnCancel, null).show();
    }

    public boolean isActiveView(View v) {
        // This reads back the selected state set by setActiveView.
        return v.isSelected();
    }

    /**
     * Starts the home activity if the application starts with the auth activity
     * and home has not been started yet, then finishes this screen unless it is
     * the home screen.
     */
    protected void launchHome() {

        // Home is started only once, by an auth screen, in an app that starts with auth; the flag
        // stops a second start. Example: the auth screen at startup starts HomeActivity and then
        // finishes, while on the home screen neither step runs.
        if (!getUserController().isHomeActivityStarted() && isAuthActivity() && TenantBuildRules.getInstance().isApplicationStartsWithAuthActivity()) {
            getUserController().setHomeActivityStarted(true);
            Class<?> activityToStart = HomeActivity.class;
            Intent i = new Intent(this, activityToStart);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        if (!isHomeActivity()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    protected void setActionBarDrawerIndicatorEnabled(boolean value) {
        if (mActionBarDrawerToggle != null) {
            // This has no effect when the layout has no drawer, because the toggle is then null.
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(value);
        }
    }

    protected boolean isActionBarDrawerIndicatorEnabled() {
        // It reports false when no toggle exists.
        return mActionBarDrawerToggle != null ? mActionBarDrawerToggle.isDrawerIndicatorEnabled() : false;
    }

    protected ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    protected void openMenuDrawer() {
        // Unlike most helpers, these three don't check mMenuDrawer, so subclasses may call them
        // only on layouts with root_drawer.
        mMenuDrawer.openDrawer(Gravity.START);
    }

    protected void closeMenuDrawer() {
        mMenuDrawer.closeDrawer(Gravity.START);
    }

    protected boolean isMenuDrawerVisible() {
        return mMenuDrawer.isDrawerVisible(Gravity.START);
    }

    /**
     * Called when the menu drawer toggle is clicked
     */
    protected void onMenuDrawerToggleClick(MenuItem item) {

    }

    /**
     * Called when the menu drawer changes current state
     */
    protected void onMenuDrawerStateChanged(int newState) {

    }

    /**
     * Called when the menu drawer is opened
     */
    protected void onMenuDrawerOpened() {

    }

    /**
     * Called when the menu drawer is closed
     */
    protected void onMenuDrawerClosed() {

    }

    /**
     * Enabling only shows the drawer icon. Disabling also shows the theme's up indicator and sets
     * the toolbar again as the support action bar.
     */
    protected void setMenuDrawerEnabled(boolean enabled) {
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }

        if (!enabled) {
            // show the theme's up indicator instead of the drawer icon
            if (mActionBarDrawerToggle != null) {
                mActionBarDrawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
            }
            setSupportActionBar(mToolbar);
        }
    }

    protected void showMenuDrawerIndicator() {
        // Example: pushing one fragment gives a count of 1, so the up indicator shows; popping it
        // gives 0, and the drawer icon returns.
        if (isTopLevel()) {
            setMenuDrawerEnabled(true);
        } else {
            setMenuDrawerEnabled(false);
        }
    }

    /**
     * Checks if no fragment is on the back stack.
     * 
     * @return true if the back stack is empty
     */
    protected boolean isTopLevel() {
        // An empty back stack means this screen is showing its base content, with no pushed
        // fragment.
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount() == 0;
    }

    
    /**
     * Does nothing.
     * @param visibility ignored
     */
    @Deprecated
    public void setToolbarProgressBarVisibility(boolean visibility) {
    }
    
    // -----------------------------
    // Fragment helpers
    // -----------------------------

    private class FragmentIndicatorPotentialChangedListener implements FragmentManager.OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {
            // Each push or pop recomputes the icon, keeping it in step with isTopLevel.
            showMenuDrawerIndicator();
        }

    }
    
    /**
     * Returns the intent unchanged; no flags are added.
     * @param intent the starting activity intent
     * @return the same intent
     */
    private Intent wrapActivityIntentWithFlags(Intent intent) {
        return intent;
    }
    
    /**
     * Start the intent with delay, finishing this screen first unless it is the home screen.
     * @param intent the starting activity intent
     */
    private void startActivityWithDelay(final Intent intent) {
        // The Handler is bound to the thread calling this, which is the UI thread for click
        // handlers, so run also executes there. The 300 ms pass while onClick's closeDrawers
        // closes the drawer.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Home is never finished, so it stays under the new screen; other screens finish
                // before the target starts.
                if (!isHomeActivity()) {
                    finish();
                    overridePendingTransition(0, 0);
                }
                startActivity(intent);                
            }
        }, 300);
    }

    // -----------------------------
    // Helper methods for specific use cases
    // -----------------------------

    protected boolean isHomeActivity() {        
        // Subclasses return true to mark themselves as home. This keeps them alive in
        // startActivityWithDelay and launchHome.
        return false;
    }

    protected boolean isAuthActivity() {
        // Subclasses return true to mark themselves as the auth screen, which launchHome requires
        // before it starts HomeActivity.
        return false;
    }

    public Toolbar getToolbar() {
        // The toolbar is null when the layout has no toolbar view.
        return mToolbar;
    }
}
