/*
 * Minimal product that carries only a SKU, written straight into MRGSBillingProduct's field.
 */
package games.my.mrgs.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product known by its SKU only, for results about a product that was not loaded.
 */
final class BillingProduct extends MRGSBillingProduct {

    BillingProduct(String sku) {
        this.sku = sku;
    }

    /**
     * The product that a purchase's JSON names; its SKU is null when the JSON names none.
     */
    static BillingProduct createWithPurchaseInfo(String purchaseInfo) {
        try {
            // optString with a null fallback keeps a missing productId as null instead of an empty
            // string.
            return new BillingProduct(new JSONObject(purchaseInfo).optString("productId", null));
        } catch (JSONException e) {
            // Malformed JSON gives a product with a null SKU instead of an exception.
            return new BillingProduct(null);
        }
    }
}
