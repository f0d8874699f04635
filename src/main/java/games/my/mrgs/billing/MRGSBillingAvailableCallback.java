/*
 * Receives the asynchronous answer of MRGSBilling.isBillingAvailable.
 */
package games.my.mrgs.billing;

public interface MRGSBillingAvailableCallback {
    void onAvailable(boolean available);
}
