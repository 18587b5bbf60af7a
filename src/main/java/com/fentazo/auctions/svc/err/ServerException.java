/*
 * Turns a server ErrorMessage into the most specific ServerException subclass, and gives the UI a
 * title and message for it. createInstance tries the error's own class first, then each listed
 * superclass in order, and stops at the first one getAppropriateException maps to a type. When no
 * name matches, it falls back to a plain ServerException that holds only the message text.
 * Subclasses choose what the user sees by overriding the two resource-id hooks, which the final
 * getUserErrorMessage and getUserErrorTitle read.
 */
package com.fentazo.auctions.svc.err;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Represents an exception caused by item_server errors.
 */
public class ServerException extends Exception {
	private static final long serialVersionUID = -9149606060925472668L;
	
	/**
	 * The parsed server error. It is null when the exception was built from a plain string, which
	 * includes the fallback in createInstance.
	 */
	private ErrorMessage mErrorMsg;
	
	public static ServerException createInstance(ErrorMessage errorMessage) {
		ServerException result = null;
		
		// Allows one more pass than there are superclasses. The first pass tries errorClass, and
		// each later pass tries the superclass fetched at the end of the previous pass. With no
		// superclass array this stays 1, so the loop runs twice on errorClass.
		int superClassesLength = 1;
		
		if(errorMessage.superclasses != null) {
			superClassesLength = errorMessage.superclasses.length;	
		}
		
		String errorClass = errorMessage.errorClass;

		
		while(superClassesLength >= 0 && result == null) {
			result = getAppropriateException(errorMessage, errorClass);
			//If we got a very non-specific error, lets check all error classes
			//If we have more error classes, add those into the switch list
			try {
				// The index counts up from 0 as the counter falls. For example, with superclasses
				// [A, B] the passes try errorClass, then A, then B, and the third read at index 2
				// is out of range. Both exceptions are swallowed, so the loop ends on its counter.
				errorClass = errorMessage.superclasses[(errorMessage.superclasses.length - superClassesLength)];
			} catch (NullPointerException e) {
				//do nothing, just a check for certain server responses
			} catch (ArrayIndexOutOfBoundsException e) {
				//do nothing, just a check for certain server responses
			}
			//Decrement remaining errors
			superClassesLength--;
		}
		// No name matched, so only the message is kept; the String constructor leaves mErrorMsg
		// null.
		if(result == null) {
			result = new ServerException(errorMessage.message);
		}
		

		return result;
	}
	
	/**
	 * Returns null for an empty or unknown name, so createInstance moves on to the next
	 * superclass. Names not listed here are offered to RTServerException last.
	 */
	private static ServerException getAppropriateException(ErrorMessage errorMessage, String errorClass) {
		ServerException result = null;
		
		if(!TextUtils.isEmpty(errorClass)) {
			if(errorClass.equals("ERROR")) {
				result = new ServerException(errorMessage);	
			} else if(errorClass.equals("PROTOCOL-ERROR")) {

				result = new ProcotolException(errorMessage);	
			} else if(errorClass.equals("SESSION-ERROR")) {

				result = new SessionException(errorMessage);	
			} else if(errorClass.equals("INVALID-ACCESS-TOKEN")) {

				result = new InvalidAccessTokenException(errorMessage);	
			} else if(errorClass.equals("EXPIRED-ACCESS-TOKEN")) {
				result = new ExpiredAccessTokenException(errorMessage);	
			} else if(errorClass.equals("ACCESS-TOKEN-REQUIRED")) {
				result = new AccessTokenRequiredException(errorMessage);	
			} else if(errorClass.equals("RESOURCE-NOT-FOUND")) {
				result = new ResourceNotFoundException(errorMessage);	
			} else if(errorClass.equals("FACEBOOK-API-ERROR")) {
				result = new FacebookAPIError(errorMessage);	
			} else if(errorClass.equals("FACEBOOK-LOGIN-REQUIRED")) {
				result = new FacebookLoginRequired(errorMessage);	
			} else if(errorClass.equals("FACEBOOK-ACCESS-TOKEN-ERROR")) {
				result = new FacebookAccessTokenError(errorMessage);	
			} else if(errorClass.equals("SIMPLE-ERROR")) {
				result = new SimpleException(errorMessage);	
			} else if(errorClass.equals("INPUT-ERROR")) {
				result = new InputException(errorMessage);	
			} else if(errorClass.equals("CLIENT-AUTHORIZATION-ERROR")) {
				result = new ClientAuthError(errorMessage);	
			} else if(errorClass.equals("CLIENT-AUTHORIZATION-BLACKLISTED-ERROR")) {
				result = new ClientAuthBlacklistedError(errorMessage);	
			} else if (errorClass.equals("NO-ASSOCIATED-CUSTOMER-ERROR")) {
				result = new NoAssociatedCustomerException(errorMessage);
			} else if (errorClass.equals("INVALID-CREDENTIALS")) {
				result = new InvalidCredentialsException(errorMessage);
			} else if (errorClass.equals("MAX_SPENDABLE")) {
				result = new MaxSpendableException(errorMessage);
			} else if (RTServerException.handlesErrorClass(errorClass)) {
				result = RTServerException.createInstance(errorMessage);
			}

		}
		return result;
	}

    public ServerException(ErrorMessage errorMessage) {
        super(errorMessage.message);
		mErrorMsg = errorMessage;
	}
	
	protected ErrorMessage getInternalErrorMessage() {
		return mErrorMsg;
	}
	
	public ServerException(String message) {
		super(message);
	}
	
	/**
	 * @return Resource ID of message to display to the user
	 */
	protected int getUserErrorMessageResId() {
		return 0;
	}
	
	/**
	 * @return Resource ID of a title to show user
	 */
	protected int getUserErrorTitleResId() {
		return R.string.error_title_server_default;
	}
	
	public final String getUserErrorMessage(Resources resources) {
		String result;
		
		int resId = getUserErrorMessageResId();
		// Only positive ids count as resources. The base hook's 0 picks the message text given at
		// construction.
		if(resId > 0) {
			result = resources.getString(resId);
		} else {
			result = super.getLocalizedMessage();
		}
		
		return result;
	}
	
	public final String getUserErrorTitle(Resources resources) {
		String result;
		
		int resId = getUserErrorTitleResId();
		// A subclass that returns 0 or less gets an empty title rather than the default.
		if(resId > 0) {
			result = resources.getString(resId);
		} else {
			result = "";
		}
		
		return result;
	}
	
}
