/*
 * Builds a Facebook Cloud catalog product from its JSON entry through from, which is the only way
 * to make one because the constructor is private. from fills the inherited fields and adds the
 * numeric price and the currency code.
 */
package games.my.mrgs.billing.internal.facebook;

import games.my.mrgs.billing.MRGSBillingProduct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the game's Facebook Cloud catalog.
 */
public final class Product extends MRGSBillingProduct {
    private double priceAmount;
    private String priceCurrencyCode;

    private Product() {
    }

    /**
     * From a catalog entry: productID (required), title, description, price (as shown), priceAmount
     * and priceCurrencyCode.
     */
    public static Product from(JSONObject json) throws JSONException {
        Product product = new Product();
        // getString throws JSONException when productID is absent, so an entry without it yields
        // no product; the other fields use opt lookups.
        product.sku = json.getString("productID");
        product.title = json.optString("title");
        product.description = json.optString("description");
        product.price = json.optString("price");
        // A missing priceAmount becomes 0, and a missing text field becomes an empty string.
        product.priceAmount = json.optDouble("priceAmount", 0);
        product.priceCurrencyCode = json.optString("priceCurrencyCode");
        return product;
    }

    /**
     * The type that the products request gave the SKU.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The price in units of the currency, for example 0.99.
     */
    public double getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
