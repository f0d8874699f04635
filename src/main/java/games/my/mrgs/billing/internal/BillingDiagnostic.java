/*
 * Records which billing calls the app has made. It keeps three flags that loadProducts, buyProduct
 * and restoreTransactions each set to true and nothing here clears. From these flags it builds the
 * integration report and the recommendation text.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.internal.integration.DiagnosticInfo;

/**
 * What the app did with the billing, for the integration check.
 */
public final class BillingDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGSBilling";

    private boolean isProductsLoaded;
    private boolean isProductBought;
    private boolean isTransactionsRestored;

    private BillingDiagnostic() {
    }

    public void loadProducts() {
        isProductsLoaded = true;
    }

    public void buyProduct() {
        isProductBought = true;
    }

    public void restoreTransactions() {
        isTransactionsRestored = true;
    }

    @Override
    public String getIntegrationResult() {
        // isEnabled is always reported as true; the other three values are the flags as they stand
        // at the moment of the call.
        return TAG + "{"
                + "\n\tisEnabled: true"
                + "\n\tisProductsRequested: " + isProductsLoaded
                + "\n\tisBuyProductCalled: " + isProductBought
                + "\n\tisRestoreTransactionsCalled: " + isTransactionsRestored
                + "\n}";
    }

    /**
     * Products must be loaded before they can be bought.
     */
    @Override
    public String getRecommendations() {
        // Only the products flag is checked, and an empty string means there is no advice to give.
        if (!isProductsLoaded) {
            return TAG + ": products were not requested; call MRGSBilling#requestProductsInfo before buying.\n";
        }
        return "";
    }
}
