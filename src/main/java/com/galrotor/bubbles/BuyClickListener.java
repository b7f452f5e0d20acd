package com.galrotor.bubbles;

import android.content.DialogInterface;

import com.galrotor.billing.BillingHelper;
import com.galrotor.billing.Purchase;
import com.galrotor.billing.PurchaseOutcomeListener;

/**
 * "Buy" in the upgrade dialog: runs the premium purchase; after a purchase the settings screen
 * is recreated with "restored", so it loads again once billing is set up.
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
			// recreate() tears this screen down (and disposes billing) before the new one sets it up
			settings.getIntent().putExtra("restored", true);
			settings.recreate();
		}
	}
}
