/*
 * Hosts the credit card registration screen, handing the shipping address from the launching
 * intent to CreditCardRegistrationFragment.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;

import com.fentazo.auctions.CreditCardRegistrationFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AddressEntry;

public class AddCreditCardActivity extends ToolbarActivity {

    public static final String ARG_SHIPPING_ADDRESS = "key_shipping_address";
    public static final int REQUEST_CODE = 177;

    @Override
    protected int getContentView() {
        return R.layout.activity_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation; after recreation the framework restores
        // it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            AddressEntry address =  (AddressEntry) getIntent().getParcelableExtra(ARG_SHIPPING_ADDRESS);
            onReplaceFragment(CreditCardRegistrationFragment.newInstance(null, address), false);
        }
    }

}
