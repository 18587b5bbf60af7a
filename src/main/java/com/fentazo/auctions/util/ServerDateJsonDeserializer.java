package com.fentazo.auctions.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads the server's date strings into Dates for Gson, with ServerDateFormat.
 */
public class ServerDateJsonDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // ServerDateFormat wraps SimpleDateFormats, which are not thread-safe: one per call
        return new ServerDateFormat().parse(json.getAsString());
    }
}
