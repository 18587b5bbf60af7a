package com.fentazo.auctions.svc.node;

/**
 * Envelope of every server response: an optional error object. Subclasses declare
 * their own "response" field.
 */
public class GenericServerResponse {

    public ErrorMessage error;

    public GenericServerResponse() {
    }

    public boolean hasError() {
        return (error != null);
    }

    public ErrorMessage getError() {
        return error;
    }
}
