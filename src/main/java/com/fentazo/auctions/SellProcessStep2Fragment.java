/*
 * Shows a single departments image inside a scroll view, picking a tablet-landscape,
 * tablet-portrait or phone drawable. Tapping the image advances the flow, and the screen neither
 * reads nor writes the consignment record.
 */
package com.fentazo.auctions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.fentazo.auctions.util.ConsignmentRecordWrapper;

/**
 * A fragment showing the departments image
 *
 *
 */
public class SellProcessStep2Fragment extends SellProcessFragment {
    public static final String TAG = SellProcessStep2Fragment.class.getSimpleName();

    public static SellProcessStep2Fragment createInstance(ConsignmentRecordWrapper consignmentRecord) {
        SellProcessStep2Fragment frag = new SellProcessStep2Fragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_CONSIGNMENT_RECORD, consignmentRecord);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "SellProcessStep2";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built in code rather than inflated; the ScrollView lets an image taller
        // than the screen scroll vertically.
        ScrollView scrollView = new ScrollView(inflater.getContext());

        // Use ImageView? The other way would be to use WebView or get the dimens
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // CENTER draws the image at its own size, unscaled and centred; with wrap_content height
        // the view takes the drawable's height, and any width beyond the view is cropped.
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        // isTablet comes from a boolean resource, so resource qualifiers decide which devices
        // count as tablets.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Phones get the same drawable in both orientations; only tablets switch by orientation.
        if (isTablet && isLandscape) {
            imageView.setImageResource(R.drawable.departments_large);
        } else if (isTablet && !isLandscape) {
            imageView.setImageResource(R.drawable.departments_large_portrait);
        } else {
            imageView.setImageResource(R.drawable.departments);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
            }
        });

        scrollView.addView(imageView);

        return scrollView;
    }

    @Override
    protected void updateUI(View root, ConsignmentRecordWrapper consignmentRecord) {

    }

    @Override
    protected void updateRecord() {

    }
}
