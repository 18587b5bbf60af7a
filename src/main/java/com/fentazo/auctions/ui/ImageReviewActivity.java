/*
 * Shows the lot images passed in the launching intent as a full-screen, swipeable gallery, with
 * one dot indicator per image and a close button. onCreate reads the image records and starting
 * position from the extras. It builds a pager adapter that loads each record's detail URL through
 * the application's image loader, then sizes the dot row to match. On a fresh launch where
 * Utils.isICS() holds, a one-shot pre-draw listener measures the pager and turns the thumbnail's
 * rectangle into offsets and scale factors stored in fields. runEnterAnimation then grows the
 * pager's first child from that rectangle and fades in the black background. Page changes call
 * setSelectedImageIndicator to move the highlighted dot.
 */
package com.fentazo.auctions.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;

import java.util.ArrayList;

public class ImageReviewActivity extends Activity implements View.OnClickListener {
    public static final String TAG = ImageReviewActivity.class.getSimpleName();
    public static final String ARG_IMAGE_RECORDS = TAG + ".imageRecords";
    public static final String ARG_SELECTED_IMAGE_POS = TAG + ".imagePosition";

    /**
     * The thumbnail rectangle: left and top are subtracted from the pager's on-screen location, so
     * senders must supply screen coordinates, with width and height in pixels.
     */
    public static final String ARG_ANIM_THUMBNAIL_LEFT_POS = "com.fentazo.auctions.leftPos";
    public static final String ARG_ANIM_THUMBNAIL_TOP_POS = "com.fentazo.auctions.topPos";
    public static final String ARG_ANIM_THUMBNAIL_WIDTH = "com.fentazo.auctions.width";
    public static final String ARG_ANIM_THUMBNAIL_HEIGHT = "com.fentazo.auctions.height";

    /**
     * Milliseconds, shared by the zoom, the background fade and the indicator-row animation so
     * they run together.
     */
    private static final long DURATION_ANIMATION = 600;

    /**
     * Written by the pre-draw listener and read only by runEnterAnimation; they stay zero if that
     * listener never runs.
     */
    private int mLeftDelta;
    private int mTopDelta;
    private float mWidthScale;
    private float mHeightScale;
    /**
     * Kept as a field so runEnterAnimation can animate this same drawable's alpha after it is
     * installed on the pager.
     */
    private ColorDrawable mBackground;

    private ViewPager mViewPager;
    private ImagePagerAdapter mAdapter;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                setSelectedImageIndicator(page);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mBackground = new ColorDrawable(Color.BLACK);
        // Must run after mViewPager is assigned, because initBackground sets the background on the
        // pager.
        initBackground(mBackground);

        ArrayList<LotImageRecord> imageRecords = null;
        int selectedImagePosition = 0;
        Bundle extras = getIntent().getExtras();

        // Without extras no adapter is set, so the pager stays empty and no indicators or enter
        // animation are produced.
        if (extras != null) {
            imageRecords = extras.getParcelableArrayList(ARG_IMAGE_RECORDS);
            selectedImagePosition = extras.getInt(ARG_SELECTED_IMAGE_POS, 0);

            BaseApplication application = (BaseApplication) getApplication();
            ImageLoaderWrapper imageLoader = application.getImageLoader();
            mAdapter = new ImagePagerAdapter(imageLoader);
            mAdapter.setImageRecords(imageRecords);

            mViewPager.setAdapter(mAdapter);
            // Passing false jumps straight to the chosen page instead of scrolling through the
            // earlier ones.
            mViewPager.setCurrentItem(selectedImagePosition, false);
        }

        // A non-null savedInstanceState means the activity is being recreated, for example after
        // rotation, so the zoom-in only plays on first launch.
        if (savedInstanceState == null && extras != null && Utils.isICS()) {
            final int thumbnailLeft = extras.getInt(ARG_ANIM_THUMBNAIL_LEFT_POS);
            final int thumbnailTop = extras.getInt(ARG_ANIM_THUMBNAIL_TOP_POS);
            final int thumbnailWidth = extras.getInt(ARG_ANIM_THUMBNAIL_WIDTH);
            final int thumbnailHeight = extras.getInt(ARG_ANIM_THUMBNAIL_HEIGHT);

            ViewTreeObserver observer = mViewPager.getViewTreeObserver();
            // Deferred to pre-draw because the pager's size and screen position are only known
            // after layout.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onPreDraw() {
                    // Removed first so the measurement and animation happen exactly once.
                    mViewPager.getViewTreeObserver().removeOnPreDrawListener(this);

                    int[] screenLocation = new int[2];
                    mViewPager.getLocationOnScreen(screenLocation);
                    // For example, a thumbnail at (40, 300) with the pager at (0, 75) gives
                    // mLeftDelta 40 and mTopDelta 225.
                    mLeftDelta = thumbnailLeft - screenLocation[0];
                    mTopDelta = thumbnailTop - screenLocation[1];

                    // For example, a 216-pixel-wide thumbnail over a 1080-pixel-wide pager gives
                    // mWidthScale 0.2.
                    mWidthScale = (float) thumbnailWidth / mViewPager.getWidth();
                    mHeightScale = (float) thumbnailHeight / mViewPager.getHeight();

                    runEnterAnimation();

                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }

