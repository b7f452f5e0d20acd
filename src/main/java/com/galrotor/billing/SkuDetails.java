/*
 * Parses one product listing from a JSON string and keeps the raw text for toString. The
 * caller-given item type is stored next to the parsed fields.
 */
package com.galrotor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
	String itemType;
	String productId;
	String title;
	String description;
	String price;
	String type;
	String json;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		json = jsonSkuDetails;
		JSONObject o = new JSONObject(json);
		// optString returns an empty string for a missing key, so fields are never null. Malformed
		// JSON throws from the constructor instead.
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
