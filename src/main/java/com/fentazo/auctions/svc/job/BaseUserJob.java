/*
 * Base class for user-account jobs. It takes the API service, object cache and user controller
 * from the application at construction, and it never retries after a failure. saveUserAuthInfo
 * stores credentials and the access token through AuthController. refreshUserData reloads the
 * current user's profile, caches it and hands it to the user controller.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ObjectCacheWrapper;
import com.path.android.jobqueue.Params;

/**
 * Class for jobs dealing with user: creating account, updating account, login,
 * logout, getting user data, etc.
 * 
 */
public class BaseUserJob extends BaseJob {

	protected AuctionsApiServiceAdapter apiService = BaseApplication
			.getAppInstance().getApiService();

	protected ObjectCacheWrapper objectCacheMgr = BaseApplication
			.getAppInstance().getObjectCacheManager();

	protected UserController userController = BaseApplication.getAppInstance().getUserController();

	public BaseUserJob(Params params) {
		super(params);
	}

	@Override
	public void onAdded() {
		//Currently ignored
	}

	@Override
	public void onRun() throws Throwable {
		//Currently ignored
	}

	@Override
	protected void onCancel() {

	}
	/**
	 * Saves the user's credentials and auth token.
	 * @param authObject
	 * @param username
	 * @param password
	 */
	public void saveUserAuthInfo(AuthObject authObject, String username, String password) {
		AuthController.getInstance().saveCredentials(username, password);
		AuthController.getInstance().setAuthToken(
				authObject.access_token, authObject.expires_in);
	}
	
	public CustomerDetailRecord refreshUserData() throws ServerException {
		// Signals the start of an update before the fetch. If getCurrentUserInfo throws or returns
		// null, onUserProfileUpdated is not called for it.
		userController.onStartUserProfileUpdates();

		
		CustomerDetailResponse customerResponse = apiService.getCurrentUserInfo();
        CustomerDetailRecord customerDetailRecord = null;
		if (customerResponse != null) {
            customerDetailRecord = customerResponse.response;
            // The record is cached under its CACHE_TAG before the controller is told, so cache
            // readers already see it when the controller is notified.
            objectCacheMgr.put(CustomerDetailRecord.CACHE_TAG,
                    customerDetailRecord);

            userController.onUserProfileUpdated(customerDetailRecord);
        }

		return customerDetailRecord;
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returns false, so a failed user job is dropped rather than run again.
		return false;
	}
}
