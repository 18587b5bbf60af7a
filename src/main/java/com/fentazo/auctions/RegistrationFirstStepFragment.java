/*
 * Base for the first registration step, letting a branded build supply its own screen.
 * createInstance loads a branding subclass by name through reflection and uses it if it can be
 * created; otherwise it falls back to RegistrationFirstStepFragmentDefaultImpl.
 */
package com.fentazo.auctions;

import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class RegistrationFirstStepFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "RegistrationFirstStepFragment";

    @Override
    protected abstract String getAnalyticsScreenName();

    @Override
    public abstract void onClick(View v);

    public static RegistrationFirstStepFragment createInstance() {
        return createFragmentInstance();
    }

    /**
     * Reflection needs a public no-arg constructor on the branded class. Lookup and creation
     * errors are swallowed and isDefault stays true, so the finally block logs and substitutes the
     * default. On success the early return happens with isDefault false, and the finally block
     * changes nothing.
     */
    private static RegistrationFirstStepFragment createFragmentInstance() {
        boolean isDefault = true;
        RegistrationFirstStepFragment registrationFirstStepFragment = null;
        try {
            Class<?> clazz = Class.forName("com.fentazo.auctions.branding.RegistrationFirstStepFragmentBrandImpl");
            registrationFirstStepFragment = (RegistrationFirstStepFragment) clazz.newInstance();
            if (registrationFirstStepFragment != null) {
                isDefault = false;
                return registrationFirstStepFragment;
            }
        } catch (ClassNotFoundException ignored) {

        } catch (java.lang.InstantiationException ignored) {

        } catch (IllegalAccessException ignored) {

        } finally {
            if(isDefault) {
                LogUtil.LOGD(TAG, "Using standard register first step fragment impl");
                registrationFirstStepFragment =
                        new RegistrationFirstStepFragmentDefaultImpl();
            }
        }
        return registrationFirstStepFragment;
    }
}
