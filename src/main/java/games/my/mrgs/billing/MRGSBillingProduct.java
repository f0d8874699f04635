/*
 * Is the store-independent view of one product. A store subclass fills the catalogue fields from
 * its own product data, and StoreBilling.checkReceipt overwrites the purchase fields each time a
 * purchase of the product is sent for checking.
 */
package games.my.mrgs.billing;

/**
 * A product of the store. The purchase fields hold the product's last purchase.
 */
public abstract class MRGSBillingProduct {
    protected String sku;
    protected String title;
    protected String description;
    /**
     * The price as the store shows it.
     */
    protected String price;
    protected String type;
    /**
     * Set together with rawPurchaseInfo by StoreBilling.checkReceipt before the receipt is sent;
     * null until then.
     */
    protected String transactionId;
    protected String rawPurchaseInfo;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The type that the products request gave it.
     */
    public String getType() {
        return type;
    }
}
