package com.fentazo.auctions.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.fentazo.auctions.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A class for running background caching for our Images.
 * 
 * TODO: Ideally, this should be replaced by a real image-caching class 
 */
public class ProcessedAppImageCache {
	public static final String TAG = "ProcessedAppImageCache";
	public static final int IMAGE_BG_LOGIN = 1;
	public static final int IMAGE_BG_EMPTY = 2;

    /**
     * Unknown ids return 0, which is not a valid resource id.
     */
    public static int getRawResourceId(int rawIndex) {
        int rawResId = 0;
        switch (rawIndex) {
            case IMAGE_BG_LOGIN:
                rawResId = R.drawable.bg_login;
                break;
            case IMAGE_BG_EMPTY:
                rawResId = R.drawable.background;
                break;
        }
        return rawResId;
    }
	
	/**
	 * Retrieve the File of our Processed image.  This does not process it.
	 * @param context
	 * @param imageId
	 * @return
	 */
	public static File getProcessedImageFile(Context context, int imageId) {
		// Unknown ids yield null. Callers must check before using the file.
		File processedFile = null;
		File cacheDir = context.getCacheDir();
		
		// Set up the location based on an imageId
		switch (imageId) {
		case IMAGE_BG_LOGIN:
			processedFile = new File(cacheDir, "blurredBgLogin");
			break;
		case IMAGE_BG_EMPTY:
			processedFile = new File(cacheDir, "blurredBgEmpty");
			break;
		}
		
		// Return the processedFile we found
		return processedFile;
	}
	
	/**
	 * Returns whether the supplied imageId has already been processed (by verifying if the file exists in our cacheDir)
	 * @param context
	 * @param imageId
	 * @return
	 */
	public static boolean hasImageBeenProcessed(Context context, int imageId) {
		File processedFile = getProcessedImageFile(context, imageId);		
		// A zero-length file counts as not processed, so an empty file left by a failed write
		// triggers processing again.
		if (null != processedFile && processedFile.exists() && processedFile.length() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns whether the supplied imageId should be processed.  i.e. Do we recognize this imageId
	 * or do we have a valid Drawable associated with it?
	 * @param context
	 * @param imageId
	 * @return
	 */
	public static boolean shouldImageBeProcessed(Context context, int imageId) {
		Drawable drawable = null;
		
		switch (imageId) {
		case IMAGE_BG_LOGIN:
		case IMAGE_BG_EMPTY:
			// Only the ids listed here can return true. Every other id leaves drawable null.
			drawable = context.getResources().getDrawable(getRawResourceId(imageId));
			break;
		}
		
		if (null == drawable) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Process the supplied Image in the background
	 * @param context
	 * @param imageId
	 */
	public static void processAppImage(final Context context, final int imageId) {
		// Set up runtime constants
	    final int screenW = context.getResources().getDisplayMetrics().widthPixels;
	    final int screenH = context.getResources().getDisplayMetrics().heightPixels;
		// The decoded image is scaled toward the smaller screen side, e.g. 1080 on a 1080x1920
		// screen.
		final int maxSize = Math.min(screenW, screenH);
		final int maxBlurRadius = 16;
		
		// Set up the location of our stored file
		final File blurredImagePath = getProcessedImageFile(context, imageId);
		
		// Process the image in the background
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			
			
			@Override
			protected Void doInBackground(Void... unused) {
				Bitmap sourceBitmap = null;
				Bitmap blurredBitmap = null;
				
				int blurRadius = maxBlurRadius;
				try {
					 // decode the bg so we can check on the size
		            BitmapFactory.Options opts = new BitmapFactory.Options();
		            // Reads only the width and height, without allocating pixels.
		            opts.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(context.getResources(), getRawResourceId(imageId), opts); 

		            int sampleSize = 1;  // really this is inSampleSize, but it sounds dumb
		            
		            int width = opts.outWidth;
		            int height = opts.outHeight;
		            // Halves until both sides fit, but the sample size never goes past 8. Example
		            // with maxSize 1080: 4000x3000 stops at 1000x750 with sample 4 and blur radius
		            // 16/4 = 4. 9000 wide stops at sample 8 and radius 2, still 1125 wide.
		            while (width > maxSize || height > maxSize) {
		            	if (sampleSize > 4)  // limits the sample size to 8
		            		break;
		            	width /= 2;
		            	height /= 2;
		            	sampleSize *= 2;
		            }

		            // reduce the blur radius if the image was reduced
		            blurRadius /= sampleSize;

		            opts.inJustDecodeBounds = false; // now start decoding for real
		            opts.inSampleSize = sampleSize;
		            
		            // load the image
			        sourceBitmap = BitmapFactory.decodeResource(context.getResources(), getRawResourceId(imageId), opts);
			        if (sourceBitmap == null) {
			        	// Not much we can do here, just return
			        	return null;
			        }

			        blurredBitmap = ImageBlurUtils.blurBitmap(context, sourceBitmap, blurRadius);

			        // save it
			        FileOutputStream fos = new FileOutputStream(blurredImagePath);
			        // PNG is lossless, so the quality value 90 has no effect.
			        blurredBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			        fos.close();

			        Log.i(TAG, "Cached Blurred copy of image : " + blurredImagePath.getAbsolutePath());
 
				} catch (FileNotFoundException e) {
					Log.e(TAG, "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, "Error accessing file: " + e.getMessage());
				} catch (OutOfMemoryError e) {
		            // ran out of memory so clean up
		            Log.e(TAG, "Out of memory Error. Try our best to clean up...");
		        	// After running out of memory, both bitmaps are released and no file is
		        	// written.
		        	if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
		        		blurredBitmap.recycle();
		        	}

		        	if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
		        		sourceBitmap.recycle();
		        	}
		        }
				// The task returns nothing. Success shows only as the file existing, which
				// hasImageBeenProcessed checks.
				return null;
			}
		};
		
		// Kick off the Task we've created
		asyncTask.execute();
	}
	
}
