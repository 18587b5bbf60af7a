/*
 * Holds one app-wide Picasso instance behind a static singleton and adds a display helper that
 * fits images to an ImageView only when the view has fixed dimensions. init must run before
 * getImageLoader, which otherwise returns null, and calling init again replaces the instance.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/*
 * Wrapper around the Picasso image loader
 *
 */
public class ImageLoaderWrapper {


    public static final String TAG = ImageLoaderWrapper.class.getSimpleName();
    private static ImageLoaderWrapper sInstance;
    private Picasso mPicassoInstance;

    public static ImageLoaderWrapper getImageLoader(){
        return sInstance;
    }

    public static void init(final Context context){
        sInstance = new ImageLoaderWrapper(context);
    }

    private ImageLoaderWrapper(final Context context) {
        final Picasso.Builder builder = new Picasso.Builder(context);
        mPicassoInstance = builder.build();
        mPicassoInstance.setDebugging(false);
    }

    public RequestCreator load(final String imageUri) {
        return mPicassoInstance.load(imageUri);
    }

    public RequestCreator load(final File image) {
        return mPicassoInstance.load(image);
    }

    public void cancelRequest(ImageView view) {
        mPicassoInstance.cancelRequest(view);
    }

    public void displayImage(File imageFile, ImageView imageView) {
        displayImage(imageFile, imageView, true);
    }

    public void displayImage(File imageFile, ImageView imageView, final boolean allowResizing) {

        RequestCreator requestCreator = load(imageFile);
        boolean fitted = false;

        if (allowResizing) {

            ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
            // Fitting needs a known target size, so a view with no layout params, or with
            // WRAP_CONTENT width or height, gets the full-size image instead.
            if (imageViewLayoutParams == null || imageViewLayoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || imageViewLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                Log.w(TAG, "Unable to fit image. Full image will be loaded!");
            } else {
                requestCreator.fit();
                fitted = true;
            }

        }

        // Picasso's centerCrop and centerInside need a target size, so the view's scale type is
        // copied only after fit was applied; other scale types leave the request unchanged.
        if (fitted) {
            ImageView.ScaleType imageViewScaleType = imageView.getScaleType();
            if (ImageView.ScaleType.CENTER_CROP.equals(imageViewScaleType)) {
                requestCreator.centerCrop();
            } else if (ImageView.ScaleType.CENTER_INSIDE.equals(imageViewScaleType)) {
                requestCreator.centerInside();
            }
        }

        // Starts the asynchronous load; a later cancelRequest on the same view stops it.
        requestCreator.into(imageView);
    }
}
