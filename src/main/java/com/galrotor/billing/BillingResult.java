package com.galrotor.billing;

/**
 * Outcome of a billing operation: response 0 is success; 7 means the item is already owned,
 * -1005 that the user cancelled, other values are failures.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult (int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse () { return response; }
    public String getMessage () { return message; }
    public boolean isSuccess () { return response == 0; }
    public boolean isFailure () { return !isSuccess (); }
}
