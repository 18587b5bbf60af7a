// Stand-in for com.iainconnor.objectcache.CacheManager (ObjectCache library, not served by any registry here):
// keeps objects as JSON (Gson) in a DiskCache, each with an optional lifetime. Written from what ObjectCacheWrapper calls.
package com.iainconnor.objectcache;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager {
    /** lifetime of an entry that does not expire */
    public static final int NO_EXPIRY = -1;

    private static CacheManager instance;

    private final DiskCache diskCache;
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler mainHandler;

    public static synchronized CacheManager getInstance(DiskCache diskCache) {
        if (instance == null || instance.diskCache != diskCache) {
            instance = new CacheManager(diskCache);
        }
        return instance;
    }

    private CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    /**
     * @return whether an entry that has not expired exists for the key
     */
    public boolean exists(String key) {
        return readEntry(key) != null;
    }

    /**
     * @param classOfType the object's class, used when type is null
     * @param type the object's full (generic) type
     * @return the cached object, or null if there is none or it has expired
     */
    public Object get(String key, Class classOfType, Type type) {
        JsonObject entry = readEntry(key);
        if (entry == null) {
            return null;
        }
        return gson.fromJson(entry.get("data"), type != null ? type : classOfType);
    }

    public boolean put(String key, Object object) {
        return put(key, object, NO_EXPIRY, true);
    }

    /**
     * @param lifetime seconds the entry stays valid, or NO_EXPIRY
     * @param overwrite whether an entry that has not expired may be replaced
     * @return whether the object was stored
     */
    public boolean put(String key, Object object, int lifetime, boolean overwrite) {
        if (!overwrite && exists(key)) {
            return false;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("expiry", lifetime == NO_EXPIRY ? NO_EXPIRY : System.currentTimeMillis() + lifetime * 1000L);
        entry.add("data", gson.toJsonTree(object));
        try {
            diskCache.setKeyValue(key, entry.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void getAsync(final String key, final Class classOfType, final Type type, final GetCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object object = get(key, classOfType, type);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(object);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    public void putAsync(String key, Object object, PutCallback callback) {
        putAsync(key, object, NO_EXPIRY, true, callback);
    }

    public void putAsync(final String key, final Object object, final int lifetime, final boolean overwrite,
            final PutCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean stored = put(key, object, lifetime, overwrite);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (stored) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(new IOException("Not stored: " + key));
                        }
                    }
                });
            }
        });
    }

    private synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * @return the entry of the key if it exists and has not expired; an expired one is removed
     */
    private JsonObject readEntry(String key) {
        String value;
        try {
            value = diskCache.getValue(key);
        } catch (IOException e) {
            return null;
        }
        if (value == null) {
            return null;
        }
        JsonObject entry = gson.fromJson(value, JsonObject.class);
        long expiry = entry.get("expiry").getAsLong();
        if (expiry != NO_EXPIRY && expiry < System.currentTimeMillis()) {
            diskCache.remove(key);
            return null;
        }
        return entry;
    }
}
