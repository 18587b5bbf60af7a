/*
 * Shows the consignment's photo slots in a grid, where tapping a filled slot opens a review and
 * tapping an empty slot asks for a new photo. The images come from the record when the view is
 * created, and the adapter is built in onActivityCreated. On the first pre-draw, the cell size is
 * computed from the measured grid width. setPhotos refreshes the adapter when it exists and always
 * keeps the images, so an adapter created later still uses the newest set.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.ConsignmentImagesAdapter;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;

public class SellProcessGenericImagesFragment extends SellProcessImagesBaseFragment
        implements AdapterView.OnItemClickListener {
    public static final String TAG = SellProcessGenericImagesFragment.class.getSimpleName();

    private GridView mGridView;
    private ConsignmentImagesAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sellprocess_images_generic, container, false);

        mGridView = (GridView) root.findViewById(R.id.gridImages);
        mGridView.setOnItemClickListener(this);
        // Stored here so onActivityCreated can hand the images to the adapter.
        mImages = mConsignmentRecord.getImages();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int columnCount
                = getResources().getInteger(R.integer.sellprocess_images_column_count);
        mAdapter = new ConsignmentImagesAdapter(getActivity(), columnCount, mImages);
        mGridView.setAdapter(mAdapter);

        // Waits for layout so getWidth returns the real width. The listener removes itself on its
        // first call, so sizing runs once. For example, a 1000 px grid with 3 columns and 16 px
        // spacing gives (1000 - 2*16) / 3 = 322 px cells, using integer division.
        mGridView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    mGridView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = mGridView.getWidth();
                    width -= (columnCount - 1) * getResources()
                            .getDimensionPixelSize(R.dimen.element_spacing_normal);
                    final int gridSize = width / columnCount;

                    initGridView(columnCount, gridSize);

                    mAdapter.setSize(gridSize);
                    mAdapter.notifyDataSetChanged();

                    return true;
                }

           }
        );
    }

    private void initGridView(int columnCount, int imageSize) {
        mGridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        mGridView.setColumnWidth(imageSize);
        mGridView.setNumColumns(columnCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //if position has a photo - review It... otherwise let take a new photo
        if (mAdapter.hasPhotoAt(position)) {

            // The thumbnail's screen bounds are the starting rectangle for the review screen's
            // zoom animation.
            int[] screenLocation = new int[2];
            view.getLocationOnScreen(screenLocation);

            int thumbnailLeft = screenLocation[0];
            int thumbnailWidth = view.getWidth();

            int thumbnailTop = screenLocation[1];
            int thumbnailHeight = view.getHeight();

            reviewPhoto(position, thumbnailLeft, thumbnailTop, thumbnailWidth, thumbnailHeight);
        } else {
            takePhoto(position);
        }
    }

    @Override
    public void setPhotos(LocalConsignmentImagesDelegate images) {
        if (mAdapter != null) {
            mAdapter.setImagesMeta(images);
            mAdapter.notifyDataSetChanged();
        }
        mImages = images;
    }
}
