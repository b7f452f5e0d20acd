/*
 * Finishes billing setup by turning an inventory answer into the helper's isPremium flag and
 * telling the caller how login ended. It reads its flags, context and callback from the
 * SetupListener that created it.
 */
package com.galrotor.billing;

import android.util.Log;
import android.widget.Toast;

import com.galrotor.bubbles.R;

/*package*/ class InventoryListener implements InventoryCallback {
    final SetupListener setupListener;

    /*package*/ InventoryListener (SetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onInventoryReceived (BillingResult result, Inventory inv) {
        // If the client was torn down while the query was pending, login ends as failed, with the
        // spinner hidden and no alert.
        if (setupListener.billingHelper.helper == null) {
            if (setupListener.notifyCaller) setupListener.billingHelper.showProgress (false, setupListener.context);
            if (setupListener.callback != null) setupListener.callback.onLoginFinished (false);
        }
        else if (result.isFailure ()) {
            if (setupListener.notifyCaller) setupListener.billingHelper.handleError ("Failed to query inventory: " + result.getMessage (), setupListener.context);
            if (setupListener.callback != null) setupListener.callback.onLoginFinished (false);
        }
        else {
            // does the user have the premium upgrade?
            Purchase premiumPurchase = inv.getPurchase ("com.galrotor.bubbles.purchase.premium");
            // True only when the inventory holds the premium purchase and verifyPurchase accepts
            // it; any other inventory sets it to false.
            setupListener.billingHelper.isPremium = premiumPurchase != null  &&  setupListener.billingHelper.verifyPurchase (premiumPurchase);
            Log.d (BillingHelper.TAG, "User is " + (setupListener.billingHelper.isPremium ? "PREMIUM" : "NOT PREMIUM"));
            // Here true means the query succeeded, not that the user is premium; callers read
            // isPremium for that.
            if (setupListener.callback != null) setupListener.callback.onLoginFinished (true);
            // With notifyCaller set, the restored toast appears whether or not a premium purchase
            // was found.
            if (setupListener.notifyCaller) {
                setupListener.billingHelper.showProgress (false, setupListener.context);
                Toast.makeText (setupListener.context, R.string.purchase_restored, Toast.LENGTH_LONG).show ();
            }
        }
    }
}
