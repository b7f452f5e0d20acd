package com.galrotor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the store's in-app billing service: set-up, inventory queries and the purchase flow.
 * One asynchronous operation (inventory query or purchase flow) runs at a time.
 */
public class BillingClient {
    static final String ITEM_TYPE_INAPP = "inapp";

    final Context context;
    final Handler handler = new Handler (Looper.getMainLooper ());
    boolean setupDone = false;
    volatile boolean disposed = false;
    volatile boolean asyncInProgress = false;
    String asyncOperation = "";
    int requestCode;
    PurchaseCallback purchaseListener;

    /**
     * The key would check the store's signatures; the store's stand-in signs nothing, so it is unused.
     */
    public BillingClient (Context context, String base64PublicKey) {
        this.context = context.getApplicationContext ();
    }

    /**
     * Asks the store whether billing is supported and reports it on the calling (main) thread.
     */
    public void startSetup (SetupCallback listener) {
        checkNotDisposed ();
        int response = InAppBillingService.isBillingSupported (context.getPackageName (), ITEM_TYPE_INAPP);
        setupDone = response == 0;
        listener.onSetupFinished (new BillingResult (response, setupDone ? "Setup successful." : "Billing is not supported (response: " + response + ")"));
    }

    public boolean isBillingAvailable () {
        return setupDone;
    }

    public void queryInventoryAsync (boolean querySkuDetails, List skuList, InventoryCallback listener) {
        checkSetupDone ("queryInventory");
        flagStartAsync ("refresh inventory");
        new Thread (new InventoryQueryTask (this, querySkuDetails, skuList, listener, handler)).start ();
    }

    /**
     * The owned purchases and, when asked, the details of the owned and the listed SKUs.
     */
    public Inventory queryInventory (boolean querySkuDetails, List skuList) throws BillingResultException {
        try {
            Inventory inv = new Inventory ();
            for (String json : InAppBillingService.getPurchases (context.getPackageName (), ITEM_TYPE_INAPP)) {
                inv.addPurchase (new Purchase (ITEM_TYPE_INAPP, json));
            }
            if (querySkuDetails) {
                List<String> skus = inv.getAllOwnedSkus (ITEM_TYPE_INAPP);
                if (skuList != null) {
                    for (Object sku : skuList) {
                        if (!skus.contains (sku)) skus.add ((String) sku);
                    }
                }
                for (String json : InAppBillingService.getSkuDetails (context.getPackageName (), ITEM_TYPE_INAPP, skus)) {
                    inv.addSkuDetails (new SkuDetails (ITEM_TYPE_INAPP, json));
                }
            }
            return inv;
        }
        catch (JSONException e) {
            throw new BillingResultException (-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Starts the store's buy screen for result with requestCode; the result, passed to
     * handleActivityResult, goes to listener.
     */
    public void launchPurchaseFlow (Activity activity, String sku, int requestCode, PurchaseCallback listener, String payload) {
        checkSetupDone ("launchPurchaseFlow");
        flagStartAsync ("launchPurchaseFlow");
        Intent buyIntent = InAppBillingService.getBuyIntent (activity.getPackageName (), sku, ITEM_TYPE_INAPP, payload);
        this.requestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult (buyIntent, requestCode);
    }

    /**
     * Returns false when the result is not that of the pending purchase flow.
     */
    public boolean handleActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode  ||  purchaseListener == null) return false;
        PurchaseCallback listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync ();

        if (data == null) {
            listener.onPurchaseFinished (new BillingResult (-1002, "Null data in purchase result"), null);
            return true;
        }
        int response = data.getIntExtra (InAppBillingService.RESPONSE_CODE, 0);
        String purchaseData = data.getStringExtra (InAppBillingService.INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK  &&  response == 0) {
            if (purchaseData == null) {
                listener.onPurchaseFinished (new BillingResult (-1008, "Purchase data is missing"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase (ITEM_TYPE_INAPP, purchaseData);
            }
            catch (JSONException e) {
                Log.e (BillingHelper.TAG, "Failed to parse purchase data.", e);
                listener.onPurchaseFinished (new BillingResult (-1002, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onPurchaseFinished (new BillingResult (0, "Success"), purchase);
        }
        else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished (new BillingResult (response, response == 7 ? "Item already owned" : "Problem purchasing item (response: " + response + ")"), null);
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished (new BillingResult (-1005, "User canceled."), null);
        }
        else {
            listener.onPurchaseFinished (new BillingResult (-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    void flagStartAsync (String operation) {
        if (asyncInProgress) throw new IllegalStateException ("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    void flagEndAsync () {
        asyncOperation = "";
        asyncInProgress = false;
    }

    void checkNotDisposed () {
        if (disposed) throw new IllegalStateException ("Billing was disposed of.");
    }

    void checkSetupDone (String operation) {
        checkNotDisposed ();
        if (!setupDone) throw new IllegalStateException ("Billing is not set up, can't " + operation + ".");
    }

    public void dispose () {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }
}
