/*
 * Coordinates billing for one premium upgrade: it owns the billing client, shows one blocking
 * spinner while work is pending, and reports errors in an alert. setUp builds a client and starts
 * setup, and SetupListener and then InventoryListener carry the outcome through to the isPremium
 * flag. purchasePremium runs setUp first when no client exists, and otherwise starts the purchase
 * flow directly. The host activity must forward activity results through handleActivityResult and
 * call dispose when finished; dispose drops the client, so the next purchase sets up again.
 */
package com.galrotor.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class BillingHelper {
	/**
	 * Created lazily in getInstance; the private constructor leaves that as the only way to get an
	 * instance.
	 */
	private static BillingHelper	 instance;
	static final String TAG = BillingHelper.class.getSimpleName ();

	/**
	 * Null means no spinner is showing, which lets showProgress ignore repeated show or hide
	 * requests.
	 */
	private ProgressDialog progressDialog;
    /**
     * Stays false until InventoryListener sets it after a successful inventory query.
     */
    public boolean isPremium = false;
    /**
     * Null until setUp runs and again after dispose; several methods treat null as billing not
     * ready or torn down.
     */
    BillingClient helper;

	private BillingHelper () {
	}

	public static ProgressDialog createProgressDialog (Context context) {
		ProgressDialog dialog = new ProgressDialog (context);
		// The dialog is shown before its content is set, and a BadTokenException from an unusable
		// window is swallowed so the caller still gets a dialog back.
		try {
			dialog.show ();
		}
		catch (WindowManager.BadTokenException e) {
		}
		// Back presses cannot dismiss it; it goes away through showProgress(false).
		dialog.setCancelable (false);
		
		//Progress bar
        FrameLayout.LayoutParams lp;
        // Full-size frame whose only child is an indeterminate spinner, centred by the layout
        // gravity.
        FrameLayout layout = new FrameLayout (context);
        layout.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar (context);
        lp = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT,	FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams (lp);
        progressBar.setIndeterminate (true);
        layout.addView (progressBar);
        dialog.setContentView (layout);

		return dialog;
	}

	/**
	 * Every call after the first returns the same instance.
	 */
	public static BillingHelper getInstance () {
		if (instance == null) {
			instance = new BillingHelper ();
		}
		return instance;
    }

    private void launchPurchaseFlow (final Activity activity, final PurchaseOutcomeListener listener) {
        // When billing is reported unavailable, the user sees an alert and no spinner is shown.
        if (!helper.isBillingAvailable ()) {
            String msg = "Problem setting up in-app billing, please check your play store account";
            handleError (msg, activity);
        }
        else {
            String payload = "";
            int RC_REQUEST = 10001; // request code returned with the purchase result
			// The spinner goes up before the flow starts, and PurchaseFlowListener is given both
			// the activity and the caller's listener.
			showProgress (true, activity);
            try {
                helper.launchPurchaseFlow (activity, "com.galrotor.bubbles.purchase.premium", RC_REQUEST, new PurchaseFlowListener (this, activity, listener), payload);
            }
            catch (IllegalStateException e) {
                // An IllegalStateException from the client hides the spinner through handleError
                // and shows its message.
                handleError ("Problem setting up in-app billing: " + e.getMessage (), activity);
            }
        }
    }

    /**
     * With no client yet, setUp runs with notifyCaller true, and SetupThenPurchaseListener is
     * given the activity and listener so it can carry on from there.
     */
    public void purchasePremium (Activity activity, PurchaseOutcomeListener listener) {
        if (helper == null) {
            setUp (activity, true, new SetupThenPurchaseListener (this, activity, listener));
        }
        else {
        	launchPurchaseFlow (activity, listener);
        }
    }

    /**
     * Setup Billing service
     * Calling callback.onLoginFinished (boolean) to notify caller of last Premium state if callback is set 
     **/
    public void setUp (Context context, boolean notifyCaller, LoginListener callback) {
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA55pw4Atv59lc6D4OCB8C3Y0l+eMGSWtDHU79HXdXPi8IAOv6L/MAFKJCpaP0j9KhjbUzjaoPv65xXzCuAGLbFT4hA0xUjn0lMxtNKktmjoIrIL1RW9ImwwKOvIiccwbKN5NrAXsgDcUCcURmHBtcMfswGmAmZKkmp6/KDLgrzZLBD9anhGjB1jDDx5yLDOvfAtZOV1u+M7O4KWyGrmsFp1XUaYd9i4ABS+APieADsmi6UP7LAyWbw4T0vOC1gWdzK0Teb/LU3qB6BDdG8bMwPeaNRrn3q38aI8LDx7y0w6bKe4C5cgjgULR+Ei0PRwaBDD3XRk1xAnIk7JDb78HCtQIDAQAB";
        // Every call builds a new client and replaces the reference held in helper.
        helper = new BillingClient (context, base64EncodedPublicKey);
        // With notifyCaller false there is no spinner and no alert, but SetupListener still
        // reports the outcome to callback.
        if (notifyCaller) showProgress (true, context);
        try {
            // SetupListener gets this helper and the same flags, so it can hide the spinner, show
            // an alert, or go on to query inventory.
            helper.startSetup (new SetupListener (this, notifyCaller, context, callback));
        }
        catch (IllegalStateException e) {
            if (notifyCaller) handleError ("Problem setting up in-app billing: " + e.getMessage (), context);
        }
    }

    /**
     * Logs the message, removes any spinner, then shows an alert; the alert appears only while a
     * client exists.
     */
    void handleError (String message, Context context) {
        Log.e (TAG, "Error: " + message);
        showProgress (false, context);
        showAlert (message, context);
    }

    /**
     * Showing when a spinner already exists, or hiding when none exists, does nothing; the context
     * is used only when a new dialog is created.
     */
    void showProgress (boolean show, Context context) {
        if (show  &&  progressDialog == null) {
            progressDialog = createProgressDialog (context);
        }
        else if (!show  &&  progressDialog != null) {
            progressDialog.dismiss ();
            progressDialog = null;
        }
    }

    public boolean handleActivityResult (int requestCode, int resultCode, Intent data) {
        Log.d (TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // False means the result was not handled here because no client exists; otherwise the
        // client's own answer is returned.
        if (helper == null) return false;
        return helper.handleActivityResult (requestCode, resultCode, data);
    }

    /**
     * InventoryListener calls this only with a non-null purchase.
     */
    boolean verifyPurchase (Purchase purchase) {
        // every purchase is accepted without further checks
        return true;
    }



    /**
     * A second call does nothing because helper is already null; if the client's dispose throws,
     * the exception is swallowed and helper stays set.
     */
    public void dispose () {
        try {
            Log.d (TAG, "Destroying helper.");
            if (helper != null) {
                helper.dispose ();
                helper = null;
            }
        }
        catch (Exception e) {
        }
    }

    void showAlert (String message, Context context) {
        // Alerts are skipped when no client exists, for example after dispose.
        if (helper != null) {
            AlertDialog.Builder bld = new AlertDialog.Builder (context);
            bld.setMessage (message);
            bld.setNeutralButton ("OK", null);
            Log.d (TAG, "Showing alert dialog: " + message);
            bld.create ().show ();
        }
    }
}
