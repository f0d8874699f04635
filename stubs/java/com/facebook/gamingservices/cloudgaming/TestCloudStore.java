// Stand-in for the store behind Facebook Gaming cloud's in-app purchases (the cloud and Facebook's
// servers are not here): the game's catalog and the player's purchases. Only a test's own call sets
// them: the catalog, a purchase the player holds, the payment of the next purchase, or an error for
// the next request; without that payment a purchase ends unpaid.
package com.facebook.gamingservices.cloudgaming;

import com.facebook.FacebookRequestError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TestCloudStore {
    private static final List<JSONObject> catalog = new ArrayList<>();
    private static final List<JSONObject> owned = new ArrayList<>();
    private static boolean isNextPurchasePaid;
    private static FacebookRequestError nextError;
    private static int purchaseCount;

    private TestCloudStore() {
    }

    /**
     * Empty catalog, nothing held, the next purchase unpaid, no error.
     */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        isNextPurchasePaid = false;
        nextError = null;
    }

    /**
     * Each entry is the JSON of one product: productID, title, description, price (as shown),
     * priceAmount and priceCurrencyCode.
     */
    public static synchronized void setCatalog(String... productJson) throws JSONException {
        catalog.clear();
        for (String json : productJson) {
            catalog.add(new JSONObject(json));
        }
    }

    /**
     * The next purchase is paid.
     */
    public static synchronized void payNextPurchase() {
        isNextPurchasePaid = true;
    }

    /**
     * The next request's answer carries this error beside its body.
     */
    public static synchronized void failNextRequest(int code, String message) {
        nextError = new FacebookRequestError(code, message);
    }

    /**
     * The player holds a purchase of the product, as a paid purchase leaves it: productID,
     * purchaseToken, paymentID, purchaseTime, developerPayload and signedRequest.
     */
    public static synchronized JSONObject own(String productId, String developerPayload) throws JSONException {
        purchaseCount++;
        JSONObject purchase = new JSONObject()
                .put("productID", productId)
                .put("purchaseToken", "token-" + purchaseCount)
                .put("paymentID", "payment-" + purchaseCount)
                .put("purchaseTime", System.currentTimeMillis() / 1000)
                .put("developerPayload", developerPayload);
        // signedRequest here is only the hex hash of the purchase's JSON, so it cannot pass a
        // check against the app secret as Facebook's signed requests do.
        owned.add(purchase.put("signedRequest", Integer.toHexString(purchase.toString().hashCode())));
        return purchase;
    }

    /**
     * The products of the purchases that the player holds.
     */
    public static synchronized List<String> owned() {
        List<String> productIds = new ArrayList<>();
        for (JSONObject purchase : owned) {
            productIds.add(purchase.optString("productID"));
        }
        return productIds;
    }

    static synchronized JSONArray catalog() {
        return new JSONArray(catalog);
    }

    static synchronized JSONArray purchases() {
        return new JSONArray(owned);
    }

    static synchronized boolean isInCatalog(String productId) {
        for (JSONObject product : catalog) {
            if (productId.equals(product.optString("productID"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The purchase that the payment gives, or null while the purchase is unpaid.
     */
    static synchronized JSONObject takePayment(String productId, String developerPayload) {
        if (!isNextPurchasePaid) {
            return null;
        }
        isNextPurchasePaid = false;
        try {
            return own(productId, developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<JSONObject> i = owned.iterator(); i.hasNext(); ) {
            if (i.next().optString("purchaseToken").equals(purchaseToken)) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    static synchronized FacebookRequestError takeNextError() {
        FacebookRequestError error = nextError;
        nextError = null;
        return error;
    }
}
