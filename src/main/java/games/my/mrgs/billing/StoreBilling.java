/*
 * Holds the loaded products of a store billing and drives each purchase through a fixed path.
 * buyItem checks the request and records its payload, then the subclass's buy ends in
 * checkReceipt. checkReceipt parks the purchase in onVerification and queues the receipt for the
 * server, whose answer arrives in requestSuccess or requestFail. A success either consumes a
 * "cons" purchase through the subclass or is reported at once, and every outcome reaches the
 * delegate through tell. A restore is a counter: restoreTransaction sets it to 0, restoring sets
 * it to the number of owned purchases, and each success or failure counts it down until endRestore
 * tells the delegate.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankTransaction;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.PayloadStorage;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the Huawei and Facebook Cloud billings share: the loaded products, the checks before a
 * purchase, the server's receipt check that a store's purchase passes before it counts, the restore
 * and the delegate's calls, on the UI thread. P is the store's product, T the store's purchase.
 */
abstract class StoreBilling<P extends MRGSBillingProduct, T extends MRGSBankTransaction> extends MRGSBilling
        implements OnPurchaseValidationListener {
    /**
     * Keyed by SKU. productsLoaded adds and replaces entries but never removes any, so products
     * from earlier loads stay buyable.
     */
    final Map<String, P> products = new ConcurrentHashMap<>();
    private final PayloadStorage payloads = new PayloadStorage();
    /**
     * Purchases sent to the server's receipt check, by transaction id.
     */
    private final Map<String, T> onVerification = Collections.synchronizedMap(new HashMap<String, T>());
    /**
     * Volatile so that a delegate set on any thread is seen by the queued UI runnables; a null
     * delegate becomes empty, and later results are dropped.
     */
    private volatile Optional<MRGSBillingDelegate> delegate = Optional.empty();
    /**
     * Read after every successful products load; when true, that load starts a restore.
     */
    private volatile boolean autoRestoreTransactions;
    /**
     * The purchases of the running restore that have had no outcome yet; -1 while none runs.
     */
    private int restoreLeft = -1;

    /**
     * Loads the products; ends in productsLoaded or productsFailed.
     */
    abstract void loadProducts(MRGSBankProductsRequest request);

    /**
     * The store's part of a purchase that passed the checks: it ends in checkReceipt, cancelled or
     * requestFail.
     */
    abstract void buy(P product, String developerPayload);

    /**
     * Consumes a purchase of a "cons" product that the server has checked; ends in succeeded or
     * requestFail.
     */
    abstract void consume(P product, T purchase);

    /**
     * Gets the purchases of loaded products that the user holds; ends in restoring.
     */
    abstract void loadOwnedPurchases();

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        MRGSLog.function();
        // Passing null clears the delegate, and tell then drops every result.
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public void autoRestoreTransactions(boolean auto) {
        MRGSLog.d("autoRestoreTransactions is " + (auto ? "enabled" : "disabled"));
        autoRestoreTransactions = auto;
    }

    @Override
    public void requestProductsInfo(MRGSBankProductsRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).loadProducts();
        // An empty request never reaches the store; it fails with code 3 through
        // onReceiveProductsError.
        if (request.isEmpty()) {
            productsFailed(MRGSBillingError.MRGSBillingError(3, "productsRequest with empty products"));
        } else {
            loadProducts(request);
        }
    }

    @Override
    public MRGSBillingProduct getProductInfo(String productID) {
        // The null check is needed because a ConcurrentHashMap lookup throws on a null key.
        return productID != null ? products.get(productID) : null;
    }

    @Override
    public void buyItem(String itemID) {
        buyItem(itemID, "");
    }

    @Override
    public void buyItem(String itemID, String developerPayload) {
        buyItem(new MRGSBankPurchaseRequest(itemID, developerPayload));
    }

    /**
     * The store buys a loaded product for the current user; its payload, at most 255 bytes, is kept
     * for the purchase's results.
     */
    @Override
    public void buyItem(MRGSBankPurchaseRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).buyProduct();
        // Reported as a failed purchase with no product, so the result's SKU is "".
        if (request == null || request.getProductId() == null) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), null);
            return;
        }
        P product = products.get(request.getProductId());
        String developerPayload = request.getDeveloperPayload().orElse("");
        // The subscription-change check runs first, so such a request fails even for an unknown
        // SKU. The other checks follow in order: SKU, then user, then payload size.
        if (MRGSStringUtils.isNotEmpty(request.getOldSubscriptionId())) {
            notAvailable("a subscription change");
        } else if (product == null) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + request.getProductId()),
                    new BillingProduct(request.getProductId()));
        } else if (!MRGSUsers.getInstance().getCurrentUserIdOptional().isPresent()) {
            requestFail(MRGSBillingError.unknownUser(), product);
        } else if (developerPayload.getBytes().length > 255) {
            requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"), product);
        } else {
            // Stored by SKU before the store is called, so every later result for the product can
            // find the payload through payloadOf. A new purchase of the same SKU replaces the
            // stored payload.
            payloads.putPayload(product.getSku(), developerPayload);
            BillingMetrics.logPurchasingEvent();
            buy(product, developerPayload);
        }
    }

    @Override
    public void redeemPromoCode(String promoCode) {
        notAvailable("a promo code");
    }

    /**
     * Runs each purchase of a loaded product that the user holds through the server's receipt check
     * again; the delegate hears onTransactionsRestoreCompleted once each has had its outcome.
     */
    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).restoreTransactions();
        // With no loaded products, the method returns without any delegate call. With auto-restore
        // on, productsLoaded calls it again after a load.
        if (products.isEmpty()) {
            MRGSLog.d("restoreTransaction called but products list is empty");
            return;
        }
        synchronized (this) {
            // Checking and setting the counter under one lock makes a second call during a restore
            // return without starting another.
            if (restoreLeft >= 0) {
                MRGSLog.d("restoreTransaction is already running");
                return;
            }
            restoreLeft = 0;
        }
        loadOwnedPurchases();
    }

    /**
     * The restore goes on with this many purchases, each of which the store's code then runs
     * through checkReceipt; with none it ends at once.
     */
    final void restoring(int count) {
        synchronized (this) {
            // For example, a count of 3 means the restore ends on the third success or failure
            // that follows.
            restoreLeft = count;
        }
        // With no owned purchases there will be no outcomes to count down, so the restore is
        // completed here.
        if (count == 0) {
            endRestore();
        }
    }

    final void productsLoaded(List<P> loaded) {
        // Products are stored before the delegate is told, so a buyItem made from inside the
        // response callback finds them.
        for (P product : loaded) {
            products.put(product.getSku(), product);
        }
        // The delegate receives exactly this batch, not all stored products, and any auto-restore
        // starts after that callback on the same runnable.
        MRGSThreadUtil.runOnUiThread(() -> {
            if (delegate.isPresent()) {
                delegate.get().onReceiveProductsResponse(BankProductsResponse.newInstance(loaded));
            }
            if (autoRestoreTransactions) {
                restoreTransaction();
            }
        });
    }

    final void productsFailed(MRGSError error) {
        tell(d -> d.onReceiveProductsError(BankProductsResponse.newInstance(error)));
    }

    /**
     * Sends the store's purchase to the server's receipt check with its JSON and signature; the
     * answer comes to requestSuccess or requestFail.
     */
    final void checkReceipt(P product, T purchase, String signature, String developerPayload, double price,
                            String currency) {
        // The product's purchase fields now hold this purchase, so a later failure result built
        // from the product carries it.
        product.transactionId = purchase.getTransactionIdentifier();
        product.rawPurchaseInfo = purchase.getRawPurchaseResult();
        MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(false);
        request.setPurchaseInfo(purchase.getRawPurchaseResult(), signature)
                .setPrice(price, currency)
                .setProductDescription(product.description)
                .setProductTitle(product.title)
                .setProductSku(product.sku)
                .setProductType(product.type)
                .setTransactionId(purchase.getTransactionIdentifier())
                .setDeveloperPayload(developerPayload)
                .setQuantity(1)
                .setBilling(getBillingName())
                .setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
        // The purchase is parked before the request is queued, so an answer that arrives quickly
        // still finds it.
        onVerification.put(purchase.getTransactionIdentifier(), purchase);
        MRGSTransferManager.addToSendingBuffer(request);
    }

    /**
     * The checked purchase counts: a "cons" product's is consumed first.
     */
    @Override
    public void requestSuccess(String answer, String sku, MRGSMap params) {
        MRGSLog.function(true);
        MRGSMap post = (MRGSMap) params.get(MRGSRequest.POST);
        // The purchase is removed so that one transaction is handled only once. The ids come from
        // the POST part of the request as sent; the answer's sku is used only in the error text.
        T purchase = onVerification.remove((String) post.get("transactionId"));
        P product = products.get((String) post.get("productSku"));
        // Either entry being missing, for example after a repeated answer for the same
        // transaction, fails with code 3.
        if (purchase == null || product == null) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "Unknown sku: " + sku), new BillingProduct(sku));
        } else if ("cons".equals(product.getType())) {
            // The outcome is left to the subclass, which ends in succeeded or requestFail, so a
            // "cons" purchase is reported only after it has been consumed.
            consume(product, purchase);
        } else {
            succeeded(product, purchase);
        }
    }

    @Override
    public void requestFail(int responseCode, String message, String sku, MRGSMap params) {
        MRGSMap post = (MRGSMap) params.get(MRGSRequest.POST);
        onVerification.remove((String) post.get("transactionId"));
        // The server's code becomes a DOMAIN code; for example, a failed transfer gives code 0
        // with the transfer's cause as the message. A product missing from products is reported as
        // null.
        requestFail(MRGSBillingError.MRGSBillingError(responseCode, message), products.get((String) post.get("productSku")));
    }

    final void succeeded(P product, T purchase) {
        // The result carries the payload that buyItem stored for this SKU.
        BankPurchaseResult result = new BankPurchaseResult(product.getSku(), product, purchase, payloadOf(product));
        tellOutcome(d -> d.onReceiveSuccessfulPurchase(result));
    }

    final void cancelled(P product) {
        // A cancel goes through tell rather than tellOutcome, so it never counts down a running
        // restore.
        BillingMetrics.logCanceledEvent();
        BankPurchaseResult result = new BankPurchaseResult(product != null ? product.getSku() : "", product,
                MRGSBillingError.MRGSBillingError(0, "User canceled purchase"), payloadOf(product));
        tell(d -> d.onReceiveCancelledPurchase(result));
    }

    /**
     * The purchase of the product, or of no known product, failed; the failure also goes to the
     * server's pay log.
     */
    final void requestFail(MRGSError error, MRGSBillingProduct product) {
        MRGSLog.function(true);
        // Logged locally with the product, then the text alone is sent to the server's pay log.
        MRGSPayLog.log("requestFail", error.getErrorText(), product);
        MRGSPayLog.instance().sendToServer(error.getErrorText());
        // A null product gives the SKU "" and the payload "".
        BankPurchaseResult result = new BankPurchaseResult(product != null ? product.getSku() : "", product,
                BillingUtils.toTransaction(product), error, payloadOf(product));
        tellOutcome(d -> d.onReceiveFailedPurchase(result));
    }

    /**
     * Where the platform has no such thing: logged, and the delegate hears a failed purchase.
     */
    final void notAvailable(String what) {
        // For example, what = "a promo code" gives "[MRGS] a promo code is not available on "
        // followed by getBillingName(), with code 1.
        String text = "[MRGS] " + what + " is not available on " + getBillingName();
        MRGSLog.error(text);
        requestFail(MRGSBillingError.MRGSBillingError(1, text), null);
    }

    /**
     * The payload that the product's last purchase was started with.
     */
    final String payloadOf(MRGSBillingProduct product) {
        // "" when there is no product or no stored payload for its SKU.
        return payloads.getPayload(product != null ? product.getSku() : null).orElse("");
    }

    private void tell(Consumer<MRGSBillingDelegate> call) {
        // The delegate is read when the runnable runs, not when it is queued.
        MRGSThreadUtil.runOnUiThread(() -> {
            if (delegate.isPresent()) {
                call.accept(delegate.get());
            }
        });
    }

    /**
     * A purchase's outcome, which also counts for a running restore.
     */
    private void tellOutcome(Consumer<MRGSBillingDelegate> call) {
        // The outcome is posted before the count, so the last restored purchase's callback is
        // queued ahead of onTransactionsRestoreCompleted.
        tell(call);
        boolean isRestored;
        synchronized (this) {
            // For example, with 2 left, the first outcome leaves 1 and false, and the second
            // leaves 0 and true. At -1 or 0 the short-circuit leaves the value unchanged.
            isRestored = restoreLeft > 0 && --restoreLeft == 0;
        }
        if (isRestored) {
            endRestore();
        }
    }

    private void endRestore() {
        synchronized (this) {
            // Resetting to -1 lets restoreTransaction start a new restore.
            restoreLeft = -1;
        }
        tell(MRGSBillingDelegate::onTransactionsRestoreCompleted);
    }
}
