/*
 * Lets the user choose how search results are displayed (list or grid), how they are sorted, and
 * which categories are filtered, writing each choice into the shared mFilterParams object.
 * onAttach binds the host activity as the required Callbacks and an optional lifecycle listener.
 * onCreate then loads the parameters from the fragment arguments, and onCreateView builds the
 * controls from them. After that, clicks and spinner selections update mFilterParams in place, and
 * choosing categories is handed to the activity. Because onCreateView reads mFilterParams straight
 * away, the arguments must carry ARG_PARAMS.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.FragmentLifecycleListener;
import com.fentazo.auctions.util.SearchFilterParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation for SearchFiltersFragment.
 */
public class SearchFiltersFragmentDefaultImpl extends SearchFiltersFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Kept as fields so selectViewMode can compare the clicked view by identity and toggle the
     * selected state of both buttons together.
     */
    private Button mViewModeList;
    private Button mViewModeGrid;
    /**
     * Optional; set only when the host activity implements the interface, so pause and resume
     * notifications are skipped otherwise.
     */
    private FragmentLifecycleListener mFragmentLifecycleListener;

    @Override
    protected String getAnalyticsScreenName() {
        return "SearchFilters";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The parcelable becomes the object that every handler in this fragment mutates, so
            // changes made here are visible through the same reference that is later passed to the
            // category callback.
            mFilterParams = (SearchFilterParameters) args.getParcelable(ARG_PARAMS);
        }
    }

    /**
     * Inflates the layout, wires listeners, builds the sort options for the current configuration,
     * and then syncs every control with mFilterParams.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_filters, container, false);
        assert root != null;

        // Set view mode buttons listeners
        mViewModeList = (Button) root.findViewById(R.id.btnViewModeList);
        // The view mode buttons are null-checked, so layouts that leave them out still inflate
        // without failing here.
        if (mViewModeList != null) mViewModeList.setOnClickListener(this);

        mViewModeGrid = (Button) root.findViewById(R.id.btnViewModeGrid);
        if (mViewModeGrid != null) mViewModeGrid.setOnClickListener(this);

        // Set filter spinner
        Spinner sortBySpinner = (Spinner) root.findViewById(R.id.spinnerSortBy);
        sortBySpinner.setOnItemSelectedListener(this);

        // Populate spinner
        List<String> filterList = new ArrayList<String>();
        // The option list changes with build rules and auction type; for example, with artists
        // disabled on a non-timed auction it is lot number, low estimate, high estimate, so the
        // entries cannot be identified by fixed positions.
        filterList.add(getString(R.string.searchfilters_sortby_lotnum));
        if (DefaultBuildRules.getInstance().isArtistsEnabled()) {
            filterList.add(getString(R.string.searchfilters_sortby_artist));
        }
        filterList.add(getString(R.string.searchfilters_sortby_lowestimate));
        filterList.add(getString(R.string.searchfilters_sortby_highestimate));
        if (mFilterParams.isTimedAuction()) {
            filterList.add(getString(R.string.searchfilters_sortby_timeleft));
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, filterList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortBySpinner.setAdapter(spinnerAdapter);
        // Must run after the list is complete, because getSelectedFilterPosition looks up the
        // display strings inside this exact list.
        sortBySpinner.setSelection(getSelectedFilterPosition(filterList));

        displayCategoryFilterAccordingRules(root);

        // Passing root directly, because the fragment's own view is not attached until this method
        // returns.
        updateUI(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onCreate because the host activity is guaranteed to be available
        // at this point.
        getActivity().setTitle(R.string.activity_title_search_filters);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (activity instanceof Callbacks) {
            // Any host activity that does not implement Callbacks fails immediately at attach
            // time, rather than on the first category click.
            mCallback = (Callbacks) activity;
        } else {
            throw new IllegalStateException("Owner activity must implement SearchFiltersFragment.Callbacks");
        }

        if (activity instanceof FragmentLifecycleListener) {
            mFragmentLifecycleListener = (FragmentLifecycleListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both references are cleared so the fragment keeps no hold on an activity it has left;
        // handlers therefore null-check mCallback.
        mCallback = null;
        mFragmentLifecycleListener = null;
    }

    @Override
    public void onPause() {
         super.onPause();

        // Notifies the host of this fragment's pause so it can react to which fragment is
        // currently active.
        if (mFragmentLifecycleListener != null) {
            mFragmentLifecycleListener.onPauseFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFragmentLifecycleListener != null) {
            mFragmentLifecycleListener.onResumeFragment(this);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
        case R.id.btnViewModeList:
        case R.id.btnViewModeGrid:
            selectViewMode(v);
            break;

        // This listener is registered in displayCategoryFilterAccordingRules even when the section
        // is hidden; the current parameters go to the activity, which handles category selection.
        case R.id.containerCategories:
            if (mCallback != null) mCallback.onChooseCategoryClick(mFilterParams);
            break;
        default:
            // Do nothing
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Maps the chosen label back to a sort constant by comparing strings, not by position. In
        // the three-item example, position 1 is "low estimate" and resolves to
        // SORT_BY_ESTIMATE_LOW. A label that matches nothing leaves the sort value unchanged.
        String selectedFilter = (String) parent.getAdapter().getItem(position);

        if (selectedFilter.equals(getString(R.string.searchfilters_sortby_lotnum))) {
            mFilterParams.setSortBy(SearchFilterParameters.SORT_BY_LOT_NUM);
        }
        else if (selectedFilter.equals(getString(R.string.searchfilters_sortby_artist))) {
            mFilterParams.setSortBy(SearchFilterParameters.SORT_BY_ARTIST);
        }
        else if (selectedFilter.equals(getString(R.string.searchfilters_sortby_lowestimate))) {
            mFilterParams.setSortBy(SearchFilterParameters.SORT_BY_ESTIMATE_LOW);
        }
        else if (selectedFilter.equals(getString(R.string.searchfilters_sortby_highestimate))) {
            mFilterParams.setSortBy(SearchFilterParameters.SORT_BY_ESTIMATE_HIGH);
        }
        else if (selectedFilter.equals(getString(R.string.searchfilters_sortby_timeleft))) {
            mFilterParams.setSortBy(SearchFilterParameters.SORT_BY_TIME_LEFT);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Set the correct family of values for "View Mode" filter
     */
    protected void selectViewMode(View v) {

        // The buttons are compared by reference to the stored fields, so a view found again from
        // the same layout (as updateUI does) still matches.
        if (v == mViewModeList) {
            mViewModeList.setSelected(true);
            mViewModeGrid.setSelected(false);
            // Mode values: 0 selects list and 1 selects grid.
            mFilterParams.setViewMode(0);
        }
        else if (v == mViewModeGrid) {
            mViewModeGrid.setSelected(true);
            mViewModeList.setSelected(false);
            mFilterParams.setViewMode(1);
        }
    }

    /**
     * Show/hide category filter according active feature configuration
     * @param v the inflated root view
     */
    protected void displayCategoryFilterAccordingRules(View v) {

        // Show/hide Category section according rules
        boolean isCategoryFilterEnabled = DefaultBuildRules.getInstance().isCategoryFilterEnabled();

        // GONE rather than INVISIBLE, so the hidden category rows take up no layout space.
        int visibility = View.GONE;
        if (isCategoryFilterEnabled) {
            visibility = View.VISIBLE;
        }

        // Category header
        View categoryHeader = v.findViewById(R.id.headerCategories);
        categoryHeader.setVisibility(visibility);

        View categoryContainer = v.findViewById(R.id.containerCategories);
        categoryContainer.setVisibility(visibility);
        categoryContainer.setOnClickListener(this);
    }

    /**
     * Refresh UI elements with values from mFilterParams
     * @param root the inflated root view
     */
    @Override
    protected void updateUI(View root) {

        if (root == null) {
            return;
        }

        // On tablets the view mode buttons are not synced from mFilterParams; only the category
        // label is refreshed.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // Check the correct view mode button
            if (mFilterParams.isViewModeList()) {
                View v = root.findViewById(R.id.btnViewModeList);
                selectViewMode(v);
            }
            else {
                View v = root.findViewById(R.id.btnViewModeGrid);
                selectViewMode(v);
            }
        }

        // Fill Category label with existing categories, or default text if there are not any
        TextView tv = (TextView) root.findViewById(R.id.lblCategories);
        List<CategorySummaryEntry> categoriesSelected = mFilterParams.getCategories();
        // Both null and an empty list fall back to the placeholder text.
        if (categoriesSelected != null && categoriesSelected.size() != 0) {

            StringBuilder categories = new StringBuilder();
            for (CategorySummaryEntry category : categoriesSelected) {
                categories.append(category.getName());
                categories.append(",");
            }
            // Removes the trailing separator; for example, names Paintings and Prints first build
            // "Paintings,Prints," and end as "Paintings,Prints". The list is non-empty here, so at
            // least one comma is always present.
            categories.deleteCharAt(categories.length() - 1);
            tv.setText(categories.toString());
        }
        else {
            tv.setText(R.string.searchfilters_categories_empty);
        }
    }

    /**
     * Utility method to look for the string that matches the
     * mFilterParams.getSortBy() int value.
     * @param filtersList list of all possible filter string values
     * @return the position of the string in the filtersList to be selected at the spinner
     */
    protected int getSelectedFilterPosition(final List<String> filtersList) {
        // Defaults to the first entry when the sort value matches none of the known constants.
        int position = 0;

        final int sortBy = mFilterParams.getSortBy();

        if (sortBy == SearchFilterParameters.SORT_BY_LOT_NUM) {
            position = filtersList.indexOf(getString(R.string.searchfilters_sortby_lotnum));
        }
        else if (sortBy == SearchFilterParameters.SORT_BY_ARTIST) {
            position = filtersList.indexOf(getString(R.string.searchfilters_sortby_artist));
        }
        else if (sortBy == SearchFilterParameters.SORT_BY_ESTIMATE_LOW) {
            position = filtersList.indexOf(getString(R.string.searchfilters_sortby_lowestimate));
        }
        else if (sortBy == SearchFilterParameters.SORT_BY_ESTIMATE_HIGH) {
            position = filtersList.indexOf(getString(R.string.searchfilters_sortby_highestimate));
        }
        else if (sortBy == SearchFilterParameters.SORT_BY_TIME_LEFT) {
            position = filtersList.indexOf(getString(R.string.searchfilters_sortby_timeleft));
        }
        else if (sortBy == SearchFilterParameters.SORT_BY_VINTAGE_ASC) {
            position = filtersList.indexOf(getString(R.string.searchfilters_sortby_vintage_asc));
        }
        else if (sortBy == SearchFilterParameters.SORT_BY_VINTAGE_DESC) {
            position = filtersList.indexOf(getString(R.string.searchfilters_sortby_vintage_desc));
        }

        // indexOf returns -1 for labels missing from this list, for example artist when artists
        // are disabled or time left for a non-timed auction, and -1 is not a valid spinner
        // position.
        if (position < 0){
            // The string for this sort option is not in the spinner list
            position = 0;
        }

        return position;
    }

}
