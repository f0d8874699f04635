/*
 * Copies a Huawei ProductInfo into the SDK's product fields at construction. It adds the SKU type
 * from the products request and keeps the price type, the micro price and the currency, none of
 * which change afterwards.
 */
package games.my.mrgs.billing.internal.huawei;

import com.huawei.hms.iap.entity.ProductInfo;

import games.my.mrgs.billing.MRGSBillingProduct;

/**
 * A product of Huawei's in-app purchases with its price type (IapClient.PriceType).
 */
public final class HuaweiBillingProduct extends MRGSBillingProduct {
    private final int priceType;
    private final long microsPrice;
    private final String currency;

    /**
     * The type is the one that the products request gave the SKU.
     */
    public HuaweiBillingProduct(ProductInfo info, String type) {
        sku = info.getProductId();
        title = info.getProductName();
        description = info.getProductDesc();
        price = info.getPrice();
        this.type = type;
        priceType = info.getPriceType();
        microsPrice = info.getMicrosPrice();
        currency = info.getCurrency();
    }

    public int getPriceType() {
        return priceType;
    }

    /**
     * The price in millionths of the currency's unit.
     */
    public long getMicrosPrice() {
        // For example, a price of 0.99 has a micro price of 990000.
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
