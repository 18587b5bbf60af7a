/*
 * Keeps one SearchFilterParameters object for the whole screen and moves it between two fragments
 * in the same container: the filters form and a category chooser pushed on the back stack. The
 * chooser reports each click, and the current selection is copied into the parameters. Back from
 * the chooser pops it and hands the parameters to the form. Back or up from the form reads the
 * form's parameters and returns them with RESULT_OK, and the parameters are also saved across
 * recreation.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseBooleanArray;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.fentazo.auctions.CategoryQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.SearchFiltersFragment;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.SearchFilterParameters;

import java.util.ArrayList;

/**
 * Edits the lot search filters of a catalog. Started for result with {@link #ARG_FILTER_PARAMS}; leaving the
 * screen (back or up) returns the edited parameters under the same key.
 */
public class SearchFiltersActivity extends ToolbarActivity
        implements SearchFiltersFragment.Callbacks, CategoryQueryFragment.Callbacks {

    public static final String TAG = SearchFiltersActivity.class.getSimpleName();

    public static final String ARG_FILTER_PARAMS = TAG + ".filterParams";

    private SearchFilterParameters mFilterParams;

    @Override
    protected int getContentView() {
        return R.layout.activity_search_filters;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Saved state wins over the intent, so edits survive recreation. With neither, empty
        // defaults are used.
        if (savedInstanceState != null) {
            mFilterParams = savedInstanceState.getParcelable(ARG_FILTER_PARAMS);
        } else {
            mFilterParams = getIntent().getParcelableExtra(ARG_FILTER_PARAMS);
        }
        if (mFilterParams == null) {
            mFilterParams = new SearchFilterParameters();
        }

        FragmentManager fm = getSupportFragmentManager();
        // Adds the form only when the container is empty, so a restored fragment is not covered by
        // a second one.
        if (fm.findFragmentById(R.id.fragment) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, SearchFiltersFragment.createInstance(mFilterParams));
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SearchFiltersFragment fragment = getSearchFiltersFragment();
        // The form is the source of truth while it is shown. When the chooser is on top, no form
        // is found and the parameters last copied from the chooser are saved.
        if (fragment != null && fragment.getParameters() != null) {
            mFilterParams = fragment.getParameters();
        }
        outState.putParcelable(ARG_FILTER_PARAMS, mFilterParams);
    }

    private SearchFiltersFragment getSearchFiltersFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        return fragment instanceof SearchFiltersFragment ? (SearchFiltersFragment) fragment : null;
    }

    @Override
    public void onChooseCategoryClick(SearchFilterParameters params) {
        mFilterParams = params;

        // Passes a copy, so the chooser's list is separate from the parameters; null categories
        // become an empty selection.
        ArrayList<CategorySummaryEntry> selected = params.getCategories() == null
                ? new ArrayList<CategorySummaryEntry>()
                : new ArrayList<CategorySummaryEntry>(params.getCategories());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, CategoryQueryFragment.createInstance(selected));
        // Putting the chooser on the back stack lets onBackPressed tell that it is showing.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onCategoryClick(int position, CategorySummaryEntry item, SparseBooleanArray selectedItems) {
        CategoryQueryFragment fragment = (CategoryQueryFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        if (fragment != null) {
            // Replaces the categories with a fresh copy of the whole selection on each click, so
            // the parameters always match the chooser.
            mFilterParams.setCategories(new ArrayList<CategorySummaryEntry>(fragment.getSelectedCategories()));
        }
    }

    /**
     * An empty or failed category list changes nothing, and the chooser stays as it is.
     */
    @Override
    public void onCategoryListEmpty() {
    }

    @Override
    public void onCategoryQueryError(VolleyError error) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // back from the category chooser to the filters, which show the new categories
            fm.popBackStackImmediate();
            SearchFiltersFragment fragment = getSearchFiltersFragment();
            if (fragment != null) {
                fragment.setParameters(mFilterParams);
            }
            setTitle(R.string.activity_title_search_filters);
        } else {
            SearchFiltersFragment fragment = getSearchFiltersFragment();
            if (fragment != null && fragment.getParameters() != null) {
                mFilterParams = fragment.getParameters();
            }
            Intent data = new Intent();
            data.putExtra(ARG_FILTER_PARAMS, mFilterParams);
            // Returns RESULT_OK even when nothing changed; the caller receives the parameters as
            // they stand.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
