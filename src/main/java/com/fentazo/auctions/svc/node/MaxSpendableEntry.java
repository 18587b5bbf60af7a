/*
 * Carries one spend-limit string and turns it into JSON, either as a Gson object or as a Retrofit
 * request body.
 */
package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.TypedJsonString;
import com.google.gson.JsonObject;

import retrofit.mime.TypedInput;

public class MaxSpendableEntry {
	
	private String max_spendable;

	public MaxSpendableEntry(String maxSpendable) {
		this.max_spendable = maxSpendable;
	}

	public TypedInput getAsTypedInput() {
		return new TypedJsonString(this.getAsJsonObject().toString());
	}

	/**
	 * Builds a one-property object, so the value 500 gives {"max_spendable":"500"}.
	 */
	public JsonObject getAsJsonObject() {
		JsonObject map = new JsonObject();
		map.addProperty("max_spendable", this.max_spendable);
		return map;
	}
	
}
