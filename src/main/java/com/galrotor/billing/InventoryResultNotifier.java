/*
 * Runs on the handler and passes the stored result and inventory to the task's listener, which the
 * task checked for null before posting.
 */
package com.galrotor.billing;

/*package*/ class InventoryResultNotifier implements Runnable {
    final InventoryQueryTask task;
    final BillingResult result;
    final Inventory inventory;

    /*package*/ InventoryResultNotifier (InventoryQueryTask task, BillingResult result, Inventory inventory) {
        this.task = task;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run () {
        task.listener.onInventoryReceived (result, inventory);
    }
}
