/*
 * Wraps the JSON of one Facebook Cloud purchase. from reads the SKU and the token eagerly, so a
 * purchase without them fails at once; every other field is looked up in the kept object on each
 * call. The type is not taken from the JSON and stays null until setType is called.
 */
package games.my.mrgs.billing.internal.facebook;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase that the player holds on Facebook Cloud until it is consumed. Its payment id
 * identifies the transaction.
 */
public final class Purchase implements MRGSBankTransaction {
    /**
     * The whole object is kept so getRawPurchaseResult can return the store's fields, including
     * the ones this class never reads.
     */
    private final JSONObject json;
    private final String sku;
    private final String purchaseToken;
    private String type;

    private Purchase(JSONObject json) throws JSONException {
        this.json = json;
        sku = json.getString("productID");
        purchaseToken = json.getString("purchaseToken");
    }

    /**
     * From the store's JSON: productID and purchaseToken (required), paymentID, purchaseTime,
     * developerPayload and signedRequest.
     */
    public static Purchase from(JSONObject json) throws JSONException {
        return new Purchase(json);
    }

    public String getSku() {
        return sku;
    }

    /**
     * The type of the purchase's product.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        // An absent field gives an empty string rather than null, here and in the two getters
        // below.
        return json.optString("developerPayload");
    }

    /**
     * The store's signature of the purchase.
     */
    public String getSignedRequest() {
        return json.optString("signedRequest");
    }

    @Override
    public String getTransactionIdentifier() {
        return json.optString("paymentID");
    }

    @Override
    public String getRawPurchaseResult() {
        return json.toString();
    }
}
