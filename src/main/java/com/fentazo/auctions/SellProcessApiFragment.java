/*
 * Retained, view-less fragment that runs the sell flow's network work: multipart image uploads on
 * AsyncTasks and the consignment POST through Volley. Because the instance survives activity
 * recreation, the upload map, failed and deferred-delete sets and the pending consignment request
 * persist, while mCallbacks is swapped to whichever activity is attached, or null between
 * activities, so events arriving then are dropped. getStatus derives one state from that
 * bookkeeping, uploadImage and deleteImage change it, and onUploadEnded, running on the main
 * thread after each task, settles it.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.NewImageRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Invisible retained fragment that uploads the consignment images and posts the consignment,
 * so that the transfers go on while the activity is recreated.
 */
public class SellProcessApiFragment extends Fragment {

    public static final String TAG = SellProcessApiFragment.class.getSimpleName();

    public static final int STATUS_UPLOAD_FAILED = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_PROCESSING = 2;

    private static final String ENDPOINT_IMAGES = "/images";
    private static final String PART_IMAGE = "image";
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    public interface SellProcessApiCallbacks {
        public void onUploadStarted(File imageFile);

        public void onUploadProgressUpdate(File imageFile, long bytesTransferred, long fileSize);

        public void onUploadFinished(File imageFile, String imageId);

        public void onUploadError(File imageFile, Exception error);

        public void onConsignmentError(Exception error);

        public void onConsignmentSuccess();
    }

    /**
     * Null between onDetach and the next onAttach; every callback site checks it, so events
     * arriving while no activity is attached are dropped.
     */
    private SellProcessApiCallbacks mCallbacks;

    private AuctionsApi mAuctionsApi;

    /**
     * Non-null only while the consignment is pending; both Volley listeners reset it, which is
     * what lets consignItem be called again.
     */
    private Request<?> mConsignRequestInFlight;

    /**
     * Keyed by file so a file has at most one upload at a time; entries are added in uploadImage
     * and removed in onUploadEnded.
     */
    private Map<File, UploadImageTask> mUploadsInFlight = new HashMap<File, UploadImageTask>();

    /**
     * Files whose last upload ended in error and that were not deleted meanwhile; a retry or
     * delete removes them.
     */
    private Set<File> mFailedUploads = new HashSet<File>();

    /**
     * Files the user deleted mid-upload; the file is deleted only after its task ends, so the
     * running upload can still read it.
     */
    private Set<File> mDeletedWhileUploading = new HashSet<File>();

