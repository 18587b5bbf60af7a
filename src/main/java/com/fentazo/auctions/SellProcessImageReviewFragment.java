/*
 * Shows one consignment photo, loaded from a file path, full screen in a dialog, with close and
 * delete buttons. On first creation it zooms up from the thumbnail's screen rectangle. onCreate
 * reads the thumbnail bounds from the arguments. onViewCreated loads the image and, when there is
 * no saved state, installs a pre-draw listener. That listener measures the image view, computes
 * translation deltas and scale factors, and hands them to runEnterAnimation. runEnterAnimation
 * animates the image from thumbnail size to full size while fading in a black background. Delete
 * passes the image path to the host activity, which must implement Callbacks, then closes the
 * dialog.
 */
package com.fentazo.auctions;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;

import java.io.File;

public class SellProcessImageReviewFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = SellProcessImageReviewFragment.class.getSimpleName();

    public static final String ARG_IMAGE_PATH = TAG + ".imagePath";

    public static final String ARG_ANIM_THUMBNAIL_LEFT_POS = TAG + ".leftPos";
    public static final String ARG_ANIM_THUMBNAIL_TOP_POS = TAG + ".topPos";
    public static final String ARG_ANIM_THUMBNAIL_WIDTH = TAG + ".width";
    public static final String ARG_ANIM_THUMBNAIL_HEIGHT = TAG + ".height";

    /**
     * Duration in milliseconds, shared by the zoom and the background fade so both finish
     * together.
     */
    private static final long DURATION_ANIMATION = 600;

    private ImageView mImageView;
    /**
     * Kept as a field so the fade animator can change its alpha after it is installed as the
     * container background.
     */
    private ColorDrawable mBackground;

    /**
     * Thumbnail bounds in screen pixels. They stay 0 after recreation or before Ice Cream
     * Sandwich, where no enter animation runs.
     */
    private int mThumbnailSrcLeft;
    private int mThumbnailSrcTop;
    private int mThumbnailSrcWidth;
    private int mThumbnailSrcHeight;

    private String mImagePath;

    /**
     * The host activity must implement this; it receives the path of the photo the user chose to
     * delete.
     */
    public interface Callbacks {
        
        public void deletePhoto(String imagePath);

    }

    private Callbacks mCallbacks;

    public static SellProcessImageReviewFragment createInstance(String imagePath,
                                                                int srcLeft,
                                                                int srcTop,
                                                                int srcWidth,
                                                                int srcHeight) {

        SellProcessImageReviewFragment fragment = new SellProcessImageReviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        args.putInt(ARG_ANIM_THUMBNAIL_LEFT_POS, srcLeft);
        args.putInt(ARG_ANIM_THUMBNAIL_TOP_POS, srcTop);
        args.putInt(ARG_ANIM_THUMBNAIL_WIDTH, srcWidth);
        args.putInt(ARG_ANIM_THUMBNAIL_HEIGHT, srcHeight);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentImageReview";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Bounds are read only on first creation and only on Ice Cream Sandwich or later, matching
        // the conditions under which the zoom can run.
        if (savedInstanceState == null && args != null && Utils.isICS()) {
            mThumbnailSrcLeft = args.getInt(ARG_ANIM_THUMBNAIL_LEFT_POS);
            mThumbnailSrcTop = args.getInt(ARG_ANIM_THUMBNAIL_TOP_POS);
            mThumbnailSrcWidth = args.getInt(ARG_ANIM_THUMBNAIL_WIDTH);
            mThumbnailSrcHeight = args.getInt(ARG_ANIM_THUMBNAIL_HEIGHT);
        }

        // Tablets use a dialog-when-large theme, while other devices get a plain full-screen Holo
        // theme, both without a frame.
        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
        } else {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_consignment_image_review, container, false);

        mImageView = (ImageView) root.findViewById(R.id.imageView);
        mBackground = new ColorDrawable(Color.BLACK);
        View layoutContainer = root.findViewById(R.id.container);

        // setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable.
        if (Utils.isJellyBean()) {
            layoutContainer.setBackground(mBackground);
        } else {
            layoutContainer.setBackgroundDrawable(mBackground);
        }

        View closeButton = root.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        View btnDelete = root.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        // A transparent window background leaves only the animated black drawable visible behind
        // the image.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Without arguments, mImagePath stays null and no image is loaded.
            mImagePath = args.getString(ARG_IMAGE_PATH);

            ImageLoaderWrapper.getImageLoader().displayImage(new File(mImagePath), mImageView);
        }

        // The zoom runs only on first showing, so restoring after rotation shows the image
        // directly.
        if (savedInstanceState == null) {
            setupAnimation(mImageView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws UnsupportedOperationException unless the activity implements Callbacks.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            throw new UnsupportedOperationException(
                "Activity must implement SellProcessImageReviewFragment Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    /**
     * Size and screen position are known only after layout, so they are measured in a one-shot
     * pre-draw listener. For example, a thumbnail at (100, 400) sized 200x150 against a view at
     * (0, 0) sized 1080x1620 gives deltas (100, 400) and scales of about 0.185 and 0.093.
     */
    protected void setupAnimation(final View v) {
        ViewTreeObserver observer = v.getViewTreeObserver();

        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Remove after the first run so it doesn't fire multiple times.
                v.getViewTreeObserver().removeOnPreDrawListener(this);

                int[] screenLocation = new int[2];
                v.getLocationOnScreen(screenLocation);
                // Offsets that move the full-size view's top-left corner onto the thumbnail's
                // top-left corner.
                int leftDelta = mThumbnailSrcLeft - screenLocation[0];
                int topDelta = mThumbnailSrcTop - screenLocation[1];

                // Scale factors to make the large version the same size as the thumbnail
                float widthScale = (float) mThumbnailSrcWidth / v.getWidth();
                float heightScale = (float) mThumbnailSrcHeight / v.getHeight();

                runEnterAnimation(leftDelta, topDelta, widthScale, heightScale);

                // Returning true lets this frame draw with the starting transform already applied.
                return true;
            }

        };

        observer.addOnPreDrawListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void runEnterAnimation(int leftDelta,
                                   int topDelta,
                                   float widthScale,
                                   float heightScale) {
        if (Utils.isICS()) {
            final ImageView imageView = mImageView;

            // A top-left pivot makes scaling keep the corner that the translation deltas place
            // over the thumbnail. With a center pivot, the start position would be offset.
            imageView.setPivotX(0f);
            imageView.setPivotY(0f);

            // Set starting values for properties we're going to animate. These
            // values scale and position the full size version down to the thumbnail
            // size/location, from which we'll animate it back up
            imageView.setScaleX(widthScale);
            imageView.setScaleY(heightScale);
            imageView.setTranslationX(leftDelta);
            imageView.setTranslationY(topDelta);

            // Animate scale and translation to go from thumbnail to full size
            imageView.animate().setDuration(DURATION_ANIMATION).scaleX(1).scaleY(1)
                    .translationX(0).translationY(0).setInterpolator(new DecelerateInterpolator());

            // Fade in the black background
            ObjectAnimator bgAnimator = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
            // Animates the drawable's alpha from transparent to fully opaque over the same
            // duration as the zoom.
            bgAnimator.setDuration(DURATION_ANIMATION);
            bgAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnClose:
                dismiss();
                break;

            // The dialog is dismissed even when no callback is attached, in which case the photo
            // is not deleted.
            case R.id.btnDelete:
                if (mCallbacks != null) {
                    mCallbacks.deletePhoto(mImagePath);
                }
                dismiss();
                break;
        }
    }

}
