/*
 * Lists each distinct two-letter country code from the device's available locales, sorted by
 * display name, with fast-scroll letter sections, and hands the tapped country's name and code to
 * the host activity. onActivityCreated builds mCountries and then a string array in the same
 * order, so one list position indexes both. CountriesAdapter reads mCountries directly to build
 * its section index. The activity must implement Callbacks, since onAttach casts it without
 * checking.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class CountryFragment extends ListFragment {

    private static final String TAG = CountryFragment.class.getSimpleName();

    private Callbacks mCallback;
    private ArrayList<Country> mCountries;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.getInstance().trackView(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement Callbacks.
        mCallback = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallback = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilt each time the activity is created, and read later by the click handler and the
        // adapter's section index.
        mCountries = new ArrayList<Country>();

        Locale[] locale = Locale.getAvailableLocales();

        for (Locale loc : locale) {

            final String countryCode = loc.getCountry();
            final String countryName = loc.getDisplayCountry();

            LogUtil.LOGD(TAG, "country : %s (%s)", countryName, countryCode);

            Country country = new Country(countryCode, countryName);

            // Locales without a country give an empty code, and codes that are not two characters
            // long are dropped. Duplicates are matched by code only, so of two locales that share
            // "US", only the first one seen is kept.
            if (countryCode.length() == 2 && !mCountries.contains(country)) {
                mCountries.add(country);
            }

        }

        // String.compareTo orders by UTF-16 values, not by locale collation, so accented or
        // lower-case first letters sort after the plain capitals.
        Collections.sort(mCountries, new Comparator<Country>() {

            @Override
            public int compare(Country lhs, Country rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });

        final String[] countries = new String[mCountries.size()];

        for (int i = 0; i < countries.length; i++) {
            countries[i] = mCountries.get(i).name;
        }

        final CountriesAdapter adapter = new CountriesAdapter(getActivity(), android.R.layout.simple_list_item_1, countries);
        setListAdapter(adapter);

        setListShown(true);

        getListView().setFastScrollEnabled(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Valid because the adapter's array was filled from mCountries in the same order.
        Country country = mCountries.get(position);

        if (mCallback != null) {
            mCallback.onCountrySelected(country.name, country.code);
        }
    }

    public static interface Callbacks {
        /**
         * The second argument receives the two-letter country code, not a full locale.
         */
        public void onCountrySelected(String name, String locale);
    }

    /**
     * Equality and hash use only the code, which is what the contains check during list building
     * relies on.
     */
    static class Country {
        public String code;
        public String name;

        Country(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {
            return String.format("%s (%s)", name, code);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Country country = (Country) o;

            return code.equals(country.code);
        }

        @Override
        public int hashCode() {
            return code.hashCode();
        }
    }

    class CountriesAdapter extends ArrayAdapter<String> implements SectionIndexer {

        /**
         * Maps each upper-cased first letter to the first list position whose name starts with it,
         * in sorted order. getSections builds it on first call, and the other two methods iterate
         * it, so they depend on getSections having run.
         */
        LinkedHashMap<String, Integer> mAlphabetIndex;

        CountriesAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public Object[] getSections() {
            if (mAlphabetIndex == null) {
                mAlphabetIndex = new LinkedHashMap<String, Integer>();

                for (int i = 0; i < mCountries.size(); i++) {
                    // Upper-cased with Locale.US so the result does not depend on the device
                    // locale; a name whose first character is not A–Z gets its own section.
                    String s = mCountries.get(i).name.substring(0, 1).toUpperCase(Locale.US);
                    if (!mAlphabetIndex.containsKey(s)) {
                        mAlphabetIndex.put(s, i);
                    }
                }
            }

            return mAlphabetIndex.keySet().toArray();
        }

        @Override
        public int getPositionForSection(int section) {
            int i=0;
            for (String letter: mAlphabetIndex.keySet()) {
                if (i==section) {
                    return mAlphabetIndex.get(letter);
                }
                i++;
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int pos) {
            int i=0;
            for (String letter: mAlphabetIndex.keySet()) {
                int val = mAlphabetIndex.get(letter);
                // the first section starting after pos follows the one holding pos
                if (val>pos) {
                    return Math.max(i - 1, 0);
                }
                i++;
            }
            return Math.max(i - 1, 0);
        }
    }
}
