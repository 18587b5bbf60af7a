package com.fentazo.auctions.util;

import retrofit.mime.TypedString;

/**
 * A Retrofit request body that holds a JSON text.
 */
public class TypedJsonString extends TypedString {

    public TypedJsonString(String body) {
        super(body);
    }

    @Override
    public String mimeType() {
        return "application/json; charset=UTF-8";
    }
}
