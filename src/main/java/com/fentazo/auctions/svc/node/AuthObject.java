/*
 * Carries the result of an authentication exchange: an access token, its expiry string and an
 * error string, plus checks derived from them. hasError is true for any non-null error, and
 * isInvalidGrant only for the exact text invalid_grant.
 */
package com.fentazo.auctions.svc.node;

/**
 * Holds Authentication Data
 *
 */
public class AuthObject {

	public String access_token;
	public String expires_in;
	public String error;
	/**
	 * Boxed, so an absent value stays null; isNewUser reads null as false.
	 */
	private Boolean new_user;

	public String getAccessToken() {
		return access_token;
	}

	public boolean isInvalidGrant() {
		return (error != null && error.equals("invalid_grant"));
	}

	public boolean hasError() {
		return (error != null);
	}

	public ErrorMessage getError() {
		ErrorMessage errorMsg = new ErrorMessage();
		errorMsg.message = error;

		return errorMsg;
	}

    public boolean isNewUser() {
        return new_user != null ? new_user.booleanValue() : false;
    }

	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		// Object's default text (class name and hash) leads the output.
		buffer.append(super.toString());
		buffer.append("; access_token=");
		buffer.append(access_token);
		buffer.append("; expires_in=");
		buffer.append(expires_in);
		buffer.append("; error=");
		buffer.append(error);
        buffer.append("; new_user=");
        buffer.append(new_user);
		buffer.append("]");

		return buffer.toString();
	}

}
