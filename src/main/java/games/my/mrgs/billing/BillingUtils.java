/*
 * Static helper that builds a transaction from the purchase fields that a product holds.
 */
package games.my.mrgs.billing;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankTransaction;

final class BillingUtils {
    private BillingUtils() {
    }

    /**
     * The transaction that the product's last purchase left on it; null without a product.
     */
    static MRGSBankTransaction toTransaction(MRGSBillingProduct product) {
        // The product's transactionId and rawPurchaseInfo are copied as they are when the call is
        // made.
        return product != null ? new BankTransaction(product.transactionId, product.rawPurchaseInfo) : null;
    }
}
