/*
 * Final summary screen of the sell flow. It shows the consignment's dimensions, description and
 * image grid, plus a Finish button that returns to the home activity. The record comes from the
 * fragment arguments in onCreate, and the views are filled in onActivityCreated. The grid is set
 * up only after its first layout pass, when its width is known, so the column width can be
 * computed from that width.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.SellProcessResultImagesAdapter;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SellProcessResultsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SellProcessResultsFragment.class.getSimpleName();
    public static final String ARG_CONSIGNMENT_INFO = "consignment_info";

    /**
     * Set from the arguments in onCreate; the null check keeps a record that is already set.
     */
    private ConsignmentRecordWrapper mConsignmentRecord;

    public static SellProcessResultsFragment newInstance(ConsignmentRecordWrapper consignmentRecord) {
        SellProcessResultsFragment fragment = new SellProcessResultsFragment();
        Bundle arg = new Bundle();
        arg.putParcelable(ARG_CONSIGNMENT_INFO, consignmentRecord);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mConsignmentRecord == null)
            mConsignmentRecord = getArguments().getParcelable(ARG_CONSIGNMENT_INFO);

    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentResultsScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sellprocess_results, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViewById(R.id.btnFinish).setOnClickListener(this);

        TextView dimension = (TextView) findViewById(R.id.txtDimension);
        // When the free-text dimensions string is present it replaces the width/height text set
        // just before, because it is applied second.
        if (mConsignmentRecord.getDimensionWidth() != null
                & mConsignmentRecord.getDimensionHeight() != null) {
            dimension.setText(getDimension());
        }
        if (mConsignmentRecord.getDimensions() != null) {
            dimension.setText(getDimensions());
        }

        TextView description = (TextView) findViewById(R.id.txtDescription);
        description.setText(mConsignmentRecord.getDescription());

        prepareGridView();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFinish) {
            Intent i = new Intent(getActivity(), HomeActivity.class);
            // If HomeActivity is already in the task, CLEAR_TOP removes the activities above it
            // instead of stacking a new instance on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    private void prepareGridView() {
        final GridView gridView = (GridView) findViewById(R.id.gridImages);

        ViewTreeObserver vto = gridView.getViewTreeObserver();
        // A view's width is zero before layout, so the setup waits for the first global layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the grid is configured a single time, not on every later
                // layout pass.
                removeOnGlobalLayoutListener(gridView, this);

                int columnCount = getResources().getInteger(R.integer.sellprocess_images_column_count);
                int gridSize = calculateGalleryColumnWidth(gridView.getWidth(), columnCount);

                gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                gridView.setNumColumns(columnCount);
                gridView.setColumnWidth(gridSize);

                // The adapter is created last, after the column count and width are set, so each
                // cell is sized by gridSize.
                gridView.setAdapter(createImageGalleryAdapter(gridSize));
            }
        });
    }

    private SellProcessResultImagesAdapter createImageGalleryAdapter(int cellWidth) {
        // The image files are the keys of the record's image map; list order follows that map's
        // key iteration order.
        List<File> list = new ArrayList<File>(mConsignmentRecord.getImages().keySet());
        return new SellProcessResultImagesAdapter(getActivity(), list, cellWidth);
    }

    /**
     * Splits the grid width into equal columns after subtracting the gaps between them. Example: a
     * width of 1000 px, 3 columns and 20 px spacing give gaps of 2×20 = 40 and a column width of
     * (1000−40)/3 = 320; integer division drops any remainder.
     */
    private int calculateGalleryColumnWidth(int gridWidth, int columnCount) {
        int spacingBetweenItems = (columnCount - 1) * getResources().getDimensionPixelSize(R.dimen.element_spacing_normal);

        return (gridWidth - spacingBetweenItems) / columnCount;
    }

    /**
     * Formats width and height with the inch or centimetre template. If depth is non-empty, that
     * result is then wrapped with the depth in the with-depth template. Example: if width and
     * height format to some string s, a depth of 5 yields the with-depth template filled with s
     * and 5.
     */
    private String getDimension() {
        final String dimensionsWithoutDepth = mConsignmentRecord.isUsingInches()
                ? getString(R.string.dimensions_without_depth_in)
                : getString(R.string.dimensions_without_depth_cm);

        final String dimensionsWithDepth = mConsignmentRecord.isUsingInches()
                ? getString(R.string.dimensions_with_depth_in)
                : getString(R.string.dimensions_with_depth_cm);

        String dimension = String.format(dimensionsWithoutDepth,
                mConsignmentRecord.getDimensionWidth(),
                mConsignmentRecord.getDimensionHeight());

        if(!TextUtils.isEmpty(mConsignmentRecord.getDimensionDepth())) {
            dimension = String.format(dimensionsWithDepth,
                    dimension,
                    mConsignmentRecord.getDimensionDepth());
        }

        return dimension;
    }

    private String getDimensions() {
        return mConsignmentRecord.getDimensions();
    }


    @SuppressWarnings("deprecation")
    private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver obs = v.getViewTreeObserver();

        // The listener-removal method got its current name in API 16 (Jelly Bean); older devices
        // need the deprecated name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            obs.removeOnGlobalLayoutListener(listener);
        } else {
            obs.removeGlobalOnLayoutListener(listener);
        }
    }

}
