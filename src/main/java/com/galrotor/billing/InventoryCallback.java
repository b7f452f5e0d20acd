/*
 * Receives an inventory query's result; inv is null when the query failed.
 */
package com.galrotor.billing;

public interface InventoryCallback {
    public void onInventoryReceived (BillingResult result, Inventory inv);
}
