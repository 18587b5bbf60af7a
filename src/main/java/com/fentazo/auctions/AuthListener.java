/*
 * Declares the account actions an authentication screen forwards to its handler: e-mail login,
 * Facebook login, e-mail or Facebook registration, password change and reset, and adding a
 * shipping address to a customer update.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;

public interface AuthListener {

    public void onLoginClick( String email, String password );
    /**
     * Passes the customer update request together with the address to attach to it.
     */
    public void onAddShippingAddress(UpdateCustomerRequest updateCustomerRequest,AddressEntry shippingAddress);
    public void onFacebookLoginClick( );
	public void onRegisterFacebookClick(String facebookToken, String email, String firstName, String lastName, String phoneNumber);
	public void onRegisterClick(String username, String password, String firstName, String lastName, String phoneNumber);
	public void onChangePassword(String email,String oldPass, String newPass);
	public void onResetPassword(String email);
}
