/*
 * Gson serializer that turns an EditCreditCardRequest into a JSON object holding only the text
 * fields that have content. The expiry month and year are always written.
 */
package com.fentazo.auctions.svc;

import android.text.TextUtils;

import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CardUpdateRequestSerrializer implements JsonSerializer<EditCreditCardRequest> {

    @Override public JsonElement serialize(EditCreditCardRequest src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        //only send non empty fields
        if ( !TextUtils.isEmpty(src.name)){
            json.addProperty("name",src.name);
        }
        if ( !TextUtils.isEmpty(src.address_line1)){
            json.addProperty("address_line1",src.address_line1);
        }
        if ( !TextUtils.isEmpty(src.address_city)){
            json.addProperty("address_city",src.address_city);
        }
        if ( !TextUtils.isEmpty(src.address_state)){
            json.addProperty("address_state",src.address_state);
        }
        if ( !TextUtils.isEmpty(src.address_zip)){
            json.addProperty("address_zip",src.address_zip);
        }
        if ( !TextUtils.isEmpty(src.address_country)){
            json.addProperty("address_country",src.address_country);
        }

        //add the dates anyway
        json.addProperty("exp_month",src.exp_month);
        json.addProperty("exp_year",src.exp_year);
        return json;
    }


}
