/*
 * Queries the client's inventory and posts the outcome to a Handler, so the callback runs on that
 * handler's thread instead of the thread running this task.
 */
package com.galrotor.billing;

import android.os.Handler;

import java.util.List;

/*package*/ class InventoryQueryTask implements Runnable {
    final BillingClient helper;
    final boolean querySkuDetails;
    final List skuList;
    final InventoryCallback listener;
    final Handler handler;

    /*package*/ InventoryQueryTask (BillingClient helper, boolean querySkuDetails, List skuList, InventoryCallback listener, Handler handler) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.skuList = skuList;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run () {
        // Starts as a success with response 0; a BillingResultException replaces it with the
        // exception's result and leaves inv null.
        BillingResult result = new BillingResult (0, "Inventory refresh successful.");
        Inventory inv = null;
        try {
            inv = helper.queryInventory (querySkuDetails, skuList);
        }
        catch (BillingResultException ex) {
            result = ex.getResult ();
        }

        helper.flagEndAsync ();
        // Nothing is posted once the client is marked disposed, or when there is no listener.
        if (!helper.disposed  &&  listener != null) {
            handler.post (new InventoryResultNotifier (this, result, inv));
        }
    }
}
