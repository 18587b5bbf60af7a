/*
 * Photo step of the sell flow for works of art: four fixed slots, front, back, signature and
 * detail, each with its own hint text. onCreateView tags each slot view with its index and routes
 * clicks here; onClick reviews the slot's photo if one exists or starts taking one, using the base
 * class's reviewPhoto and takePhoto. setPhotos redraws every slot from the local image records,
 * indexed by the same slot position.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;

/**
 * Photos of a work of art: one fixed slot per view of the piece (front, back, signature, detail)
 */
public class SellProcessArtImagesFragment extends SellProcessImagesBaseFragment {
    public static final String TAG = SellProcessArtImagesFragment.class.getSimpleName();

    /**
     * Order matters: PHOTO_SLOTS and PHOTO_SLOT_HINTS are read by the same index, and that index
     * is the image position in mImages.
     */
    private static final int[] PHOTO_SLOTS = {
            R.id.photoSlotFront,
            R.id.photoSlotBack,
            R.id.photoSlotSignature,
            R.id.photoSlotDetail
    };

    private static final int[] PHOTO_SLOT_HINTS = {
            R.string.sellprocess_art_photo_front,
            R.string.sellprocess_art_photo_back,
            R.string.sellprocess_art_photo_signature,
            R.string.sellprocess_art_photo_detail
    };

    private View[] mSlotViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sellprocess_images_art, container, false);

        mSlotViews = new View[PHOTO_SLOTS.length];
        for (int i = 0; i < PHOTO_SLOTS.length; i++) {
            View slot = root.findViewById(PHOTO_SLOTS[i]);
            // The Integer tag is how onClick tells slot clicks from other views and which slot was
            // tapped.
            slot.setTag(i);
            slot.setOnClickListener(this);
            ((TextView) slot.findViewById(R.id.addImgMsg)).setText(PHOTO_SLOT_HINTS[i]);
            mSlotViews[i] = slot;
        }
        mImages = mConsignmentRecord.getImages();

        return root;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            // Slot views carry Integer tags; any other clicked view falls through to the base
            // class handler.
            int position = (Integer) tag;
            //if the slot has a photo - review It... otherwise let take a new photo
            if (mImages != null && mImages.get(position) != null) {
                // The slot's on-screen position and size are passed to reviewPhoto along with the
                // slot index.
                int[] screenLocation = new int[2];
                v.getLocationOnScreen(screenLocation);

                reviewPhoto(position, screenLocation[0], screenLocation[1], v.getWidth(), v.getHeight());
            } else {
                takePhoto(position);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setPhotos(LocalConsignmentImagesDelegate images) {
        mImages = images;
        // Before onCreateView there are no slot views, so only the images are kept.
        if (mSlotViews == null) {
            return;
        }

        for (int i = 0; i < mSlotViews.length; i++) {
            View slot = mSlotViews[i];
            ImageView imageView = (ImageView) slot.findViewById(R.id.imgThumbnail);
            View hintView = slot.findViewById(R.id.addImgMsg);
            // Every slot's progress bar is hidden on each redraw, whether or not it holds a photo.
            slot.findViewById(R.id.progressBar).setVisibility(View.GONE);

            LocalConsignmentImagesDelegate.LocalConsignmentImageRecord imageRecord = images.get(i);
            if (imageRecord != null) {
                // Clearing first keeps the slot from showing its old thumbnail while the loader
                // fetches the new file.
                imageView.setImageDrawable(null);
                ImageLoaderWrapper.getImageLoader().displayImage(imageRecord.file, imageView);
                imageView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }
}
