/*
 * Builds and drives the photo-picking step of the sell flow. A concrete subclass is chosen from
 * tenant build rules, and the consignment record travels to it in the fragment arguments. updateUI
 * hands the record's images to the subclass through setPhotos, and the Next button advances the
 * flow.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;
import com.fentazo.auctions.util.TenantBuildRules;

/**
 * A fragment showing a photos to let user choose
 *
 */
public abstract class SellProcessImagesBaseFragment extends SellProcessFragment implements View.OnClickListener {

    public static final String TAG = SellProcessImagesBaseFragment.class.getSimpleName();
    private static final String EXTRA_IMAGES = TAG + ".images";

    /**
     * Image set held for the subclass; onSaveInstanceState writes it into the saved-state bundle
     * under EXTRA_IMAGES.
     */
    protected LocalConsignmentImagesDelegate mImages;

    public static SellProcessImagesBaseFragment createInstance(ConsignmentRecordWrapper consignmentRecord) {
        SellProcessImagesBaseFragment frag;

        // When generic consignment images are enabled the generic fragment is used, otherwise the
        // art fragment; both get the same argument bundle below.
        if(TenantBuildRules.getInstance().isGenericConsignmentImages()) {
            frag = new SellProcessGenericImagesFragment();
        } else {
            frag = new SellProcessArtImagesFragment();
        }

        final Bundle args = new Bundle();
        args.putParcelable(ARG_CONSIGNMENT_RECORD, consignmentRecord);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentImagesScreen";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        {
            View btn = view.findViewById(R.id.btnNext);
            btn.setOnClickListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRA_IMAGES, mImages);
        
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnNext:
                goToNextPage();
                break;
        }
    }

    @Override
    protected void updateUI(View root, ConsignmentRecordWrapper consignmentRecord) {
        setPhotos(consignmentRecord.getImages());
    }

    /**
     * Each subclass implements this to show the given images; updateUI calls it with the record's
     * current images.
     */
    public abstract void setPhotos(LocalConsignmentImagesDelegate photos);

    @Override
    protected void updateRecord() {
    }

}
