package com.fentazo.auctions.svc.node;

public class NewImageRecord {
	/**
	 * the new ID of the image
	 */
	private String image_id;
	
	/**
	 * Null unless the field has been populated.
	 */
	public String getImageID() {
		return image_id;
	}
	
}