        View closeButton = findViewById(R.id.imgClose);
        closeButton.setOnClickListener(this);

        // add and style the indicators
        ViewGroup containerImagesIndicator = (ViewGroup) findViewById(R.id.containerImageIndicators);
        if (imageRecords != null) {
            // The layout may already hold some dots. With 5 records and 2 existing dots, 3 are
            // added; with 1 record and 3 dots, the value is -2 and the loop below removes 2.
            int iconsToAdd = imageRecords.size() - containerImagesIndicator.getChildCount();
            while (iconsToAdd > 0) {
                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.icon_slider_dots);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // getDimension returns pixels as a float, truncated here to an int margin.
                int marginValue = (int) getResources().getDimension(R.dimen.padding_1X);
                lp.setMargins(marginValue, marginValue, marginValue, marginValue);
                iv.setLayoutParams(lp);
                containerImagesIndicator.addView(iv);
                iconsToAdd--;
            }
            // in case we need to remove extras views
            for (; iconsToAdd < 0; iconsToAdd++) {
                // Always removes the first child, which works because all dots are alike.
                containerImagesIndicator.removeViewAt(0);
            }

            // Highlights the start position, since onPageSelected is not relied on for the initial
            // page.
            setSelectedImageIndicator(selectedImagePosition);
        }

        if (Utils.isICS()) {
            // Runs alongside the enter animation with the same duration.
            ObjectAnimator bgAnimator = ObjectAnimator.ofInt(containerImagesIndicator, "alpha", 0,
                    255);
            bgAnimator.setDuration(DURATION_ANIMATION);
            bgAnimator.start();
        }
    }

    /**
     * Initialize and set the background
     * 
     * @param background - drawable to be set as background
     */
    @SuppressLint("NewApi")
    private void initBackground(Drawable background) {
        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if (Utils.isJellyBean()) {
            mViewPager.setBackground(background);
        } else {
            mViewPager.setBackgroundDrawable(background);

        }
    }

    @TargetApi(14)
    private void runEnterAnimation() {
        // Repeats the caller's check so the API 14 view-property calls below never run on older
        // releases.
        if (!Utils.isICS()) {
            return;
        }

        final long duration = DURATION_ANIMATION;

        // Set starting values for properties we're going to animate. These
        // values scale and position the full size version down to the thumbnail
        // size/location, from which we'll animate it back up
        ImageView imageView = (ImageView) mViewPager.getChildAt(0);
        // The pager has no child when there are no pages; the method then does nothing.
        if (imageView != null) {
            // Pivot at the top-left corner so scaling is anchored at the same point the
            // translation moves. Scaling about the centre would shift the image away from the
            // thumbnail's position.
            imageView.setPivotX(0);
            imageView.setPivotY(0);
            imageView.setScaleX(mWidthScale);
            imageView.setScaleY(mHeightScale);
            imageView.setTranslationX(mLeftDelta);
            imageView.setTranslationY(mTopDelta);

            // Animate scale and translation to go from thumbnail to full size
            imageView.animate().setDuration(duration).scaleX(1)
                    .scaleY(1).translationX(0).translationY(0).setInterpolator(new DecelerateInterpolator());

            // Fades the pager's black background from transparent to opaque while the image zooms.
            ObjectAnimator bgAnimator = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
            bgAnimator.setDuration(duration);

            bgAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgClose) {
            finish();
        }

    }

    /**
     * Every dot gets a level, so a pos outside the range leaves all dots at the unselected level.
     */
    private void setSelectedImageIndicator(int pos) {
        ViewGroup containerImagesIndicator = (ViewGroup) findViewById(R.id.containerImageIndicators);
        // Checked for null in case the layout has no indicator container.
        if (containerImagesIndicator != null) {
            for (int i = 0; i < containerImagesIndicator.getChildCount(); i++) {
                ImageView iv = (ImageView) containerImagesIndicator.getChildAt(i);
                // level 0 marks the selected dot, level 1 the others
                if (i == pos) {
                    iv.setImageLevel(0);
                } else {
                    iv.setImageLevel(1);
                }
            }
        }
    }

    /** An adapter used to present one page/image per elemment */
    class ImagePagerAdapter extends PagerAdapter {

        /**
         * The list from the intent extras is held as given. Null means zero pages.
         */
        private ArrayList<LotImageRecord> mImageRecords;
        private ImageLoaderWrapper mImageLoader;

        public ImagePagerAdapter(ImageLoaderWrapper imageLoader) {
            mImageLoader = imageLoader;
        }

        public void setImageRecords(ArrayList<LotImageRecord> imageRecords) {
            mImageRecords = imageRecords;
            // Tells the pager to re-query getCount and rebuild its pages.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImageRecords != null ? mImageRecords.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page the pager asks for; destroyItem discards it again.
            NetworkImageView iv = new NetworkImageView(ImageReviewActivity.this);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The position is below getCount, so the list is non-null and the index is in range
            // here.
            LotImageRecord imageRecord = mImageRecords.get(position);
            iv.setImageUrl(imageRecord.getDetailUrl(), mImageLoader);
            // All pages share this id.
            iv.setId(R.id.imgThumbnail);
            iv.setPinchToZoomEnabled(true);
            container.addView(iv);

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
