/*
 * Plugs the billing into the service's module lifecycle. At init it registers ReceiptCheckListener
 * for every answer to a BankCheckReceipt request and starts the chosen billing's connection. App
 * start and stop are forwarded to the billing. The listener drops answers that no billing is
 * waiting for and routes the rest to the billing's OnPurchaseValidationListener methods.
 */
package games.my.mrgs.billing;

import android.app.Activity;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

/**
 * Starts the platform's billing with the service, tells it when the app comes to the front and
 * goes to the background, and hands it the server's answers to its receipt checks.
 */
final class MRGSBillingModule extends MRGSLifecycleModule {

    @Override
    public String getBuild() {
        return String.valueOf(11363);
    }

    @Override
    public String getName() {
        return MRGSModules.BILLING.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.0.0-a03";
    }

    @Override
    public boolean init(MRGService mrg, MRGServiceParams params,
                        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modules,
                        Map<String, JSONObject> moduleJson) {
        // Records in the core diagnostics that billing is enabled.
        MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).billingEnabled();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class);
        // Receives the answers to receipt checks from every sender, including external purchases,
        // which the listener filters out.
        MRGSTransferManager.setListener(MRGSRequest.BankCheckReceipt.ACTION, new ReceiptCheckListener());
        MRGSBilling billing = MRGSBilling.getInstance();
        // Only a billing that implements BillingStarter is connected here; any other is not
        // started by this module.
        if (billing instanceof BillingStarter) {
            ((BillingStarter) billing).startConnection();
        }
        // Init reports success whether or not a connection was started.
        return true;
    }

    @Override
    public void onAppStart(Activity activity) {
        // Forwarded only when the chosen billing implements OnLifecycleListener; otherwise app
        // start is ignored.
        if (MRGSBilling.getInstance() instanceof OnLifecycleListener) {
            ((OnLifecycleListener) MRGSBilling.getInstance()).onStart();
        }
    }

    @Override
    public void onAppStop(Activity activity) {
        if (MRGSBilling.getInstance() instanceof OnLifecycleListener) {
            ((OnLifecycleListener) MRGSBilling.getInstance()).onStop();
        }
    }

    /**
     * The server answers a receipt check with status "ok" and the product it found, or with an
     * error code and message. An external purchase (MRGSMetrics.addPurchase) has no one waiting.
     */
    private static final class ReceiptCheckListener implements MRGSTransferManager.OnTransferListener {

        @Override
        public void onTransferResult(MRGSMap request, MRGSMap answer) {
            // Null means the answer is dropped: the request was external, had no POST part, or the
            // billing does not check receipts.
            OnPurchaseValidationListener listener = waiting(request);
            if (listener == null) {
                return;
            }
            // May be null when the answer names no product; the listener receives it as is.
            String sku = (String) answer.get("productId");
            // A missing status takes the failure path, because "ok".equals(null) is false.
            if ("ok".equals(answer.get("status"))) {
                listener.requestSuccess(answer.asJsonString(), sku, request);
            } else {
                Object code = answer.get("code");
                // A non-numeric or missing code becomes 0, and a missing message becomes the text
                // "null" through String.valueOf. For example, {code:"x"} yields requestFail(0,
                // "null", sku, request).
                listener.requestFail(code instanceof Number ? ((Number) code).intValue() : 0,
                        String.valueOf(answer.get("message")), sku, request);
            }
        }

        @Override
        public void onTransferFail(MRGSMap request, String cause) {
            OnPurchaseValidationListener listener = waiting(request);
            if (listener != null) {
                // No answer arrived, so the failure carries code 0, the transfer's cause as its
                // message, and no SKU.
                listener.requestFail(0, cause, null, request);
            }
        }

        private static OnPurchaseValidationListener waiting(MRGSMap request) {
            MRGSMap post = (MRGSMap) request.get(MRGSRequest.POST);
            // Only an Integer equal to 1 marks an external purchase; an absent flag or any other
            // value counts as the billing's own purchase.
            if (post == null || Integer.valueOf(1).equals(post.get("externalPurchase"))) {
                return null;
            }
            MRGSBilling billing = MRGSBilling.getInstance();
            // StoreBilling implements the interface, so its subclasses receive the answers.
            return billing instanceof OnPurchaseValidationListener ? (OnPurchaseValidationListener) billing : null;
        }
    }
}
