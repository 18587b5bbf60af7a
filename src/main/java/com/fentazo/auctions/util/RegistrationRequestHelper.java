package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;

public class RegistrationRequestHelper {

	/**
	 * Fill aRequest with the data in updateCustomerRequest and return it
	 * 
	 * @param aRequest
	 * @param updateCustomerRequest
	 * @return
	 */
	public static com.fentazo.auctions.svc.node.UserRegistrationRequest adaptRegistrationRequest(com.fentazo.auctions.svc.node.UserRegistrationRequest aRequest, UpdateCustomerRequest updateCustomerRequest) {
		// Only these six profile fields are copied. All other fields of aRequest stay as they
		// were, and the same object is returned.
		aRequest.username_alias = updateCustomerRequest.username_alias;
		aRequest.company_name = updateCustomerRequest.company_name;
		aRequest.family_name = updateCustomerRequest.family_name;
		aRequest.given_name = updateCustomerRequest.given_name;
		aRequest.preferred_payment_method = updateCustomerRequest.preferred_payment_method;
		aRequest.phone_number = updateCustomerRequest.phone_number;
		return aRequest;
	}
	
	/**
	 * Using the supplied card create a Stripe token and wrap it in a TokenizedCreditCard
	 * @param cardToCharge
	 * @return
	 * @throws Exception 
	 */
	public static TokenizedCreditCard createTokenizedCreditCard(com.stripe.android.model.Card cardToCharge) throws Exception {
		// The Stripe key comes from the tenant build rules, so each tenant build tokenizes against
		// its own account.
		Stripe stripe = new Stripe(TenantBuildRules.getInstance().getStripeToken());
		Token token = stripe.createToken(cardToCharge);

		// If we successfully created a token, convert it into a TokenizedCreditCard
		TokenizedCreditCard tokenizedCreditCard = new TokenizedCreditCard("stripe", token.getId());;
		// The result holds only the provider name "stripe" and the token id, never the card
		// details.
		return tokenizedCreditCard;
	}
}
