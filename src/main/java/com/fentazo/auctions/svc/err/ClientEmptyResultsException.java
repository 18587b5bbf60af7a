/*
 * Plain checked exception with no message, so ClientErrorWrapper falls through to its generic
 * unknown-error title and text.
 */
package com.fentazo.auctions.svc.err;

public class ClientEmptyResultsException extends Exception {
}
