/*
 * Handles the end of a purchase flow. If the helper's connection is gone, the purchase failed or
 * verification rejects it, it reports an error, hides progress and passes null to the outcome
 * listener. Otherwise, for the premium SKU, it marks the helper premium, hides progress and passes
 * the purchase on. A null outcome listener is skipped in every branch.
 */
package com.galrotor.billing;

import android.app.Activity;

class PurchaseFlowListener implements PurchaseCallback {
	final BillingHelper billingHelper;
	final Activity activity;
	final PurchaseOutcomeListener listener;

	PurchaseFlowListener(BillingHelper billingHelper, Activity activity,
			PurchaseOutcomeListener listener) {
		this.billingHelper = billingHelper;
		this.activity = activity;
		this.listener = listener;
	}

	// Callback for when a purchase is finished
	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		// if we were disposed of in the meantime, quit.
		if (billingHelper.helper == null
				|| (result.isFailure() && result.getResponse() != 7)) {
			// Failures with response code -1005 show no error message, but progress is still
			// hidden and the listener still receives null.
			if (result.getResponse() != -1005) {
				billingHelper.handleError("Error purchasing: " + result.getMessage(), activity);
			}
			billingHelper.showProgress(false, activity);
			if (listener != null) {
				listener.onPurchaseOutcome(null);
			}
			return;
		}

		if (!billingHelper.verifyPurchase(purchase)) {
			billingHelper.handleError("Error purchasing. Authenticity verification failed.", activity);
			billingHelper.showProgress(false, activity);
			if (listener != null) {
				listener.onPurchaseOutcome(null);
			}
			return;
		}

		// A failure with response 7 passes the first check. If verification accepts it, it is
		// treated as premium here even when the SKU does not match.
		if ((purchase != null && purchase.getSku().equals("com.galrotor.bubbles.purchase.premium"))
				|| result.getResponse() == 7) {
			// bought the premium upgrade
			billingHelper.isPremium = true;
			billingHelper.showProgress(false, activity);
			if (listener != null) {
				listener.onPurchaseOutcome(purchase);
			}
		}
	}
}
