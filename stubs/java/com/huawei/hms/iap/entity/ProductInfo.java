// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): a
// product of the store.
package com.huawei.hms.iap.entity;

import org.json.JSONObject;

public class ProductInfo {
    private final JSONObject json;

    /**
     * From the store's JSON of the product (see TestAppGallery.setCatalog).
     */
    public ProductInfo(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getPriceType() {
        return json.optInt("priceType");
    }

    /**
     * The price as the store shows it.
     */
    public String getPrice() {
        return json.optString("price");
    }

    /**
     * The price in millionths of the currency's unit.
     */
    public long getMicrosPrice() {
        return json.optLong("microsPrice");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getProductDesc() {
        return json.optString("productDesc");
    }
}
