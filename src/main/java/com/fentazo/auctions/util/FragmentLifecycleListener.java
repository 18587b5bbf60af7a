/*
 * Callbacks for a fragment being resumed or paused, each receiving that fragment.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;

public interface FragmentLifecycleListener {

    void onResumeFragment(Fragment fragment);

    void onPauseFragment(Fragment fragment);
}
