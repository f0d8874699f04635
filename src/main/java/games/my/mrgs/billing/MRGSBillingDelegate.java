/*
 * Is the one receiver of every billing outcome: product loads, each purchase's final state, and
 * the end of a restore.
 */
package games.my.mrgs.billing;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;

/**
 * Hears the billing's results, on the UI thread.
 */
public interface MRGSBillingDelegate {
    void onReceiveProductsResponse(MRGSBankProductsResponse response);

    /**
     * The response's getError holds the cause, and getValidItems is empty.
     */
    void onReceiveProductsError(MRGSBankProductsResponse response);

    void onReceiveSuccessfulPurchase(MRGSBankPurchaseResult result);

    void onReceiveFailedPurchase(MRGSBankPurchaseResult result);

    void onReceiveCancelledPurchase(MRGSBankPurchaseResult result);

    void onReceivePendingPurchase(MRGSBankPurchaseResult result);

    /**
     * Called once per restore, after every restored purchase has had a success or failure outcome,
     * or at once when there were none.
     */
    void onTransactionsRestoreCompleted();
}
