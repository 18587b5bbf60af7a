/*
 * Saves the user's shipping address on the server as a queued job. It updates the existing home
 * address if the cached profile has one, and otherwise creates a new one. It then reloads the
 * profile and posts a success or failure event.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class AddShippingAddressJob extends BaseUserJob {
	private static final String TAG = RegisterToBidJob.class.getSimpleName();

	private AddressEntry mAddressEntry;

	/**
	 * These are transient, so they are skipped when the job is serialized. They hide the base
	 * class's fields of the same names, which refreshUserData still uses.
	 */
	transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
	transient UserController userController = BaseApplication.getAppInstance().getUserController();
	
	public AddShippingAddressJob(AddressEntry entry) {
		// Priority is 1000, and jobs that share this group id run one at a time.
		super(new Params(1000).groupBy("add-shipping_address"));
		mAddressEntry = entry;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		LogUtil.LOGD(TAG, "onRun()");

		CustomerDetailRecord profile = userController.getUserProfile();
		AddressEntry homeEntry = profile != null ? profile.getHomeAddress() : null;

        // Update the existing home address if there is one, otherwise create it
        if (homeEntry != null) {
            // The server's copy replaces the entry, so the success event carries the address as
            // stored, with its id.
            mAddressEntry = apiService.updateUserAddress(homeEntry.getId(),
                    mAddressEntry);
        } else {
		    mAddressEntry = apiService.createUserAddress(mAddressEntry);
        }
		refreshUserData();
		EventBus.getDefault().post(new AddAddressSuccessEvent(mAddressEntry));
	}

	@Override
	protected void onCancel() {
		//Currently ignored
	}


	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		LogUtil.LOGE(TAG, throwable, "Failed to register for creditCard");
		EventBus.getDefault().post(new AddAddressFailedEvent(throwable));
		// Failure is reported once through the event and is never retried.
		return false;
	}

}
