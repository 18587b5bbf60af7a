package com.fentazo.auctions.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.event.GcmDeviceRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmDeviceRegistrationSuccessEvent;
import com.fentazo.auctions.event.GcmRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmRegistrationSuccessEvent;
import com.fentazo.auctions.svc.job.GcmDeviceRegistrationJob;
import com.fentazo.auctions.svc.job.GcmRegistrationJob;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.util.AppVersion;
import com.fentazo.auctions.util.Installation;
import com.fentazo.auctions.util.Prefs;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

/**
 * Manages the process of registering the GCM with our local data
 * and then sharing that registration with the Auction server.
 * Keeps track of a successful device registration so it isn't done on every init.
 */
public class GcmController {

	private JobManager mJobManager;
	
	private Context mContext;
	
	private static final String KEY_REG_ID = "registrationId";
	private static final String KEY_DEVICE_REGISTERED = "deviceRegistered";
	private boolean isInProgress;

	/**
	 * Creates a GcmController instance
	 * 
	 * @param context
	 *            The context used for loading and saving from shared prefs
	 * 
	 * @param jobManager
	 *            The job manager for handling jobs.
	 */
	public GcmController( Context context, JobManager jobManager ) {
		mJobManager = jobManager;
		mContext = context;
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Starts the registration process 
	 */
	public void registerToGcm(){
		// isInProgress prevents overlapping runs. It is cleared by a registration error, by either
		// device event, or by clearGcmData.
		if ("YOUR_GCM_SENDER_ID" != null && !isInProgress){
			isInProgress = true;
			
			String savedAppVersionName = AppVersion.getSavedAppVersionName(mContext); 
			String currentVersionAppName = AppVersion.getCurrentVersionAppName(mContext);
		
			// if the app version has changed, mark device not registered
			boolean isSameVersion = currentVersionAppName.equals(savedAppVersionName);
			if (!isSameVersion) {
				// A version change forces both a new GCM registration id and a new device
				// registration with the server.
				setDeviceAsRegistered(false);
			}
			
			if ( savedAppVersionName == null || !isSameVersion) {
				AppVersion.saveCurrentVersionName(mContext);
			}
			
			String registrationId = getRegistrationId();
			if (registrationId == null || !isSameVersion) {
				// Device registration follows from GcmRegistrationSuccessEvent once the new id
				// arrives.
				mJobManager.addJobInBackground(new GcmRegistrationJob(mContext));
			
			} else {
				// registration id is there and app has not changed.
				// if device is not registered, register it.
				if (registrationId != null && !isDeviceRegistered()) {
					registerDevice(registrationId);
				}
			}
		}
	}
	
	/**
	 * Clears GCM related stored data
	 */
	public void clearGcmData(){
		isInProgress = false;
		// Removing the stored id makes the next registerToGcm request a new one.
		storeGcmRegistrationId(null);
		setDeviceAsRegistered(false);
	}
		
	public void onEventMainThread(GcmRegistrationSuccessEvent event){
		String registrationId = event.getRegistrationId();
		// The id is saved before the device job is queued. A failed device registration then
		// retries with this id on the next registerToGcm.
		storeGcmRegistrationId(registrationId);
		//Now we have to register the device into the server
		registerDevice(registrationId);
	}
	
	public void onEventMainThread(GcmRegistrationErrorEvent event){
		isInProgress = false;
	}
	
	public void onEventMainThread(GcmDeviceRegistrationSuccessEvent event){
		isInProgress = false;
		setDeviceAsRegistered(true);
	}
	
	public void onEventMainThread(GcmDeviceRegistrationErrorEvent event){
		isInProgress = false;
		setDeviceAsRegistered(false);
	}
	
	private void registerDevice(String registrationId){
		String deviceID = Installation.id(mContext);
		DeviceEntry entry = new DeviceEntry(registrationId, deviceID);
		mJobManager.addJobInBackground(new GcmDeviceRegistrationJob(entry));
	}
	
	public void storeGcmRegistrationId(String registrationId) {
		SharedPreferences prefs = Prefs.get(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_REG_ID, registrationId);
		// commit writes synchronously, and here it runs on the main thread from the event
		// handlers.
		editor.commit();
	}
	
	private String getRegistrationId() {
		SharedPreferences prefs = Prefs.get(mContext);
		return prefs.getString(KEY_REG_ID, null);
	}
	
	private void setDeviceAsRegistered(boolean registered) {
		SharedPreferences prefs = Prefs.get(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_DEVICE_REGISTERED, registered);
		editor.commit();
	}
	
	private boolean isDeviceRegistered() {
		SharedPreferences prefs = Prefs.get(mContext);
		// Defaults to false, so a fresh install always registers the device.
		return prefs.getBoolean(KEY_DEVICE_REGISTERED, false);
	}
	

}
