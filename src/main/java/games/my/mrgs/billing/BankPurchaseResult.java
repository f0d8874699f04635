/*
 * Immutable result of one purchase, handed to the app. It holds the product id and product, then a
 * transaction on success or an error on failure, and the developer payload.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankTransaction;

final class BankPurchaseResult implements MRGSBankPurchaseResult {
    private final String productIdentifier;
    private final MRGSBillingProduct purchaseItem;
    private final MRGSBankTransaction transaction;
    private final MRGSError error;
    private final String developerPayload;

    /**
     * Full constructor; the other two pass null for either the transaction or the error, so each
     * of their results carries only one of the two.
     */
    BankPurchaseResult(String productIdentifier, MRGSBillingProduct purchaseItem, MRGSBankTransaction transaction,
                       MRGSError error, String developerPayload) {
        this.productIdentifier = productIdentifier;
        this.purchaseItem = purchaseItem;
        this.transaction = transaction;
        this.error = error;
        this.developerPayload = developerPayload;
    }

    BankPurchaseResult(String productIdentifier, MRGSBillingProduct purchaseItem, MRGSBankTransaction transaction,
                       String developerPayload) {
        // Success form: the error is null.
        this(productIdentifier, purchaseItem, transaction, null, developerPayload);
    }

    BankPurchaseResult(String productIdentifier, MRGSBillingProduct purchaseItem, MRGSError error,
                       String developerPayload) {
        // Failure form: the transaction is null, but the id and item can still be set, so the app
        // knows which purchase failed.
        this(productIdentifier, purchaseItem, null, error, developerPayload);
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public MRGSBillingProduct getPurchaseItem() {
        return purchaseItem;
    }

    @Override
    public MRGSBankTransaction getTransaction() {
        return transaction;
    }

    @Override
    public MRGSError getError() {
        return error;
    }

    @Override
    public String getDeveloperPayload() {
        return developerPayload;
    }
}
