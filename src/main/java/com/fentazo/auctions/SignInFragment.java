/*
 * Base for the sign-in screen. A branded implementation is chosen at runtime by reflection, with
 * the default implementation as fallback when that class is absent or cannot be instantiated. A
 * host that implements Callbacks receives guest sign-in.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class SignInFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SignInFragment";

    protected Callbacks mCallbacks;

    public static SignInFragment createInstance() {
        return createFragmentInstance();
    }

    private static SignInFragment createFragmentInstance() {
        SignInFragment result = null;
        try {
            Class clazz=
                    Class.forName("com.fentazo.auctions.branding.SignInFragmentBrandImpl");
            // The branded class needs a public no-argument constructor; instantiation failures are
            // caught below.
            result = (SignInFragment) clazz.newInstance();
            if( result != null ){
                return result;
            }
        } catch (ClassNotFoundException e) {
        } catch (java.lang.InstantiationException e) {
        } catch (IllegalAccessException e) {
        } finally {
            // The finally block runs on every path, so any failure leaves result null and the
            // default implementation is returned.
            if (result == null) {
                LogUtil.LOGD(TAG, "Using standard sign in fragment impl");
                result = new SignInFragmentDefaultImpl();
            }
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Implementing Callbacks is optional; for other hosts mCallbacks stays null.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    public interface Callbacks {

        public void onSignInAsGuestClicked();
    }

    protected abstract String getAnalyticsScreenName();

    public abstract void onClick(View v);
}
