package com.galrotor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the store's JSON.
 */
public class Purchase {
    String itemType;
    String orderId;
    String sku;
    String token;
    String json;

    public Purchase (String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        json = jsonPurchaseInfo;
        JSONObject o = new JSONObject (json);
        orderId = o.optString ("orderId");
        sku = o.getString ("productId");
        token = o.optString ("purchaseToken");
    }

    public String getItemType () { return itemType; }
    public String getSku () { return sku; }
}
