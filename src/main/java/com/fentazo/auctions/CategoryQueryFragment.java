/*
 * Loads the category list when first resumed and shows it either as a plain list whose clicks are
 * reported to the host, or as a checkable list when created with a selection. mCategories keeps
 * the loaded result so that a rebuilt view is refilled in onViewCreated without a new request.
 * mSelectedCategories holds the checked entries; it is restored from saved state and rebuilt from
 * the list's checked positions on every click. A load error makes the empty view a retry button,
 * and the host's Callbacks hear about clicks, empty results and errors.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.CategoriesResponse;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

import java.util.ArrayList;

/**
 * List of the lot categories. In single-choice mode (browse) a click opens the category; in multi-choice mode
 * (search filters) clicks toggle the category and the host reads {@link #getSelectedCategories()}.
 */
public class CategoryQueryFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = CategoryQueryFragment.class.getSimpleName();

    /**
     * When true, rows get check marks and clicks update the selection.
     */
    public static final String ARG_MULTI_CHOICE = TAG + ".multiChoice";
    /**
     * Key for the starting selection in the arguments and also for the saved selection in instance
     * state.
     */
    public static final String ARG_SELECTED_CATEGORIES = TAG + ".selectedCategories";

    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    public interface Callbacks {
        public void onCategoryClick(int position, CategorySummaryEntry item, SparseBooleanArray selectedItems);
        public void onCategoryListEmpty();
        public void onCategoryQueryError(VolleyError error);
    }

    /**
     * Empty arguments give a plain list without check marks.
     */
    public static CategoryQueryFragment createInstance() {
        CategoryQueryFragment fragment = new CategoryQueryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Multi-choice mode; once the list loads, each category for which contains finds an equal
     * entry in this list is checked.
     */
    public static CategoryQueryFragment createInstance(ArrayList<CategorySummaryEntry> selectedCategories) {
        CategoryQueryFragment fragment = new CategoryQueryFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_MULTI_CHOICE, true);
        arguments.putParcelableArrayList(ARG_SELECTED_CATEGORIES, selectedCategories);
        fragment.setArguments(arguments);
        return fragment;
    }

    private Callbacks mCallbacks;
    private boolean mIsMultiChoice;
    /**
     * Checked categories; never null after onCreate, and rebuilt on each multi-choice click.
     */
    private ArrayList<CategorySummaryEntry> mSelectedCategories;
    /**
     * Loaded categories; null until the first successful response, which is what onResume checks
     * before loading.
     */
    private ArrayList<CategorySummaryEntry> mCategories;
    private Request<?> mRequestInFlight;

    private ListView mListView;
    private CategoryAdapter mAdapter;
    private EmptyViewLayout mEmptyView;
    private ProgressBar mProgressBar;

    @Override
    protected String getAnalyticsScreenName() {
        return "Categories";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mIsMultiChoice = arguments.getBoolean(ARG_MULTI_CHOICE, false);
            mSelectedCategories = arguments.getParcelableArrayList(ARG_SELECTED_CATEGORIES);
        }
        // A saved selection overrides the one from the arguments, so checks made before recreation
        // survive.
        if (savedInstanceState != null) {
            mSelectedCategories = savedInstanceState.getParcelableArrayList(ARG_SELECTED_CATEGORIES);
        }
        if (mSelectedCategories == null) {
            mSelectedCategories = new ArrayList<CategorySummaryEntry>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category_list, container, false);
        mListView = (ListView) root.findViewById(R.id.list);
        mEmptyView = (EmptyViewLayout) root.findViewById(R.id.emptyViewLayout);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The mode must be set before the adapter, and the checks applied in showCategories,
        // depend on it.
        mListView.setChoiceMode(mIsMultiChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        mListView.setOnItemClickListener(this);

        // The row layout follows the mode: simple_list_item_multiple_choice draws a check mark,
        // simple_list_item_1 plain text.
        mAdapter = new CategoryAdapter(getActivity(), mIsMultiChoice
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);

        // After a view rebuild, categories loaded earlier are shown without a new request.
        if (mCategories != null) {
            showCategories();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement this fragment's callbacks");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is loaded yet and no request is pending.
        if (mCategories == null && mRequestInFlight == null) {
            loadCategories();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(ARG_SELECTED_CATEGORIES, mSelectedCategories);
    }

    @Override
    public void onDestroyView() {
        // Cancelled along with the view; mCategories stays null, so the next onResume loads again.
        if (mRequestInFlight != null) {
            mRequestInFlight.cancel();
            mRequestInFlight = null;
        }
        super.onDestroyView();
    }

    /**
     * Returns the fragment's own list rather than a copy.
     */
    public ArrayList<CategorySummaryEntry> getSelectedCategories() {
        return mSelectedCategories;
    }

    private void loadCategories() {
        // Progress is shown and the empty view hidden while loading.
        mProgressBar.setVisibility(View.VISIBLE);
        EmptyViewLayout.Helper.hide(mEmptyView);

        AuctionsApi auctionsApi = new AuctionsApi(getRequestQueue());
        mRequestInFlight = auctionsApi.getCategories(AuctionsApiURLs.getCategoriesURL(),
                new Response.Listener<CategoriesResponse>() {
                    @Override
                    public void onResponse(CategoriesResponse response) {
                        mRequestInFlight = null;
                        // A null response or page gives an empty list, which counts as loaded and
                        // empty.
                        mCategories = new ArrayList<CategorySummaryEntry>();
                        if (response != null && response.result_page != null) {
                            mCategories.addAll(response.result_page);
                        }
                        // Widgets are touched only while the view exists; otherwise the data waits
                        // for onViewCreated.
                        if (getView() != null) {
                            showCategories();
                        }
                        if (mCategories.isEmpty() && mCallbacks != null) {
                            mCallbacks.onCategoryListEmpty();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequestInFlight = null;
                        LogUtil.LOGE(TAG, error, "Error loading categories");
                        if (getView() != null) {
                            mProgressBar.setVisibility(View.GONE);
                            // The empty view becomes a retry button only after an error;
                            // showCategories removes the listener for an empty result.
                            mEmptyView.setOnClickListener(CategoryQueryFragment.this);
                            if (error instanceof NoConnectionError) {
                                EmptyViewLayout.Helper.displayConnectivityError(mEmptyView);
                            } else {
                                EmptyViewLayout.Helper.displayUnknownError(mEmptyView);
                            }
                        }
                        if (mCallbacks != null) {
                            // The host hears of the error even when there is no view.
                            mCallbacks.onCategoryQueryError(error);
                        }
                    }
                });
    }

    private void showCategories() {
        mProgressBar.setVisibility(View.GONE);
        mAdapter.clear();
        // Replaces the adapter's contents with the loaded categories in their order.
        mAdapter.addAll(mCategories);
        mAdapter.notifyDataSetChanged();

        if (mCategories.isEmpty()) {
            mEmptyView.setOnClickListener(null);
            EmptyViewLayout.Helper.displayNoCategories(mEmptyView);
        } else {
            EmptyViewLayout.Helper.hide(mEmptyView);
        }

        if (mIsMultiChoice) {
            // Checks rows by position, which works because the adapter holds mCategories in the
            // same order.
            for (int i = 0; i < mCategories.size(); i++) {
                mListView.setItemChecked(i, mSelectedCategories.contains(mCategories.get(i)));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategorySummaryEntry item = mAdapter.getItem(position);
        SparseBooleanArray checkedItems = null;

        if (mIsMultiChoice) {
            // The ListView toggles the clicked row before calling this listener, so the checked
            // positions include this click; with rows 0 and 2 checked, the selection becomes
            // entries 0 and 2.
            checkedItems = mListView.getCheckedItemPositions();
            mSelectedCategories.clear();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (checkedItems.get(i)) {
                    mSelectedCategories.add(mAdapter.getItem(i));
                }
            }
        }

        if (mCallbacks != null) {
            // checkedItems is null outside multi-choice mode.
            mCallbacks.onCategoryClick(position, item, checkedItems);
        }
    }

    @Override
    public void onClick(View view) {
        // The empty view is only clickable after a load error.
        if (view.getId() == R.id.emptyViewLayout) {
            loadCategories();
        }
    }

    /**
     * ArrayAdapter that writes each category's name into text1 instead of the entry's toString().
     */
    private static class CategoryAdapter extends ArrayAdapter<CategorySummaryEntry> {

        CategoryAdapter(Context context, int resource) {
            super(context, resource, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
            return view;
        }
    }
}
