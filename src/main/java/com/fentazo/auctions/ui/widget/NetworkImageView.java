package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {

    private String mUrl;

    private int mLocalImageResourceId;

    private int mDefaultImageId;

    private int mErrorImageId;

    private Listener mListener;
    
    private PhotoViewAttacher mPhotoViewAttacher;

    /**
     * The Scale type used to resize the image.
     */
    private ScaleType mImageScaleType;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Listens to events around {@link NetworkImageView}.
     */
    public interface Listener {
        void onImageRequestError(NetworkImageView view);

        void onImageRequestStarted(NetworkImageView view);

        void onImageRequestSuccess(NetworkImageView view, Drawable drawable);
    }

    private Callback mCallback = new Callback() {
        @Override
        public void onSuccess() {
            onRequestSuccess();
        }

        @Override
        public void onError() {
            onRequestError();
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Captures the scale type set in XML once inflation is done, so it can be restored after
        // each new image. Views built in code keep null here until setScaleType is called.
        mImageScaleType = getScaleType();
    }

    /**
     * Sets the URL of the image that should be loaded into this view. Note that
     * calling this will immediately either set the cached image (if available)
     * or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * @param url The URL that should be loaded into this ImageView.
     */
    public void setImageUrl(String url, ImageLoaderWrapper imageLoader) {
        // Width and height of 0 leave the sizing to the layout params: fit() if neither dimension
        // is WRAP_CONTENT, otherwise no resize.
        setImageUrl(url, imageLoader, 0, 0, mImageScaleType);
    }

    /**
     * Sets the URL of the image that should be loaded into this view. Note that
     * calling this will immediately either set the cached image (if available)
     * or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * @param url The URL that should be loaded into this ImageView.
     */
    public void setImageUrl(String url, ImageLoaderWrapper imageLoader, int width, int height,
                            ScaleType scaleType) {
        // A null URL cancels any pending request for this view and fires no listener callback.
        mUrl = url;

        // The view's current image is left in place when the request is cancelled.
        if (mUrl == null) {
            imageLoader.cancelRequest(this);
        } else {
            // Started is reported before the request is built, so it always comes before that
            // request's success or error callback.
            onRequestStart();

            final RequestCreator requestCreator = imageLoader.load(url).noFade();

            // Resource ids of 0 or less mean "not set", and no placeholder or error image is
            // requested.
            if (mDefaultImageId > 0) {
                requestCreator.placeholder(mDefaultImageId);
            }

            if (mErrorImageId > 0) {
                requestCreator.error(mErrorImageId);
            }

            boolean sized = true;
            // Both sizes 0 and neither layout dimension WRAP_CONTENT means fit() to the measured
            // view. Layout params must be set on this path. Example: width 200 with height 0
            // matches no branch, so sized stays false.
            if ((width == 0) && (height == 0) && ((getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) &&
                    (getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT))) {
                requestCreator.fit();

            } else if ((width > 0) && (height > 0)) {
                requestCreator.resize(width, height);
            } else {
                sized = false;
            }

            // Picasso's centerCrop and centerInside need a target size from fit() or resize(), so
            // they are applied only when sized. FIT_CENTER is mapped to centerInside.
            if (sized && ScaleType.CENTER_CROP.equals(scaleType)) {
                requestCreator.centerCrop();
            } else if (sized && (ScaleType.CENTER_INSIDE.equals(scaleType) || ScaleType.FIT_CENTER.equals(scaleType))) {
                requestCreator.centerInside();
            }

            requestCreator.into(this, mCallback);
        }
    }

    /**
     * Used to set a local resource for the image.
     * The view size will be ignored.
     * @param resourceId
     */
    @Deprecated
    public void setLocalImageResource(int resourceId) {
        mLocalImageResourceId = resourceId;
        setImageResource(resourceId);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is dropped on detach, so a request that completes afterwards reports
        // nothing. setListener must be called again after the view is reattached.
        mListener = null;
        super.onDetachedFromWindow();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Keeps the remembered scale type in step, so the next image set restores this value
        // rather than the inflated one.
        mImageScaleType = scaleType;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        }
        // Re-applies the remembered scale type, which undoes the CENTER_INSIDE used for the
        // default image in setImageResource.
        if (mImageScaleType != null) {
            setScaleType(mImageScaleType);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The attacher must be updated after any image change so its zoom matrix matches the new
        // drawable.
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        }
        // The default image is centred inside through super, which leaves mImageScaleType as it
        // was, so the next real image gets the caller's scale type back.
        if (resId == mDefaultImageId) {
            super.setScaleType(ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        }
        if (mImageScaleType != null) {
            setScaleType(mImageScaleType);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mPhotoViewAttacher != null) {
           mPhotoViewAttacher.update();
        }
        if (mImageScaleType != null) {
           setScaleType(mImageScaleType);
        }
    }

    private void onRequestStart() {
        if (mListener != null) {
            mListener.onImageRequestStarted(this);
        }
    }

    private void onRequestError() {
        if (mListener != null) {
            mListener.onImageRequestError(this);
        }
    }

    private void onRequestSuccess() {
        if (mListener != null) {
            // Passes the drawable the view holds when the callback runs, which is the loaded
            // image.
            mListener.onImageRequestSuccess(this, getDrawable());
        }
    }


    /**
     * Enables an initially non-zoomable view to become zoomable using pinching.
     *
     * @param value Zoom enabled if true; Zoom disabled otherwise.
     */
    public void setPinchToZoomEnabled(boolean value) {
        // Enabling twice keeps the same attacher. Disabling releases it, and the next enable
        // creates a new one.
        if (value) {
            if (mPhotoViewAttacher == null) {
                mPhotoViewAttacher = new PhotoViewAttacher(this);
            }
        } else {
            // If we are currently set to zoom enabled, disable it and remove all of the listeners
            if (mPhotoViewAttacher != null) {
                mPhotoViewAttacher.cleanup();
            }
            mPhotoViewAttacher = null;
        }

    }
}
