// Stand-in for AppGallery's side of Huawei In-App Purchases (its payment service is not here): the
// game's products and the purchases of the device's user. Only a test's own call sets them: the
// catalog, a purchase the user holds, and the payment on a pay screen; without that payment a pay
// screen ends unpaid.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TestAppGallery {
    private static final List<JSONObject> catalog = new ArrayList<>();
    private static final List<JSONObject> owned = new ArrayList<>();
    private static int purchaseCount;

    private TestAppGallery() {
    }

    /**
     * Empty catalog, nothing held.
     */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
    }

    /**
     * Each entry is the JSON of one product: productId, priceType (IapClient.PriceType), price (as
     * shown), microsPrice, currency, productName and productDesc.
     */
    public static synchronized void setCatalog(String... productJson) throws JSONException {
        catalog.clear();
        for (String json : productJson) {
            catalog.add(new JSONObject(json));
        }
    }

    /**
     * The user holds a purchase of the catalog's product, as a payment leaves it; gives its data:
     * orderId, productId, kind (the price type), purchaseToken, purchaseTime, purchaseState and
     * developerPayload.
     */
    public static synchronized String own(String productId, String developerPayload) throws JSONException {
        JSONObject product = product(productId, -1);
        purchaseCount++;
        JSONObject purchase = new JSONObject()
                .put("orderId", "order-" + purchaseCount)
                .put("productId", productId)
                .put("kind", product.getInt("priceType"))
                .put("purchaseToken", "token-" + purchaseCount)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", developerPayload);
        owned.add(purchase);
        return purchase.toString();
    }

    /**
     * The user pays on the pay screen that the intent shows: the result that the screen gives.
     */
    public static Intent pay(Intent payScreen) throws JSONException {
        String purchaseData = own(payScreen.getStringExtra("productId"), payScreen.getStringExtra("developerPayload"));
        return new Intent()
                .putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra("inAppPurchaseData", purchaseData)
                .putExtra("inAppDataSignature", sign(purchaseData));
    }

    /**
     * The products of the purchases that the user holds.
     */
    public static synchronized List<String> owned() {
        List<String> productIds = new ArrayList<>();
        for (JSONObject purchase : owned) {
            productIds.add(purchase.optString("productId"));
        }
        return productIds;
    }

    /**
     * The catalog's product, of the price type unless that is negative; null if there is none.
     */
    static synchronized JSONObject product(String productId, int priceType) {
        for (JSONObject product : catalog) {
            if (product.optString("productId").equals(productId)
                    && (priceType < 0 || product.optInt("priceType") == priceType)) {
                return product;
            }
        }
        return null;
    }

    static synchronized List<String> purchases(int priceType) {
        List<String> data = new ArrayList<>();
        for (JSONObject purchase : owned) {
            if (purchase.optInt("kind") == priceType) {
                data.add(purchase.toString());
            }
        }
        return data;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<JSONObject> i = owned.iterator(); i.hasNext(); ) {
            JSONObject purchase = i.next();
            if (purchase.optString("purchaseToken").equals(purchaseToken)
                    && purchase.optInt("kind") == IapClient.PriceType.IN_APP_CONSUMABLE) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    static String sign(String purchaseData) {
        // Signatures are the hex hash code of the data here, not the store's RSA signatures, so a
        // check against the app's public key fails on them.
        return Integer.toHexString(purchaseData.hashCode());
    }
}
