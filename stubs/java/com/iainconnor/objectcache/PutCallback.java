// Stand-in for com.iainconnor.objectcache.PutCallback (ObjectCache library, not served by any registry here):
// the answer of CacheManager.putAsync, given on the main thread.
package com.iainconnor.objectcache;

public interface PutCallback {
    void onSuccess();

    void onFailure(Exception e);
}
