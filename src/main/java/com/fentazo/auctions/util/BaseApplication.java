/*
 * Builds the app-wide services once in onCreate and keeps them for the life of the process,
 * handing them out through getters and a static instance. The controllers share one JobManager,
 * and GCM registration starts at launch only when a signed-in user exists.
 */
package com.fentazo.auctions.util;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.GcmController;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * The application: creates and hands out the app-wide services.
 */
public class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * 1024 * 1024 = 1,048,576, passed to ObjectCacheWrapper as its size.
     */
    private static final int OBJECT_CACHE_SIZE = 1024 * 1024;

    private static BaseApplication sInstance;

    private JobManager mJobManager;
    private RequestQueue mRequestQueue;
    private OkHttpClient mClient;
    private AuctionsApiServiceAdapter mApiService;
    private ObjectCacheWrapper mObjectCacheManager;
    private UserController mUserController;
    private LotController mLotController;
    private BidController mBidController;
    private AuctionController mAuctionController;
    private GcmController mGcmController;
    private EventBus mLiveSalesEventBus;

    public static BaseApplication getAppInstance() {
        return sInstance;
    }

    /**
     * Works from any Context, since it goes through getApplicationContext; the cast holds only
     * while this class is the app's Application.
     */
    public static BaseApplication get(Context context) {
        return (BaseApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run by the initialisers below can already reach getAppInstance.
        sInstance = this;

        // Must come before the isRegistered check at the end, and before any activity reads
        // AuthController.getInstance, which returns null until here.
        AuthController.init(this);
        ImageLoaderWrapper.init(this);
        try {
            // If the cache cannot be opened the field stays null, and that null is what
            // UserController and getObjectCacheManager receive.
            mObjectCacheManager = new ObjectCacheWrapper(getCacheDir(), OBJECT_CACHE_SIZE);
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Failed to open the object cache");
        }

        mJobManager = new JobManager(this);
        mRequestQueue = Volley.newRequestQueue(this);
        mClient = new OkHttpClient();
        mApiService = new AuctionsApiServiceAdapter(mClient);
        // A bus of its own, separate from EventBus.getDefault, so live sale events reach only
        // subscribers registered on this instance.
        mLiveSalesEventBus = new EventBus();

        mUserController = new UserController(mJobManager, mObjectCacheManager);
        mLotController = new LotController(mJobManager);
        mBidController = new BidController(mJobManager);
        mAuctionController = new AuctionController(mJobManager);
        mGcmController = new GcmController(this, mJobManager);
        // Reads the stored token and its expiry: an expired token counts as signed out, and then
        // no registration is started.
        if (AuthController.getInstance().isRegistered()) {
            mGcmController.registerToGcm();
        }
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(mGcmController); // it registered itself on the app-wide bus
        super.onTerminate();
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public AuctionsApiServiceAdapter getApiService() {
        return mApiService;
    }

    public ObjectCacheWrapper getObjectCacheManager() {
        return mObjectCacheManager;
    }

    public ImageLoaderWrapper getImageLoader() {
        return ImageLoaderWrapper.getImageLoader();
    }

    public UserController getUserController() {
        return mUserController;
    }

    public LotController getLotController() {
        return mLotController;
    }

    public BidController getBidController() {
        return mBidController;
    }

    public AuctionController getAuctionController() {
        return mAuctionController;
    }

    public GcmController getGcmController() {
        return mGcmController;
    }

    public EventBus getLiveSalesEventBus() {
        return mLiveSalesEventBus;
    }
}
