/*
 * Runs each store step through the cloud's InAppPurchaseLibrary and goes on in the matching
 * on-method when a callback delivers a GraphResponse. Readiness is kept in a volatile flag;
 * callbacks that wait for it are queued and all answered by the next onReady. A purchase runs buy,
 * onCatalog (where the fresh catalog entry replaces the loaded product), then the cloud's
 * purchase, onPurchase and the receipt check in StoreBilling; consume and onConsume finish it.
 * Restores list the owned purchases and send each one to the same check, and an error in any step
 * ends in requestFail for the product.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.facebook.OwnedPurchasesCollector;
import games.my.mrgs.billing.internal.facebook.Product;
import games.my.mrgs.billing.internal.facebook.ProductCollector;
import games.my.mrgs.billing.internal.facebook.Purchase;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing of the Facebook Cloud platform: the game's catalog and the player's purchases come
 * from the cloud's InAppPurchaseLibrary, whose answers come back through the Facebook*Callback
 * classes. A purchase counts once the server has checked it; a "cons" product's is then consumed.
 */
final class FacebookCloudBilling extends StoreBilling<Product, Purchase> implements BillingStarter {
    private static final String TAG = "MRGSFacebookCloudBilling";

    /**
     * Callbacks of isBillingAvailable that wait for the next onReady; access is guarded by locking
     * on the list itself.
     */
    private final List<MRGSBillingAvailableCallback> availableCallbacks = new ArrayList<>();
    /**
     * Volatile, so the answer stored by onReady is seen by isBillingAvailable(Context) on any
     * thread; it stays false until the first answer.
     */
    private volatile boolean ready;

    @Override
    public String getBillingName() {
        return "facebook";
    }

    @Override
    public void startConnection() {
        // Starts a readiness check; its answer also answers any callbacks queued by that time.
        InAppPurchaseLibrary.onReady(context(), null, new FacebookBillingCallback(this));
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return ready;
    }

    /**
     * The callback hears on the UI thread whether the payments are ready.
     */
    @Override
    public void isBillingAvailable(Context context, MRGSBillingAvailableCallback callback) {
        // A null callback still starts a check, which refreshes the ready flag.
        if (callback != null) {
            synchronized (availableCallbacks) {
                availableCallbacks.add(callback);
            }
        }
        // Every call starts a new check, and each answer takes all callbacks queued so far. A
        // callback added while an earlier check is running can therefore be answered by that
        // earlier check.
        InAppPurchaseLibrary.onReady(context, null, new FacebookBillingCallback(this));
    }

    /**
     * The cloud has told whether the payments are ready.
     */
    void onReady(GraphResponse response) {
        // Any error in the response counts as not ready; nothing here tries again.
        boolean isReady = response.getError() == null;
        ready = isReady;
        if (!isReady) {
            MRGSLog.error(TAG + " payments are not ready: " + response.getError());
        }
        List<MRGSBillingAvailableCallback> waiting;
        synchronized (availableCallbacks) {
            // The list is copied and cleared under the lock, so each callback is answered once.
            // The callbacks then run outside the lock, so one of them can queue a new callback
            // without a deadlock.
            waiting = new ArrayList<>(availableCallbacks);
            availableCallbacks.clear();
        }
        MRGSThreadUtil.runOnUiThread(() -> {
            for (MRGSBillingAvailableCallback callback : waiting) {
                callback.onAvailable(isReady);
            }
        });
    }

    /**
     * Facebook Cloud has no subscriptions.
     */
    @Override
    public void openSubscriptionManager(Activity activity) {
        // Only logs; no screen opens and the caller is not told.
        MRGSLog.error("[MRGS] a subscription manager is not available on " + getBillingName());
    }

    @Override
    void loadProducts(MRGSBankProductsRequest request) {
        // The results go to StoreBilling's productsLoaded or productsFailed.
        new ProductCollector(context(), request).collect(new Collector.ResultCallback<List<Product>>() {
            @Override
            public void onSuccess(List<Product> result) {
                productsLoaded(result);
            }

            @Override
            public void onFailed(MRGSError error) {
                productsFailed(error);
            }
        });
    }

    /**
     * A purchase starts from the cloud's current catalog, whose entry of the product gives the
     * price that the purchase and its receipt check carry.
     */
    @Override
    void buy(Product product, String developerPayload) {
        // developerPayload is not used here; the payload sent later comes from payloadOf on the
        // catalog's product.
        InAppPurchaseLibrary.getCatalog(context(), null, new FacebookCatalogCallback(this, product));
    }

