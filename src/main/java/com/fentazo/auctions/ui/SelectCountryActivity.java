/*
 * Hosts the country list and turns the user's pick into the activity result. CountryFragment calls
 * onCountrySelected with the name and code, and both go into the result before the screen closes.
 * Leaving through back or up sets no result here.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.fentazo.auctions.CountryFragment;
import com.fentazo.auctions.R;

/**
 * Lets the user pick a country; returns {@link #KEY_COUNTRY_NAME} and {@link #KEY_COUNTRY_CODE} with RESULT_OK.
 */
public class SelectCountryActivity extends ToolbarActivity implements CountryFragment.Callbacks {

    public static final String KEY_COUNTRY_NAME = "key_country_name";
    public static final String KEY_COUNTRY_CODE = "key_country_code";

    @Override
    protected int getContentView() {
        return R.layout.activity_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_country);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        // Adds the list only when the container is empty, so recreation does not stack a second
        // list.
        if (fm.findFragmentById(R.id.fragment) == null) {
            fm.beginTransaction().add(R.id.fragment, new CountryFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up takes the same path as the back key.
                onBackPressed();
                handled = true;
                break;
            default:
                // Other items go to the superclass, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCountrySelected(String name, String code) {
        Intent data = new Intent();
        data.putExtra(KEY_COUNTRY_NAME, name);
        data.putExtra(KEY_COUNTRY_CODE, code);
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK, data);
        finish();
    }
}
