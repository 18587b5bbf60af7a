package com.fentazo.auctions.svc.node;

/**
 * Optional field sets of a lot query ("fieldset=" URL parameter). The server value of a constant is
 * its name in lower case with '-' for '_' (AuctionsApiUrlParamBuilder.setFieldset).
 */
public enum Fieldset {
}
