/*
 * Headless retained fragment that fetches the customer detail record from the server through
 * AuctionsApi on Volley and reports it to the owner activity through Listener. A fetch starts when
 * the activity is created, if no record is cached and the user is registered, and again on each
 * refresh. At most one request is pending at a time. Network errors are retried with a growing
 * delay up to a limit; other errors, and network errors once retries run out, go to
 * onUserRecordError. Because the instance is retained, the record, the pending request and the
 * retry count survive activity recreation.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

/**
 *
 * simple Invisible fragment that will retrieve the CustomerProfile
 * information from the server
 */
public class UserStateFragment extends Fragment {
    public static final String TAG = UserStateFragment.class.getSimpleName();
    /**
     * With 3, a network failure is retried at most twice: after the first failure wait 3000 ms,
     * after the second 6000 ms, and the third failure resets the count and reports the error.
     */
    public static final int MAX_NUM_ATTEMPTS = 3;
    public static final int MIN_TIME_BETWEEN_ATTEMPTS = 3000; // 3s

    private AuctionsApi mAuctionsApi;

    /**
     * Non-null while a request is pending, which stops queryServer from sending a duplicate;
     * cleared by both response listeners and by a forced refresh.
     */
    private Request<?> mRequestInFlight;

    /**
     * Counts consecutive network failures; reset on success or once the error is reported.
     */
    private int mRetryAttempts = 0;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment, and delayed retries run there.
     */
    private Handler mHandler = new Handler();

    private CustomerDetailRecord mRecord;

    private Listener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain instance...
        setRetainInstance(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener)
            mListener = (Listener) activity;
        else
            throw new IllegalStateException("Owner Activity must implement UserStateFragment Listener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so responses that arrive while detached go to no activity; they still update
        // mRecord, which stays readable through getRecord.
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only once, since the retained instance keeps it across activity recreation.
        if (mAuctionsApi == null)
            mAuctionsApi = new AuctionsApi(getRequestQueue());

        // A record cached from an earlier attach skips the fetch.
        if (mRecord == null && AuthController.getInstance().isRegistered()) {
            queryServer();
        }
    }

    protected BaseApplication getBaseApplication() {
        return (BaseApplication) getActivity().getApplication();
    }

    protected RequestQueue getRequestQueue() {
        return getBaseApplication().getRequestQueue();
    }


    private void queryServer() {
        // A call while a request is pending does nothing.
        if (mRequestInFlight == null) {
            Log.i(TAG, "querying Server for user information");
            String apiKey = AuthController.getInstance().getAuthToken();
            // Without an auth token, no request is sent and the listener is never called.
            if (apiKey != null) {
                mRequestInFlight = mAuctionsApi.getUserInfo(apiKey,
                        new Response.Listener<CustomerDetailResponse>() {
                            @Override
                            public void onResponse(CustomerDetailResponse response) {
                                mRequestInFlight = null;
                                mRetryAttempts = 0;
                                mRecord = response.response;
                                if (mListener != null)
                                    mListener.onUserRecordUpdate(mRecord);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mRequestInFlight = null;
                                Log.e(TAG, "error retrieving user info : " + error);
                                if (error instanceof NetworkError) {
                                    mRetryAttempts++;
                                    if (mRetryAttempts < MAX_NUM_ATTEMPTS) {
                                        // The delay grows linearly with the attempt number: 1 ×
                                        // 3000 ms, then 2 × 3000 ms.
                                        long timeDelay = mRetryAttempts * MIN_TIME_BETWEEN_ATTEMPTS;
                                        Log.i(TAG, "Failed to retrieve user info.. retrying in " + timeDelay + "ms");
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                refresh(false);
                                            }
                                        }, timeDelay);
                                        // Returning here skips the error report while a retry is
                                        // scheduled.
                                        return;
                                    } else {
                                        mRetryAttempts = 0;
                                    }
                                }
                                // error during refresh - inform the owner/listener
                                if (mListener != null)
                                    mListener.onUserRecordError(error.getCause());
                            }
                        });
            }
        }
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * force cancels any pending request and clears the guard so queryServer can start a new one; a
     * cancelled Volley request delivers no response.
     */
    public void refresh(boolean force) {
        if (force) {
            if (mRequestInFlight != null)
                mRequestInFlight.cancel();
            mRequestInFlight = null;
        }
        queryServer();
    }

    /**
     * Null until the first successful response.
     */
    public CustomerDetailRecord getRecord() {
        return mRecord;
    }

    public interface Listener {
        public void onUserRecordUpdate(CustomerDetailRecord record);

        public void onUserRecordError(Throwable cause);
    }
}
