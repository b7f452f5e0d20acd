/*
 * Checked exception that carries a BillingResult. Every constructor funnels into the last one,
 * which uses the result's message as the exception message and keeps the result for getResult.
 */
package com.galrotor.billing;

public class BillingResultException extends Exception {
    BillingResult result;

    public BillingResultException (int response, String message) {
        this (new BillingResult (response, message));
    }

    public BillingResultException (int response, String message, Exception cause) {
        this (new BillingResult (response, message), cause);
    }

    public BillingResultException (BillingResult r) {
        this (r, null);
    }

    public BillingResultException (BillingResult r, Exception cause) {
        super (r.getMessage (), cause);
        result = r;
    }

    public BillingResult getResult () { return result; }
}
