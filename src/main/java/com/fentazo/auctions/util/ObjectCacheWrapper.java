/*
 * Wraps a CacheManager built over a disk cache and forwards every put, get and existence check to
 * it unchanged, so callers work through one object tied to a cache directory.
 */
package com.fentazo.auctions.util;

import com.iainconnor.objectcache.CacheManager;
import com.iainconnor.objectcache.DiskCache;
import com.iainconnor.objectcache.GetCallback;
import com.iainconnor.objectcache.PutCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

public class ObjectCacheWrapper {
    private CacheManager mCacheManager;

    public ObjectCacheWrapper(File cacheFile, int maxMessageSize) throws IOException {
        // The disk cache lives in an "objectCache" subdirectory of the given file, and
        // maxMessageSize is passed on as the DiskCache's third argument.
        File cacheDir = new File(cacheFile, "objectCache");

        DiskCache cache = new DiskCache(cacheDir, 25, maxMessageSize);
        mCacheManager = CacheManager.getInstance(cache);
    }

    public void putAsync(String key, Object data, int lifetime, boolean overwrite, PutCallback callback) {
        mCacheManager.putAsync(key, data, lifetime, overwrite, callback);
    }

    public boolean put(String key, Object data, int lifetime, boolean overwrite) {
        return mCacheManager.put(key, data, lifetime, overwrite);
    }

    public void putAsync(String key, Object data, PutCallback callback) {
        mCacheManager.putAsync(key, data, callback);
    }

    /**
     * classOfType and type are both handed to the manager so it can rebuild the stored value,
     * generic types included.
     */
    public Object get(String key, Class classOfType, Type type) {
        return mCacheManager.get(key, classOfType, type);
    }

    public boolean put(String key, Object data) {
        return mCacheManager.put(key, data);
    }

    public void getAsync(String key, Class classOfType, Type type, GetCallback callback) {
        mCacheManager.getAsync(key, classOfType, type, callback);
    }

    /**
     * Only the key is passed on; the class argument plays no part in the check.
     */
    public <T> boolean exists(String key, Class<T> t) {
        return mCacheManager.exists(key);
    }
}