    /**
     * The catalog for the purchase of the product: the purchase goes on with the catalog's entry of
     * the product, which takes the loaded one's place.
     */
    void onCatalog(Product product, GraphResponse response) {
        if (response.getError() != null) {
            failed(product, response.getError());
            return;
        }
        Product current = null;
        // A missing array counts as an empty catalog, which ends in the invalid-SKU failure below.
        JSONArray catalog = response.getJSONArray() != null ? response.getJSONArray() : new JSONArray();
        // The search stops at the first entry whose productID matches. An entry that fails to
        // parse is logged and the search goes on.
        for (int i = 0; i < catalog.length() && current == null; i++) {
            JSONObject entry = catalog.optJSONObject(i);
            if (entry != null && product.getSku().equals(entry.optString("productID"))) {
                try {
                    current = Product.from(entry);
                } catch (JSONException e) {
                    MRGSLog.error(TAG + " error parse product: " + e);
                }
            }
        }
        if (current == null) {
            // The product is not in the cloud's current catalog, or its entry could not be read.
            requestFail(MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + product.getSku()), product);
            return;
        }
        // The type comes from the loaded product, so the catalog entry keeps the type the app
        // asked for, such as "cons".
        current.setType(product.getType());
        // The catalog entry replaces the loaded product under the same SKU, so later lookups,
        // including restores, see the catalog's price.
        products.put(current.getSku(), current);
        InAppPurchaseLibrary.purchase(context(), params("productID", current.getSku(), "developerPayload", payloadOf(current)),
                new FacebookProductCallback(this, current));
    }

    /**
     * The cloud's answer to the purchase of the product: its purchase goes to the server's receipt
     * check.
     */
    void onPurchase(Product product, GraphResponse response) {
        if (response.getError() != null) {
            failed(product, response.getError());
            return;
        }
        // Logged as soon as the cloud reports the payment, before the server's check.
        BillingMetrics.logPurchasedEvent();
        try {
            JSONObject body = response.getJSONObject();
            // An empty body still goes through Purchase.from; a JSONException from it fails the
            // purchase for the product.
            Purchase purchase = Purchase.from(body != null ? body : new JSONObject());
            // The type is copied from the product, as with the catalog entry.
            purchase.setType(product.getType());
            check(product, purchase);
        } catch (JSONException e) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "[MRGS] purchase answer: " + e.getMessage()), product);
        }
    }

    @Override
    void consume(Product product, Purchase purchase) {
        InAppPurchaseLibrary.consumePurchase(context(), params("purchaseToken", purchase.getPurchaseToken()),
                new FacebookPurchaseCallback(this, product, purchase));
    }

    /**
     * The cloud's answer to the consume of the product's purchase.
     */
    void onConsume(Product product, Purchase purchase, GraphResponse response) {
        if (response.getError() != null) {
            // A failed consume is reported as a failure; succeeded is reached only when the cloud
            // confirms the consume.
            failed(product, response.getError());
        } else {
            succeeded(product, purchase);
        }
    }

    /**
     * The OwnedPurchasesCollector keeps the purchases of loaded products only.
     */
    @Override
    void loadOwnedPurchases() {
        new OwnedPurchasesCollector(context(), products).collect(new Collector.ResultCallback<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> owned) {
                // restoring is told the count before any check starts; when the listing fails it
                // is told 0.
                restoring(owned.size());
                for (Purchase purchase : owned) {
                    // The collector keeps only SKUs found in products, so this lookup finds a
                    // product.
                    check(products.get(purchase.getSku()), purchase);
                }
            }

            @Override
            public void onFailed(MRGSError error) {
                MRGSLog.error(TAG + " restoreTransaction: " + error.getErrorText());
                restoring(0);
            }
        });
    }

    private void check(Product product, Purchase purchase) {
        // The purchase's signed request is passed as the signature. The price sent is the
        // product's, which after onCatalog is the catalog's price.
        checkReceipt(product, purchase, purchase.getSignedRequest(), purchase.getDeveloperPayload(),
                product.getPriceAmount(), product.getPriceCurrencyCode());
    }

    private void failed(Product product, FacebookRequestError error) {
        // Turns the cloud's error code and message into the SDK's error for the product.
        requestFail(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()), product);
    }

    private static Context context() {
        return MRGService.getAppContext();
    }

    /**
     * The parameters of a request, from keys and values in turn.
     */
    private static JSONObject params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Keys and values are read in pairs: params("a", "1", "b") gives {"a":"1"}, because a
        // trailing key without a value is ignored. A repeated key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(params);
    }
}
