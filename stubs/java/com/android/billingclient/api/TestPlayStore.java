// Stand-in for the Play Store's side of Google Play Billing (the store is not here): the products
// and purchases of the device's user. Only a test's own call sets them: the catalog, a purchase the
// user already holds, and a payment or cancellation of the next purchase flow; without that payment
// a flow is unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TestPlayStore {
    private static final List<SkuDetails> catalog = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextFlowState = -1;
    private static String nextFlowSignature;
    private static boolean isNextFlowCancelled;
    private static int purchaseCount;

    private TestPlayStore() {
    }

    /**
     * Empty catalog, nothing owned, the next flow unpaid.
     */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        nextFlowState = -1;
        isNextFlowCancelled = false;
    }

    /**
     * Each entry is the JSON of one product: productId, type ("inapp" or "subs"), price,
     * price_amount_micros, price_currency_code, title, description and, optionally,
     * introductoryPrice and introductoryPriceAmountMicros.
     */
    public static synchronized void setCatalog(String... skuDetailsJson) throws JSONException {
        catalog.clear();
        for (String json : skuDetailsJson) {
            catalog.add(new SkuDetails(json));
        }
    }

    /**
     * The next purchase flow is paid: it ends with a purchase of its product in the given
     * Purchase.PurchaseState, signed with the given signature.
     */
    public static synchronized void payNextFlow(int purchaseState, String signature) {
        nextFlowState = purchaseState;
        nextFlowSignature = signature;
    }

    /**
     * The user cancels the next purchase flow.
     */
    public static synchronized void cancelNextFlow() {
        isNextFlowCancelled = true;
    }

    /**
     * The user already holds the catalog's product, as a paid flow leaves it.
     */
    public static synchronized Purchase own(String sku, int purchaseState, String signature) throws JSONException {
        purchaseCount++;
        Purchase purchase = new Purchase(new JSONObject()
                .put("orderId", "GPA." + purchaseCount)
                .put("productId", sku)
                .put("purchaseToken", "token-" + purchaseCount)
                .put("purchaseState", purchaseState)
                .put("quantity", 1)
                .put("acknowledged", false)
                .toString(), signature);
        owned.add(purchase);
        return purchase;
    }

    static synchronized List<SkuDetails> details(List<String> skus, String type) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : catalog) {
            if (skus.contains(details.getSku()) && details.getType().equals(type)) {
                result.add(details);
            }
        }
        return result;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            SkuDetails details = find(purchase.getSkus().get(0));
            if (details != null && details.getType().equals(type)) {
                result.add(purchase);
            }
        }
        return result;
    }

    /**
     * The purchase that the flow's payment gives, or null for an unpaid flow. A paid change of a
     * subscription gives up the old one.
     */
    static synchronized Purchase takeFlowPurchase(String sku, String oldPurchaseToken) {
        if (nextFlowState < 0) {
            return null;
        }
        try {
            Purchase purchase = own(sku, nextFlowState, nextFlowSignature);
            nextFlowState = -1;
            if (oldPurchaseToken != null) {
                remove(oldPurchaseToken);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean takeFlowCancel() {
        boolean isCancelled = isNextFlowCancelled;
        isNextFlowCancelled = false;
        return isCancelled;
    }

    static synchronized boolean consume(String purchaseToken) {
        return remove(purchaseToken) != null;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase purchase = remove(purchaseToken);
        if (purchase == null) {
            return false;
        }
        try {
            owned.add(new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(),
                    purchase.getSignature()));
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase remove(String purchaseToken) {
        for (Iterator<Purchase> i = owned.iterator(); i.hasNext(); ) {
            Purchase purchase = i.next();
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                i.remove();
                return purchase;
            }
        }
        return null;
    }

    private static SkuDetails find(String sku) {
        for (SkuDetails details : catalog) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }
}
