/*
 * Receives the result of a purchase flow together with its purchase.
 */
package com.galrotor.billing;

public interface PurchaseCallback {
    public void onPurchaseFinished (BillingResult result, Purchase purchase);
}
