/*
 * Overrides DefaultBuildRules to turn categories off, since CONSIGNMENT_CATEGORIES is null, and to
 * turn on HTML lot descriptions and a blank empty-screen background.
 */
package com.fentazo.auctions.util;

public class TenantBuildRules extends DefaultBuildRules {
	public static final Object[] CONSIGNMENT_CATEGORIES = null;
	@Override
	public boolean hasCategories() {
		return CONSIGNMENT_CATEGORIES != null;
	}
	@Override
	public boolean hasHtmlLotDescriptions() {
		return true;
	}	
	@Override
	public boolean isBlankBackgroundForEmptyScreenEnabled() {
		return true;
	}	
}
