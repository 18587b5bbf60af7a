// Stand-in for com.iainconnor.objectcache.GetCallback (ObjectCache library, not served by any registry here):
// the answer of CacheManager.getAsync, given on the main thread.
package com.iainconnor.objectcache;

public interface GetCallback {
    /**
     * @param object the cached object, or null if there is none or it has expired
     */
    void onSuccess(Object object);

    void onFailure(Exception e);
}
