/*
 * Shows a live video stream from an OpenTok session described by the VideoMetaData in the
 * fragment's arguments. onCreateView reads the metadata, wires the views, shows the spinner and
 * opens a session. The session callbacks subscribe to each incoming stream, and the subscriber
 * callbacks attach that subscriber's view to the video container. The session is disconnected in
 * onStop and rebuilt on the next onResume through the mDisconnectedOnStop flag. Errors bring up an
 * error panel whose reconnect button builds a fresh session.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

public class VideoFragment extends BaseFragment implements Session.SessionListener, Session.ConnectionListener,
        SubscriberKit.SubscriberListener, View.OnClickListener {

    private static final String TAG = VideoFragment.class.getName();

    /**
     * Bundle key that newInstance writes the metadata under and onCreateView reads it back from.
     */
    public static final String ARG_VIDEO_META_DATA = TAG + ".videoMetaData";

    // Container Views
    private RelativeLayout mVideoContainer;
    private LinearLayout mErrorContainer;
    private ProgressBar mProgressBar;

    private Button mReconnectButton;

    private Subscriber mSubscriber;
    private Session mSession;
    private Handler mHandler;

    private VideoMetaData mVideoMetaData;

    /**
     * Set when onStop disconnects the session, so onResume builds a new session instead of
     * resuming the disconnected one. It is cleared before that rebuild.
     */
    private boolean mDisconnectedOnStop;

    /**
     * @deprecated use a newInstance() factory method
     */
    @Deprecated
    public VideoFragment() {}

    /**
     * The metadata goes into the arguments rather than a field, so a fragment that the system
     * re-creates still has the api key, session id and token.
     */
    public static VideoFragment newInstance(VideoMetaData videoMetaData) {
        VideoFragment fragment = new VideoFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_META_DATA, videoMetaData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = layoutInflater.inflate(R.layout.fragment_video, container, false);
        Bundle args = getArguments();
        if (args == null) {
            // Without arguments there is nothing to connect with, so the fragment fails at once
            // instead of failing later inside createSession.
            throw new RuntimeException("You cannot create VideoFragment without Video meta data");
        }
        mVideoMetaData = args.getParcelable(ARG_VIDEO_META_DATA);
        // Initialize Views
        mVideoContainer = (RelativeLayout) v.findViewById(R.id.videoContainer);
        mErrorContainer = (LinearLayout) v.findViewById(R.id.errorContainer);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mReconnectButton = (Button) v.findViewById(R.id.btnReconnect);
        mReconnectButton.setOnClickListener(this);
        // Created on the main thread in onCreateView, so the runnables that reloadInterface posts
        // touch the views on that thread.
        mHandler = new Handler();
        // The spinner stays up until attachSubscriberView runs for a connected subscriber.
        showProgressBar(true);
        createSession();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session must be rebuilt before mSession.onResume is called, or that call would go to
        // the session disconnected in onStop.
        if (mDisconnectedOnStop) {
            mDisconnectedOnStop = false;
            createSession();
        }
        // This also runs on the first resume after onCreateView, relying on createSession having
        // already set mSession. reloadInterface then re-attaches the view of any existing
        // subscriber.
        mSession.onResume();
        reloadInterface();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSession.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSession != null) {
            // Leaving the session connected while stopped is avoided; the flag tells onResume to
            // reconnect.
            mSession.disconnect();
            mDisconnectedOnStop = true;
        }
    }

    @Override
    public void onDestroy() {
        if (mSession != null) {
            mSession.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // showErrorView(false) hides the panel and turns the spinner back on. createSession
            // then replaces mSession with a new connection.
            case R.id.btnReconnect:
                showErrorView(false);
                createSession();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(Session session) {
        LogUtil.LOGD(TAG, "Connected to session" + session.getSessionId());
    }

    @Override
    public void onDisconnected(Session session) {

    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // A later stream replaces the subscriber held in mSubscriber, and onStreamDropped
        // unsubscribes whichever subscriber is current.
        mSubscriber = new Subscriber(getContext(), stream);
        mSession.subscribe(mSubscriber);
        // Registering this fragment routes the subscriber's connect, disconnect and error events
        // to the SubscriberKit overloads below.
        mSubscriber.setSubscriberListener(this);
        LogUtil.LOGD(TAG, "Stream received " + stream.getName());
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        mSession.unsubscribe(mSubscriber);
        // The spinner covers the video until another stream arrives and its subscriber connects.
        showProgressBar(true);
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        LogUtil.LOGD(TAG, opentokError.getMessage());
        showErrorView(true);
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        LogUtil.LOGD(TAG, "Connection created");
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {

    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        // The view is attached only after the subscriber reports a connection, and then after
        // reloadInterface's delay.
        reloadInterface();
        LogUtil.LOGD(TAG, "OnConnected to stream " + subscriberKit.getSession().getSessionId());
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        LogUtil.LOGD(TAG, "Disconnected from stream");
        showProgressBar(true);
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        LogUtil.LOGD(TAG, opentokError.getMessage());
        showErrorView(true);
    }

    /**
     * Create a new session
     */
    private void createSession() {
        // Builds the session from the metadata's api key and session id, connects it with the
        // token, and registers this fragment for connection and session events.
        mSession = new Session(getContext(), mVideoMetaData.api_key, mVideoMetaData.session_id);
        mSession.connect(mVideoMetaData.token);
        mSession.setConnectionListener(this);
        mSession.setSessionListener(this);
    }

    /**
     * Update the interface to reflect whether we are connecting
     * to the Opentok service or not.
     */
    private void reloadInterface() {
        // The spinner is shown at once. After 500 ms the subscriber view is attached if a
        // subscriber exists. If none exists yet, the spinner stays until
        // onConnected(SubscriberKit) calls this again.
        showProgressBar(true);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mSubscriber != null) {
                    attachSubscriberView();
                }
            }
        }, 500);
    }

    private void attachSubscriberView() {
        // Clearing the container first keeps only one subscriber view inside it, filling the whole
        // area.
        mVideoContainer.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mVideoContainer.addView(mSubscriber.getView(), layoutParams);
        showProgressBar(false);
    }

    private void showProgressBar(boolean show) {
        // The spinner and the video container are exclusive. With show true, the spinner is
        // VISIBLE and the video is GONE; with false, the reverse.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mVideoContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * @param show true to show error view, false to make it invisible
     */
    private void showErrorView(boolean show) {
        // With show true, the spinner is hidden and the video container is shown, so the error
        // panel appears with the video area visible. With show false, the spinner comes back while
        // the panel is hidden.
        showProgressBar(!show);
        mErrorContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
