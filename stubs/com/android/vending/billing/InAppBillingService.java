// Stand-in for the store's in-app billing service that BillingClient talks to: billing is
// available, and the user is unpaid (no purchases). Only a test's own call (recordPurchase) records
// a purchase, as the store's buy screen would, and gives back that screen's answer.
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    public static final String ITEM_SKU = "ITEM_SKU";
    public static final String ITEM_TYPE = "ITEM_TYPE";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    private static final List<String> purchases = new ArrayList<String> ();

    public static int isBillingSupported (String packageName, String itemType) {
        return 0;
    }

    /** JSON of each owned purchase. */
    public static synchronized List<String> getPurchases (String packageName, String itemType) {
        return new ArrayList<String> (purchases);
    }

    /** JSON of each product asked for. */
    public static List<String> getSkuDetails (String packageName, String itemType, List<String> skus) throws JSONException {
        List<String> details = new ArrayList<String> ();
        for (String sku : skus) {
            details.add (new JSONObject ().put ("productId", sku).put ("type", itemType).toString ());
        }
        return details;
    }

    /** The buy screen's intent, started for result by the app. */
    public static Intent getBuyIntent (String packageName, String sku, String itemType, String payload) {
        return new Intent (ACTION_BUY).setPackage ("com.android.vending")
                .putExtra (ITEM_SKU, sku).putExtra (ITEM_TYPE, itemType).putExtra (DEVELOPER_PAYLOAD, payload);
    }

    /** For tests only: records a purchase of sku and returns the buy screen's answer for it. */
    public static synchronized Intent recordPurchase (String sku) throws JSONException {
        String json = new JSONObject ().put ("orderId", "order." + (purchases.size () + 1))
                .put ("productId", sku).put ("purchaseTime", System.currentTimeMillis ())
                .put ("purchaseState", 0).put ("purchaseToken", "token." + sku).toString ();
        purchases.add (json);
        return new Intent ().putExtra (RESPONSE_CODE, 0).putExtra (INAPP_PURCHASE_DATA, json);
    }

    /** For tests only: forgets every purchase. */
    public static synchronized void clearPurchases () {
        purchases.clear ();
    }
}
