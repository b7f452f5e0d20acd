/*
 * Starts the premium purchase for the stored activity and outcome listener once a login reports
 * success. A failed login does nothing, so the outcome listener is not called.
 */
package com.galrotor.billing;

import android.app.Activity;

class SetupThenPurchaseListener implements LoginListener {
	final BillingHelper billingHelper;
	final Activity activity;
	final PurchaseOutcomeListener listener;

	SetupThenPurchaseListener(BillingHelper billingHelper,
			Activity activity, PurchaseOutcomeListener listener) {
		this.billingHelper = billingHelper;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onLoginFinished(boolean userLoggedIn) {
		if (userLoggedIn) {
			billingHelper.purchasePremium(activity, listener);
		}
	}
}
