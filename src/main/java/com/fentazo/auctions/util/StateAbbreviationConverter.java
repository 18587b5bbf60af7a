/*
 * Converts between full state or province names and their abbreviations, using two parallel
 * string-array resources chosen by the Canada flag. Entries are paired by index, so the two arrays
 * must have the same order and length. Matching ignores case, and a lookup returns null when
 * nothing matches. The arrays are read again from resources on every call.
 */
package com.fentazo.auctions.util;

import android.content.Context;

import com.fentazo.auctions.R;

public class StateAbbreviationConverter {
    private boolean mIsUsingCanadaStates;
    private Context mContext;

    public StateAbbreviationConverter(Context context, boolean isUsingCanadaStates) {
        mIsUsingCanadaStates = isUsingCanadaStates;
        mContext = context;
    }
    public StateAbbreviationConverter(Context context) {
        mIsUsingCanadaStates = false;
        mContext = context;
    }
    /**
     * Despite the helper's name, state() takes a full name and returns its abbreviation.
     */
    public String getAbbreviation(String state) {
        return state(state);
    }
    public String getState(String abbreviation) {
        return abbreviation(abbreviation);
    }
    /**
     * If the name matches stateArray[4], the result is stateAbbreviationArray[4]; a null argument
     * never matches and gives null.
     */
    private String state(String state) {

        String[] stateArray =
                mContext.getResources().getStringArray(
                        mIsUsingCanadaStates ? R.array.states_canada : R.array.states);
        String[] stateAbbreviationArray = mContext.getResources().getStringArray(
                mIsUsingCanadaStates ? R.array.states_canada_abbreviations
                        : R.array.states_abbreviations);
        for (int i = 0; i < stateArray.length; i++) {
            String currentState = stateArray[i];
            if (currentState.equalsIgnoreCase(state)) {
                return stateAbbreviationArray[i];
            }
        }
        return null;
    }

    /**
     * This is the reverse lookup: it searches the abbreviation array and returns the name at the
     * same index.
     */
    private String abbreviation(String abbreviation) {

        String[] stateArray =
                mContext.getResources().getStringArray(
                        mIsUsingCanadaStates ? R.array.states_canada : R.array.states);
        String[] stateAbbreviationArray = mContext.getResources().getStringArray(
                mIsUsingCanadaStates ? R.array.states_canada_abbreviations
                        : R.array.states_abbreviations);
        for (int i = 0; i < stateAbbreviationArray.length; i++) {
            String currentState = stateAbbreviationArray[i];
            if (currentState.equalsIgnoreCase(abbreviation)) {
                return stateArray[i];
            }
        }
        return null;
    }
}
