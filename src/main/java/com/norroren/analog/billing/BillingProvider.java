/*
 * Gives callers access to a shared BillingManager without knowing its owner.
 */
package com.norroren.analog.billing;

public interface BillingProvider {
    BillingManager getBillingManager();
}
