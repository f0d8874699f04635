/*
 * Immutable pair of a transaction id and the raw purchase JSON. It is built from a Play Billing
 * Purchase here, or by the billings from their store data.
 */
package games.my.mrgs.billing;

import com.android.billingclient.api.Purchase;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankTransaction;

final class BankTransaction implements MRGSBankTransaction {
    private final String transactionIdentifier;
    private final String rawPurchaseResult;

    BankTransaction(String transactionIdentifier, String rawPurchaseResult) {
        this.transactionIdentifier = transactionIdentifier;
        this.rawPurchaseResult = rawPurchaseResult;
    }

    /**
     * The order id identifies the transaction.
     */
    static BankTransaction fromPurchase(Purchase purchase) {
        // The raw result is the purchase's original JSON text.
        return new BankTransaction(purchase.getOrderId(), purchase.getOriginalJson());
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public String getRawPurchaseResult() {
        return rawPurchaseResult;
    }
}
