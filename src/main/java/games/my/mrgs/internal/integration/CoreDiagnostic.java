/*
 * Records whether billing was enabled or a purchase was reported, and turns those two flags into
 * advice for the core integration diagnostic. The flags are only ever set, never cleared.
 */
package games.my.mrgs.internal.integration;

public final class CoreDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGService (core)";

    private CoreDiagnostic() {
    }

    public void addPurchase() {
        isAddPurchaseCalled = true;
    }

    public void billingEnabled() {
        isBillingEnabled = true;
    }

    private boolean isBillingEnabled = false;
    private boolean isAddPurchaseCalled = false;

    @Override
    public String getIntegrationResult() {
        return "";
    }

    @Override
    public String getRecommendations() {
        String rec = "";
        // The advice appears only when neither flag is set; otherwise the result is an empty
        // string.
        if (!isBillingEnabled && !isAddPurchaseCalled) {
            rec += "If You are not using MRGS Billing API, please provide purchase info with " +
                    "method MRGSMetrics#addPurchase(MRGSPurchaseEvent).\n";
        }
        return rec;
    }
}
