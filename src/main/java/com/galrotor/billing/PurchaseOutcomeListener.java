/*
 * Callback that receives the completed purchase, or null when the purchase flow did not succeed.
 */
package com.galrotor.billing;

public interface PurchaseOutcomeListener {
	public void onPurchaseOutcome(Purchase purchase);
}
