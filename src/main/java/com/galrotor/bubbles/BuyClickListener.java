package com.galrotor.bubbles;

import android.content.DialogInterface;
import android.content.Intent;

import com.galrotor.billing.BillingHelper;
import com.galrotor.billing.Purchase;
import com.galrotor.billing.PurchaseOutcomeListener;

/**
 * "Buy" in the upgrade dialog: runs the premium purchase; after a purchase the settings screen
 * is reopened with "restored", so it loads again once billing is set up.
 */
class BuyClickListener implements DialogInterface.OnClickListener,
		PurchaseOutcomeListener {
	final BubbleSettings settings;

	BuyClickListener(BubbleSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingHelper.getInstance().purchasePremium(settings, this);
	}

	@Override
	public void onPurchaseOutcome(Purchase purchase) {
		if (purchase != null) {
			Intent intent = new Intent(settings, BubbleSettings.class);
			intent.putExtra("restored", true);
			settings.startActivity(intent);
			settings.finish();
		}
	}
}