    public static SellProcessApiFragment createInstance() {
        return new SellProcessApiFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain instance...
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throwing here makes a wrong host fail at attach time rather than on the first callback.
        if (activity instanceof SellProcessApiCallbacks)
            mCallbacks = (SellProcessApiCallbacks) activity;
        else
            throw new IllegalStateException("Owner Activity must implement SellProcessApiFragment SellProcessApiCallbacks");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * @return -1 an upload failed, 0 idle or done, 1 uploading images, 2 consigning the item
     */
    public int getStatus() {
        // Checks run in priority order: a pending consignment wins over uploads, and uploads in
        // progress hide earlier failures; for example one failed file plus one still uploading
        // reports STATUS_UPLOADING.
        if (mConsignRequestInFlight != null) {
            return STATUS_PROCESSING;
        } else if (!mUploadsInFlight.isEmpty()) {
            return STATUS_UPLOADING;
        } else if (!mFailedUploads.isEmpty()) {
            return STATUS_UPLOAD_FAILED;
        }
        return STATUS_IDLE;
    }

    public void uploadImage(File imageFile) {
        // A second request for a file already uploading is ignored, so progress and finish events
        // come from one task only.
        if (mUploadsInFlight.containsKey(imageFile)) {
            Log.i(TAG, "uploadImage() : already uploading " + imageFile);
            return;
        }
        // Clearing the failure first lets a retry move getStatus from STATUS_UPLOAD_FAILED back to
        // STATUS_UPLOADING.
        mFailedUploads.remove(imageFile);

        // The auth token is read now on the main thread and passed into the task rather than
        // looked up in the background.
        UploadImageTask task = new UploadImageTask(imageFile, AuthController.getInstance().getAuthToken());
        mUploadsInFlight.put(imageFile, task);
        if (mCallbacks != null) {
            mCallbacks.onUploadStarted(imageFile);
        }
        task.execute();
    }

    /**
     * Deletes the local image; an image still uploading is deleted once its upload ends.
     */
    public void deleteImage(File imageFile) {
        // A deleted image no longer counts as failed, so deleting the only failed image returns
        // getStatus to idle.
        mFailedUploads.remove(imageFile);
        if (mUploadsInFlight.containsKey(imageFile)) {
            mDeletedWhileUploading.add(imageFile);
        } else {
            deleteFile(imageFile);
        }
    }

    public void consignItem(ConsignmentRecord consignmentRecord) {
        // A duplicate request while one is pending is ignored, not queued.
        if (mConsignRequestInFlight != null) {
            Log.i(TAG, "consignItem() : consignment already in progress");
            return;
        }
        // The API wrapper is created lazily on the first consignment and then kept with the
        // retained instance.
        if (mAuctionsApi == null) {
            mAuctionsApi = new AuctionsApi(BaseApplication.getAppInstance().getRequestQueue());
        }

        String authToken = AuthController.getInstance().getAuthToken();
        mConsignRequestInFlight = mAuctionsApi.postConsignItem(consignmentRecord, authToken,
                new Response.Listener<GenericServerResponse>() {
                    @Override
                    public void onResponse(GenericServerResponse response) {
                        mConsignRequestInFlight = null;
                        if (mCallbacks != null) {
                            mCallbacks.onConsignmentSuccess();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mConsignRequestInFlight = null;
                        Log.e(TAG, "error consigning item : " + error);
                        // API errors carry the matching ServerException as their cause
                        Exception exception = error;
                        // Unwrapping the cause gives callers the ServerException where there is
                        // one; otherwise they get the VolleyError itself.
                        if (error.getCause() instanceof Exception) {
                            exception = (Exception) error.getCause();
                        }
                        if (mCallbacks != null) {
                            mCallbacks.onConsignmentError(exception);
                        }
                    }
                });
    }

    private void onUploadEnded(File imageFile, String imageId, Exception error) {
        // Runs on the main thread from onPostExecute, so the maps and sets are only changed on
        // that thread.
        mUploadsInFlight.remove(imageFile);
        boolean deleted = mDeletedWhileUploading.remove(imageFile);
        if (deleted) {
            deleteFile(imageFile);
        }

        if (error != null) {
            Log.e(TAG, "error uploading image " + imageFile + " : " + error);
            // A file deleted during its upload is not recorded as failed, though onUploadError is
            // still delivered.
            if (!deleted) {
                mFailedUploads.add(imageFile);
            }
            if (mCallbacks != null) {
                mCallbacks.onUploadError(imageFile, error);
            }
        } else {
            if (mCallbacks != null) {
                mCallbacks.onUploadFinished(imageFile, imageId);
            }
        }
    }

    /**
     * A file that is already gone is not an error; only a failed delete of an existing file is
     * logged.
     */
    private static void deleteFile(File imageFile) {
        if (imageFile.exists() && !imageFile.delete()) {
            Log.w(TAG, "Unable to delete image " + imageFile);
        }
    }

    /**
     * Server answer to an image upload: the id to put in the consignment's images
     */
    static class NewImageResponse extends GenericServerResponse {
        public NewImageRecord response;
    }

    /**
     * POSTs one image (multipart, part "image") to the consignment images endpoint and reads back its id
     */
    private class UploadImageTask extends AsyncTask<Void, Long, String> {

        private final File mImageFile;
        private final String mAuthToken;
        private Exception mError;

        UploadImageTask(File imageFile, String authToken) {
            mImageFile = imageFile;
            mAuthToken = authToken;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the background thread; the call is synchronous, and progress is reported
            // while ProgressFileBody writes the file.
            OkHttpClient client = BaseApplication.getAppInstance().getClient();
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(PART_IMAGE, mImageFile.getName(), new ProgressFileBody())
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(AuctionsApiURLs.getConsignmentURL() + ENDPOINT_IMAGES)
                    .header("User-Agent", RESTServerPrefs.getInstance().getUserAgentString())
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer " + mAuthToken)
                    .post(body)
                    .build();

            okhttp3.Response response = null;
            try {
                response = client.newCall(request).execute();
                // The JSON body is parsed even for error statuses; the server's error object, if
                // any, becomes a ServerException.
                NewImageResponse imageResponse = JsonParser.getInstance().fromJson(response.body().byteStream(), NewImageResponse.class);
                if (imageResponse.hasError()) {
                    throw ServerException.createInstance(imageResponse.getError());
                }
                return imageResponse.response.getImageID();
            } catch (IOException | ServerException | JsonParser.JsonParsingException e) {
                mError = e;
                return null;
            } finally {
                // The response is closed in every case, including after a parse failure, so the
                // connection is released.
                if (response != null) {
                    response.close();
                }
            }
        }

        /**
         * Called from writeTo on the upload thread; publishProgress hands the values to
         * onProgressUpdate on the main thread.
         */
        private void onBytesWritten(long bytesWritten, long fileSize) {
            publishProgress(bytesWritten, fileSize);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mCallbacks != null) {
                mCallbacks.onUploadProgressUpdate(mImageFile, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(String imageId) {
            onUploadEnded(mImageFile, imageId, mError);
        }

        /**
         * The image file as a request body that reports its progress
         */
        private class ProgressFileBody extends RequestBody {

            private static final int SEGMENT_SIZE = 8192;

            @Override
            public MediaType contentType() {
                return MEDIA_TYPE_JPEG;
            }

            @Override
            public long contentLength() {
                // The file length at the time the request is built is the Content-Length and the
                // progress total.
                return mImageFile.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long fileSize = contentLength();
                Source source = null;
                try {
                    source = Okio.source(mImageFile);
                    long total = 0;
                    long read;
                    // Copies up to SEGMENT_SIZE bytes at a time and flushes after each, so
                    // progress follows bytes handed to the network; for a 20000-byte file read in
                    // full segments the totals reported are 8192, 16384 and 20000.
                    while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                        total += read;
                        sink.flush();
                        onBytesWritten(total, fileSize);
                    }
                } finally {
                    Util.closeQuietly(source);
                }
            }
        }
    }
}
