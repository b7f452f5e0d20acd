/*
 * Receives the result once billing setup has finished.
 */
package com.galrotor.billing;

public interface SetupCallback {
    public void onSetupFinished (BillingResult result);
}
