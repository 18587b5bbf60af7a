package com.fentazo.auctions.svc.err;

/**
 * User authorization error.
 */
public class UserAuthError extends Exception {

}
