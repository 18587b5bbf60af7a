/*
 * Runs the account requests for its host activity (Facebook login, e-mail registration, Facebook
 * registration, password change and password reset) through AuctionsApi and reports each outcome
 * back through the Listener interface. The host must implement Listener, or attaching fails. The
 * instance is retained across activity recreation, so the api object and any pending request
 * survive while the listener is swapped in onAttach and onDetach. mRequestInFlight allows one
 * request at a time, and calls made while one is pending are dropped silently. Successful
 * responses store tokens or credentials in the AuthController singleton.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.ErrorMessage;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.FacebookWrapper;

public class AuthFragment extends Fragment {

    public static final String TAG = AuthFragment.class.getSimpleName();
    
    // Instance fields ................................................................................................

    private AuctionsApi mAuctionsApi;

    /**
     * This is the host activity while attached and null between onDetach and the next onAttach.
     * Every callback checks it, so a response that arrives in that gap is not reported to anyone.
     */
    private Listener mListener;

    /**
     * Non-null while a request is pending. Each response and error handler sets it back to null,
     * which is what allows the next public call through.
     */
    private Request<?> mRequestInFlight;

    // Lifecycle ......................................................................................................

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // A retained fragment is not destroyed on configuration change, so mAuctionsApi and
        // mRequestInFlight carry over to the recreated activity.
        setRetainInstance( true );
    }

    // ................................................................................................................

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );

        // Fails fast during attach, so every later callback can rely on the host implementing
        // Listener.
        if ( !(activity instanceof Listener) )
            throw new IllegalStateException( "Owner Activity must implement AuthFragment Listener" );

        mListener = (Listener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // ................................................................................................................

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // The null check keeps the existing api on a retained instance. This must have run before
        // any public request method, because those methods dereference mAuctionsApi directly.
        if ( null == mAuctionsApi ) mAuctionsApi = new AuctionsApi( getRequestQueue() );
    }

    // Helpers ........................................................................................................

    protected BaseApplication getBaseApplication() {
        // Assumes the application object is a BaseApplication, and needs the fragment to be
        // attached so that getActivity is not null.
        return (BaseApplication)getActivity().getApplication();
    }

    protected RequestQueue getRequestQueue() {
        return getBaseApplication().getRequestQueue();
    }

    // Public routines ................................................................................................

    /**
     * Attempt to login the user with the provided Facebook token.
     *
     * @param facebookToken Facebook access token to use for login
     */
    public void loginUser( final String facebookToken ) {
        // While another request is pending, this call is ignored and the listener gets no callback
        // for it.
        if ( null == mRequestInFlight ) {

            mRequestInFlight = mAuctionsApi.postFacebookSSO( facebookToken, new Response.Listener<AuthObject>() {

                @Override public void onResponse( AuthObject authObject ) {
                    AuthController.getInstance().saveFacebookAccount( null );
                    // A null body still ends in onAuthSuccess, but no new token is stored.
                    if (authObject!=null){
                    	AuthController.getInstance().setAuthToken( authObject.access_token, authObject.expires_in );	
                    }
                    
                    // The gate is reopened before the listener is notified, so the listener may
                    // start another request from inside its callback.
                    mRequestInFlight = null;
                    if ( null != mListener ) mListener.onAuthSuccess( AuthController.getInstance() );
                }
            }, new Response.ErrorListener() {

                @Override public void onErrorResponse( VolleyError volleyError ) {
                    Log.i(TAG, "volleyError=" + volleyError);
                    mRequestInFlight = null;
                    // The exception wrapped by Volley is passed on when there is one, otherwise
                    // the VolleyError itself. Login failures go to onAuthError, while the other
                    // operations report transport failures through onVolleyError.
                    if ( null != mListener ) mListener.onAuthError( volleyError.getCause() != null ? volleyError.getCause() : volleyError );
                }
            } );
        }
    }
    
    /**
     * Attempt to register the user with the provided credentials.
     *
     * @param userName E-mail to register with
     * @param password Password to use for login
     * @param firstName First name of the user
     * @param lastName Last name of the user
     * @param phoneNumber Phone number of the user
     */
    public void registerUser( final String userName, final String password, final String firstName, final String lastName, final String phoneNumber) {
        if ( null == mRequestInFlight ) {

            mRequestInFlight = mAuctionsApi.postRegister(userName, password,firstName,lastName,phoneNumber, new Response.Listener<AuthObject>() {

                @Override public void onResponse( AuthObject authObject ) {
                    // Instruct the AuthController to update its credentials so that they are used for future calls to the api.
                    AuthController.getInstance().saveCredentials( userName, password );
                    // The saved credentials are updated even when the body is null; only the token
                    // update depends on it.
                    if (authObject!=null){
                    	AuthController.getInstance().setAuthToken(authObject.access_token, authObject.expires_in);    
                    }
                   
                    mRequestInFlight = null;
                    // The listener receives the first name, not the e-mail, as its userName
                    // argument.
                    if ( null != mListener ) mListener.onRegistrationSuccess( firstName );
                }
            }, new Response.ErrorListener() {

                @Override public void onErrorResponse( VolleyError volleyError ) {
                    Log.i(TAG, "volleyError=" + volleyError);
                    mRequestInFlight = null;
                    onVolleyError(volleyError);
                }
            } );
        }
    }
    
    /**
     * Attempt to register the user by Facebook token with the provided details.
     *
     * @param facebookToken Facebook access token
     * @param email E-mail of the user
     * @param firstName First name of the user
     * @param lastName Last name of the user
     * @param phoneNumber Phone number of the user
     */
	public void registerFacebookUser(String facebookToken, final String email, final String firstName, final String lastName, final String phoneNumber) {
		
        if ( null == mRequestInFlight ) {
        	
            // The e-mail comes before the token here, which is the reverse of this method's own
            // parameter order.
            mRequestInFlight = mAuctionsApi.postRegisterFacebookUser(email, facebookToken, firstName, lastName, phoneNumber, new Response.Listener<AuthObject>() {

                @Override public void onResponse( AuthObject authObject ) {
                    AuthController.getInstance().saveFacebookAccount(null);
                    
                    if (authObject!=null){
                    	AuthController.getInstance().setAuthToken(authObject.access_token, authObject.expires_in);    
                    }
                    
                    mRequestInFlight = null;
                    if ( null != mListener ) mListener.onRegistrationSuccess( firstName );
                }
            }, new Response.ErrorListener() {

                @Override public void onErrorResponse( VolleyError volleyError ) {
                    Log.i(TAG, "volleyError=" + volleyError);
                    // Logs out of Facebook before the gate is reopened and the error is reported.
                    FacebookWrapper.logout();
                    mRequestInFlight = null;
                    onVolleyError(volleyError);
                }
            } );
        }
    }
    
    public void changePassword(final String email,final String oldPass, final String newPass){
    	
    	if ( null == mRequestInFlight ) {
    		mRequestInFlight = mAuctionsApi.postChangePassword(email,oldPass, newPass, new Response.Listener<GenericServerResponse>() {
				
				@Override
				public void onResponse(GenericServerResponse changePasswordResponse ) {
					Log.d(TAG, "changePasswordResponse="+changePasswordResponse);
					// A response that arrives successfully can still carry a server error.
					// hasError routes it to onChangePasswordError, wrapped through
					// ServerException.createInstance.
					if(!changePasswordResponse.hasError()){
						// The stored password is replaced only on success, so a rejected change
						// keeps the old credentials.
						AuthController.getInstance().saveCredentials(email, newPass);   
						
	                    if ( null != mListener ) mListener.onChangePasswordSuccess( );
					}
					else {
						if ( null != mListener ) mListener.onChangePasswordError(ServerException.createInstance(changePasswordResponse.error));
					}
					
					// The gate is cleared only after the listener has run. A request started from
					// inside onChangePasswordSuccess or onChangePasswordError is therefore
					// ignored.
					mRequestInFlight = null;
				}
			}, new Response.ErrorListener() {

                @Override public void onErrorResponse( VolleyError volleyError ) {
                    Log.i(TAG, "volleyError=" + volleyError);
                    mRequestInFlight = null;
                    onVolleyError(volleyError);
                }
            } );
    	}
    }
    
    public void resetPassword(final String email){
    	
    	if ( null == mRequestInFlight ) {
    		mRequestInFlight = mAuctionsApi.postResetPassword(email, new Response.Listener<GenericServerResponse>() {
				
				@Override
				public void onResponse(GenericServerResponse resetProfileResponce) {
					Log.d(TAG, "resetProfileResponce="+resetProfileResponce);
					// Same split as for a password change: the server error field decides between
					// the success and error callbacks.
					if(!resetProfileResponce.hasError()){
	                    if ( null != mListener ) mListener.onResetPasswordSuccess( );
					}
					else {
						if ( null != mListener ) mListener.onResetPasswordError(ServerException.createInstance(resetProfileResponce.error));
					}
					
					// As with a password change, the gate reopens after the listener returns.
					mRequestInFlight = null;
					
				}
			}, new Response.ErrorListener() {

                @Override public void onErrorResponse( VolleyError volleyError ) {
                    Log.i(TAG, "volleyError=" + volleyError);
                    mRequestInFlight = null;
                    onVolleyError(volleyError);
                }
            } );
    	}
    	
    }
   
    /**
     * Reports a transport failure for registration, password change and reset. The cause Volley
     * wrapped is passed when present, otherwise the VolleyError. Nothing happens while detached,
     * which also keeps the getString call to times when the fragment is attached.
     */
    private void onVolleyError(VolleyError volleyError){
        
    	if ( null != mListener ){
    			ErrorMessage errorMessage = new ErrorMessage();
                Throwable cause = volleyError.getCause();
                String msg = getString(R.string.empty_error_unknown_more); 
                if(cause!=null)msg = cause.getMessage();
                errorMessage.message=msg;
                mListener.onVolleyError( cause != null ? cause : volleyError );
    	}
    }
    
    // .. AuthFragment.Listener .......................................................................................

    public interface Listener {
    	/**
    	 * Each operation has its own callbacks. Registration failures, and the transport failures
    	 * of change and reset, arrive through onVolleyError. Server-side rejections of change and
    	 * reset arrive through their own error methods.
    	 */
    	public void onAuthSuccess(AuthController authController);
    	public void onAuthError(Throwable throwable);
    	public void onVolleyError(Throwable throwable);
    	public void onRegistrationSuccess(String userName);   
    	public void onResetPasswordSuccess();
    	public void onResetPasswordError(Throwable throwable);
    	public void onChangePasswordSuccess();
    	public void onChangePasswordError(Throwable throwable);
    }


}
