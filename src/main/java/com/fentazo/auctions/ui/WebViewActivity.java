/*
 * Hosts a WebViewFragment inside the menu-drawer activity and picks what it loads from intent
 * extras. The page extra is either a full http URL or a named page; a named page becomes a
 * pages-server URL or a local departments file name. Either way an Android suffix and possibly a
 * language parameter are added. The same extras decide which drawer entry is highlighted and
 * whether the drawer may be used at all. After each page load the fragment calls back here, and
 * the drawer is unlocked only while the user is on the first top-level page; deeper in the web
 * history, the home button and back key step back through the fragment.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.fentazo.auctions.R;
import com.fentazo.auctions.WebViewFragment;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.Utils;

import java.util.Locale;

public class WebViewActivity extends MenuDrawerActivity implements WebViewFragment.Listener {

	public static final String TAG = WebViewActivity.class.getSimpleName();

	/**
	 * Intent extra keys are prefixed with the class's simple name, so they read e.g.
	 * "WebViewActivity.pageOrUrl".
	 */
	public static final String ARG_MENU_DRAWER_ENABLED = TAG
			+ ".menuDrawerEnabled";
	public static final String ARG_PAGE = TAG + ".pageOrUrl";
	public static final String ARG_TOP_LEVEL = TAG + ".topLevel";
	public static final String ARG_MENU_DRAWER_OPTION = TAG
			+ ".menuDrawerOption";

	public static final String PAGE_DEPARTMENTS = "departments";
	public static final String PAGE_DEPARTMENTS_SUFFIX = ".html";
	public static final String PAGE_ABOUT_US = "about-us";
	public static final String PAGE_TERMS_AND_CONDITIONS = "terms-and-conditions-root";
	public static final String PAGE_HOW_BIDDING_WORKS = "how-bidding-works";

	private static final String UAT_PAGES_SERVER = "http://uat-app-pages.pages-host.example";
	private static final String PROD_PAGES_SERVER = "http://app-pages.pages-host.example";

	private MenuItem mHomeMenuItem;
	/**
	 * Both flags are read from extras in onCreate and checked again after every page load to
	 * decide the drawer state.
	 */
	private boolean isTopLevel = true;
	private boolean isForcedBackButton = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean consume;
		switch (id) {
		// With the drawer indicator showing, home goes to the base class's drawer handling;
		// otherwise it acts as back, which first lets the web view go back. The event is consumed
		// either way.
		case android.R.id.home:
			if (isActionBarDrawerIndicatorEnabled()) {
				super.onOptionsItemSelected(item);
			} else {
				onBackPressed();
			}

			consume = true;
			break;

		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}
		return consume;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_webview;
	}

	@Override
	protected MenuDrawerOption getSelectedMenuDrawerOption() {
		MenuDrawerOption menuDrawerOption = MenuDrawerOption.ABOUT_US;

		// An explicit option extra is an ordinal into MenuDrawerOption; otherwise the page name is
		// mapped, and unknown names or full URLs fall back to ABOUT_US.
		if (getIntent().hasExtra(ARG_MENU_DRAWER_OPTION)) {
			menuDrawerOption = MenuDrawerOption.values()[getIntent().getIntExtra(
					ARG_MENU_DRAWER_OPTION, 0)];
		} else {

			String page = getIntent().getStringExtra(ARG_PAGE);
			if (PAGE_ABOUT_US.equals(page)) {
				menuDrawerOption = MenuDrawerOption.ABOUT_US;
			} else if (PAGE_DEPARTMENTS.equals(page)) {
				menuDrawerOption = MenuDrawerOption.DEPARTMENTS;
			} else if (PAGE_TERMS_AND_CONDITIONS.equals(page)) {
				menuDrawerOption = MenuDrawerOption.TERMS;
			} else if (PAGE_HOW_BIDDING_WORKS.equals(page)) {
				menuDrawerOption = MenuDrawerOption.HELP;
			}
		}

		return menuDrawerOption;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is added, so this comes before
		// super.onCreate.
		if (Utils.isICS()) {
			requestWindowFeature(Window.FEATURE_PROGRESS);
		}

		super.onCreate(savedInstanceState);

		setTitle(R.string.app_name);

		boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		String serverUrl = PROD_PAGES_SERVER;

		String url = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing ARG_MENU_DRAWER_ENABLED counts as enabled, so isForcedBackButton is false
			// by default.
			isTopLevel = extras.getBoolean(ARG_TOP_LEVEL, true);

			// Forcing back button simply locks the drawer
			isForcedBackButton = !extras.getBoolean(ARG_MENU_DRAWER_ENABLED,
					true);

			String page = extras.getString(ARG_PAGE);
			// Full URLs pass through here but still get the Android suffix and language parameter
			// below; an unknown page name leaves url null, and then nothing is loaded.
			if (page != null && page.startsWith("http")) {
				url = page;
			} else if (PAGE_ABOUT_US.equals(page)) {
				url = serverUrl + getString(R.string.app_about_us);
				setTitle(R.string.menudrawer_about);
			} else if (PAGE_DEPARTMENTS.equals(page)) {
				// The departments page is a relative file name, not a server URL: on a tablet it
				// becomes "departments-tablets.html", otherwise "departments.html", before the
				// suffix is appended.
				url = page;
				if (isTablet) {
					url += "-tablets";
				}
				url += PAGE_DEPARTMENTS_SUFFIX;
				setTitle(R.string.menudrawer_departments);
			} else if (PAGE_TERMS_AND_CONDITIONS.equals(page)) {
				url = serverUrl + getString(R.string.app_terms);
				setTitle(R.string.terms_and_conditions);
			} else if (PAGE_HOW_BIDDING_WORKS.equals(page)) {
				url = serverUrl + getString(R.string.app_how_bidding_works);
				setTitle(R.string.how_bidding_works);
			}
			if (url != null) {
				url += getString(R.string.app_url_android_suffix);

				// Unless the default locale is Locale.ENGLISH, its language code is appended, e.g.
				// "&lang=fr" for a French default.
				if (Locale.getDefault() != Locale.ENGLISH) {
					String langCode = Locale.getDefault().getLanguage();
					url += "&lang=" + langCode;
				}
			}
		}

		if (url != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
			// After a configuration change the fragment manager restores the earlier fragment, so
			// a new one is added only when the container is still empty.
			if (fragment == null) {
				fragment = WebViewFragment.createInstance(url);
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.add(R.id.fragment, fragment);
				fragmentTransaction.commit();
			}
		}

		if (isForcedBackButton) {
			setMenuDrawerEnabled(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mHomeMenuItem = menu.findItem(android.R.id.home);
		return true;
	}

	@Override
	public void onWebViewPageStarted(String url) {
	}

	@Override
	public void onWebViewPageFinished(String url) {
		setActionBarDrawerIndicatorEnabled(false);

		FragmentManager fragmentManager = getSupportFragmentManager();
		WebViewFragment fragment = (WebViewFragment) fragmentManager
				.findFragmentById(R.id.fragment);
		getSupportActionBar();
		// The drawer is unlocked only on a top-level, non-forced screen whose web view has no
		// history to go back to; once the user follows a link, the drawer locks so home works as
		// back.
		if (isTopLevel && !isForcedBackButton
				&& fragment != null && !fragment.canGoBack()
				&& getSelectedMenuDrawerOption() != null) {
			setMenuDrawerEnabled(true);
		} else {
			setMenuDrawerEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		WebViewFragment fragment = (WebViewFragment) fragmentManager
				.findFragmentById(R.id.fragment);
		// If the fragment consumes the press (handleBackButton returns true), the activity stays;
		// with no fragment, or when the press is not handled, the normal back behavior runs.
		if (fragment == null || !fragment.handleBackButton()) {
			super.onBackPressed();
		}
	}
}
