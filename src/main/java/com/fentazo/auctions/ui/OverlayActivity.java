package com.fentazo.auctions.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.R;

/**
 * One-time coach mark over the catalog that points at the "jump to lot" action. Needs a translucent,
 * title-less theme; any tap dismisses it.
 */
public class OverlayActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay);

        findViewById(R.id.container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
