/*
 * Continues billing setup once the client reports back. On failure it ends login; on success it
 * starts an async inventory query for the premium item. It hands itself to InventoryListener, so
 * that step shares its flags, context and callback.
 */
package com.galrotor.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/*package*/ class SetupListener implements SetupCallback {
    final BillingHelper billingHelper;
    final boolean notifyCaller;
    final Context context;
    final LoginListener callback;

    /*package*/ SetupListener (BillingHelper billingHelper, boolean notifyCaller, Context context, LoginListener callback) {
        this.billingHelper = billingHelper;
        this.notifyCaller = notifyCaller;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSetupFinished (BillingResult result) {
        // On failure, an alert is shown only when notifyCaller is set, and a non-null callback is
        // told false.
        if (!result.isSuccess ()) {
            if (notifyCaller) billingHelper.handleError ("Problem setting up in-app billing: " + result.getMessage (), context);
            if (callback != null) callback.onLoginFinished (false);
        }
        else if (billingHelper.helper == null) {
            if (notifyCaller) billingHelper.showProgress (false, context);
            if (callback != null) callback.onLoginFinished (false);
        }
        else {
            // Only the premium item is queried, with item details requested.
            List<String> skuList = new ArrayList<String> ();
            skuList.add ("com.galrotor.bubbles.purchase.premium");
            billingHelper.helper.queryInventoryAsync (true, skuList, new InventoryListener (this));
        }
    }
}
