package com.fentazo.auctions.svc.node;

public class OfferDetailsEntry extends OfferSummaryEntry {
	
	/**
	 * urls of any images associated to the offer. Optional.
	 */
	protected String[] image_urls;
	
	/**
	 * text of the plain text incentive rules for the offer. Optional.
	 */
	protected String offer_rules;
	
	/**
	 * This and getRules both return null when their optional field is absent.
	 */
	public String[] getImageUrls() {
		return this.image_urls;
	}
	
	public String getRules() {
		return this.offer_rules;
	}
	
	public String getDescription() {
		// Offer details carry no description
		return null;
	}

}
