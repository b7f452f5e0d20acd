package com.galrotor.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.galrotor.bubbles.BubbleSettings;
import com.galrotor.bubbles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final String PREMIUM = "com.galrotor.bubbles.purchase.premium";
    final BillingHelper billing = BillingHelper.getInstance ();
    AlertDialog upgrade;

    @Before
    @After
    public void reset () {
        billing.dispose ();
        billing.showProgress (false, null);
        billing.isPremium = false;
        InAppBillingService.clearPurchases ();
    }

    // lets the inventory query of the latest set-up end and its result reach the main thread
    void settle () throws Exception {
        ShadowLooper main = shadowOf (Looper.getMainLooper ());
        for (int i = 0; i < 2000  &&  billing.helper != null  &&  billing.helper.asyncInProgress; i++) Thread.sleep (5);
        for (int i = 0; i < 40  &&  main.isIdle (); i++) Thread.sleep (5);
        main.idle ();
    }

    BubbleSettings open (Intent intent) throws Exception {
        BubbleSettings settings = Robolectric.buildActivity (BubbleSettings.class, intent).setup ().get ();
        settle ();
        upgrade = ShadowAlertDialog.getLatestAlertDialog ();
        return settings;
    }

    // free user: "Buy" in the upgrade dialog, then the buy screen answers
    void buy (BubbleSettings settings, int resultCode, Intent data) {
        upgrade.getButton (DialogInterface.BUTTON_NEUTRAL).performClick ();
        shadowOf (Looper.getMainLooper ()).idle ();
        assertEquals (10001, shadowOf (settings).getNextStartedActivityForResult ().requestCode);
        assertEquals (InAppBillingService.ACTION_BUY, shadowOf (settings).getNextStartedActivity ().getAction ());
        settings.onActivityResult (10001, resultCode, data);
    }

    @Test
    public void setUpReadsPurchasesFromTheStore () throws Exception {
        open (null);
        assertFalse (billing.isPremium);
        InAppBillingService.recordPurchase (PREMIUM);
        open (null);
        assertTrue (billing.isPremium);
    }

    @Test
    public void buyMakesPremiumAndReopensRestoredSettings () throws Exception {
        // launched as Android does, with an intent that a recreated screen gets again
        ActivityController<BubbleSettings> screen = Robolectric.buildActivity (BubbleSettings.class, new Intent ()).setup ();
        BubbleSettings settings = screen.get ();
        settle ();
        upgrade = ShadowAlertDialog.getLatestAlertDialog ();
        buy (settings, Activity.RESULT_OK, InAppBillingService.recordPurchase (PREMIUM));
        assertTrue (billing.isPremium);

        // Android's order: a started screen is created before the finishing one is destroyed, a
        // recreated one after; holding the store's lock keeps its inventory answer for last
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog ();
        BubbleSettings restored;
        synchronized (InAppBillingService.class) {
            Intent started = shadowOf (settings).getNextStartedActivity ();
            if (started != null) {
                restored = Robolectric.buildActivity (BubbleSettings.class, started).setup ().get ();
                if (settings.isFinishing ()) screen.pause ().stop ().destroy ();
            }
            else {
                shadowOf (Looper.getMainLooper ()).idle ();
                restored = screen.get ();
            }
        }
        settle ();
        assertNotSame (settings, restored);
        assertTrue (restored.getIntent ().getBooleanExtra ("restored", false));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog ();
        assertTrue (progress instanceof ProgressDialog  &&  progress != before);
        assertFalse (progress.isShowing ());
        assertEquals (restored.getString (R.string.purchase_restored), ShadowToast.getTextOfLatestToast ());
        assertTrue (billing.isPremium);
        // premium screen: the premium options take changes
        assertSame (restored, restored.findPreference ("christmas").getOnPreferenceChangeListener ());
    }

    @Test
    public void cancelledPurchaseShowsNoErrorAndFailedOneDoes () throws Exception {
        BubbleSettings settings = open (null);
        buy (settings, Activity.RESULT_CANCELED, new Intent ().putExtra (InAppBillingService.RESPONSE_CODE, 1));
        assertFalse (billing.isPremium);
        assertTrue (ShadowAlertDialog.getLatestAlertDialog () instanceof ProgressDialog);
        assertFalse (ShadowAlertDialog.getLatestAlertDialog ().isShowing ());
        assertNull (shadowOf (settings).getNextStartedActivity ());

        buy (settings, Activity.RESULT_OK, new Intent ().putExtra (InAppBillingService.RESPONSE_CODE, 6));
        assertFalse (billing.isPremium);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog ();
        assertFalse (error instanceof ProgressDialog);
        assertTrue (shadowOf (error).getMessage ().toString ().startsWith ("Error purchasing"));
    }

    @Test
    public void alreadyOwnedMakesPremium () throws Exception {
        buy (open (null), Activity.RESULT_OK, new Intent ().putExtra (InAppBillingService.RESPONSE_CODE, 7));
        assertTrue (billing.isPremium);
    }

    @Test
    public void disposedHelperDropsResults () throws Exception {
        open (null);
        BillingClient client = billing.helper;
        upgrade.getButton (DialogInterface.BUTTON_NEUTRAL).performClick ();
        shadowOf (Looper.getMainLooper ()).idle ();
        client.dispose ();
        assertFalse (client.isBillingAvailable ());
        assertFalse (client.handleActivityResult (10001, Activity.RESULT_OK, InAppBillingService.recordPurchase (PREMIUM)));
        assertFalse (billing.isPremium);

        // an inventory query that ends after dispose reports nothing
        InventoryCallback fail = new InventoryCallback () {
            public void onInventoryReceived (BillingResult result, Inventory inv) { fail (); }
        };
        new InventoryQueryTask (client, false, null, fail, client.handler).run ();
        shadowOf (Looper.getMainLooper ()).idle ();
    }
}
