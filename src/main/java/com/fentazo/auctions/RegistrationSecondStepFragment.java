/*
 * Base for the second registration step, with the screen chosen the same way as for the first
 * step. A branding subclass is loaded by name through reflection, and
 * RegistrationSecondStepFragmentDefaultImpl is used when it can't be loaded or created.
 * createInstance then stores the given shipping address in the arguments of whichever class was
 * picked.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class RegistrationSecondStepFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "RegistrationSecondStepFragment";
    /**
     * The key under which createInstance stores the shipping address; code reading the address
     * must use this same key.
     */
    public static final String ARG_SHIPPING_ADDRESS = "arg_shipping_address";

    @Override
    protected abstract String getAnalyticsScreenName();

    @Override
    public abstract void onClick(View v);

    /**
     * Arguments are set after creation, so a branded class and the default one get the address the
     * same way; a null address is stored as null.
     */
    public static RegistrationSecondStepFragment createInstance(AddressEntry addressEntry) {
        RegistrationSecondStepFragment registrationSecondStepFragment = createFragmentInstance();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHIPPING_ADDRESS, addressEntry);
        registrationSecondStepFragment.setArguments(args);
        return registrationSecondStepFragment;
    }

    /**
     * If the branded class can't be found or created, the error is ignored and the finally block
     * logs and falls back to the default. A successful lookup returns early with isDefault false.
     */
    private static RegistrationSecondStepFragment createFragmentInstance() {
        boolean isDefault = true;
        RegistrationSecondStepFragment registrationFirstStepFragment = null;
        try {
            Class<?> clazz = Class.forName("com.fentazo.auctions.branding.RegistrationSecondStepFragmentBrandImpl");
            registrationFirstStepFragment = (RegistrationSecondStepFragment) clazz.newInstance();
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
                        new RegistrationSecondStepFragmentDefaultImpl();
            }
        }
        return registrationFirstStepFragment;
    }
}
