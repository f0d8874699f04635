/*
 * Builds request maps for MRGSTransferManager. Subclasses fill the three maps in their constructor
 * and setters, and build wraps them under the keys GET, POST and SENDING_PARAMS. The transfer
 * manager turns GET into the query string and sends POST as JSON. It reads SENDING_PARAMS only as
 * flags, so nothing there leaves the device. BankCheckReceipt's constructor sets the action and
 * the external flag, and each of its setters writes one body field and returns the request for
 * chaining.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

/**
 * A request to the SDK server: the GET part names the action, the POST part is the body, and the
 * sending params stay on this side as flags for the transfer and for whoever reads the answer.
 */
public class MRGSRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String SENDING_PARAMS = "SENDING_PARAMS";

    /**
     * Protected so that only subclasses set the action, which the transfer manager also uses to
     * pick the listener for the answer.
     */
    protected final MRGSMap mGet = new MRGSMap();
    public final MRGSMap mPost = new MRGSMap();
    public final MRGSMap mSendingParams = new MRGSMap();

    /**
     * The map holds the request's own three parts, not copies.
     */
    public MRGSMap build() {
        // Because the parts are not copied, a setter called after the request went into the
        // sending buffer still changes what is sent, up to the moment it is sent.
        return new MRGSMap()
                .setObject(GET, mGet)
                .setObject(POST, mPost)
                .setObject(SENDING_PARAMS, mSendingParams);
    }

    /**
     * The receipt of a store purchase, which the server checks. A purchase that the app reports
     * through MRGSMetrics.addPurchase is external: the server only records it.
     */
    public static class BankCheckReceipt extends MRGSRequest {
        public static final String ACTION = "bankCheckReceipt";
        public static final String GOOGLE_ITEM = "GOOGLE_ITEM";

        public BankCheckReceipt(boolean isExternalPurchase) {
            mGet.put("action", ACTION);
            // Numbers go in with put and text with addObject; the flag is sent as 1 or 0, for
            // example 1 for a purchase reported through MRGSMetrics.addPurchase.
            mPost.put("externalPurchase", isExternalPurchase ? 1 : 0);
        }

        /**
         * Takes the original JSON of the product's details and of the purchase, and the
         * purchase's signature; the purchase also stays in the sending params as GOOGLE_ITEM for
         * whoever reads the answer.
         */
        public BankCheckReceipt setGooglePurchaseInfo(String productInfo, String purchaseData, String signature) {
            mPost.addObject("productInfo", productInfo);
            mPost.addObject("purchaseData", purchaseData);
            mPost.addObject("signature", signature);
            // GOOGLE_ITEM stays out of the body, because the transfer manager sends only the GET
            // and POST parts.
            mSendingParams.addObject(GOOGLE_ITEM, purchaseData);
            return this;
        }

        /**
         * The store's JSON of the purchase and its signature, from a store other than Google.
         */
        public BankCheckReceipt setPurchaseInfo(String purchaseData, String signature) {
            mPost.addObject("purchaseData", purchaseData);
            mPost.addObject("signature", signature);
            return this;
        }

        /**
         * The price in units of the currency, for example 1.99 and "USD".
         */
        public BankCheckReceipt setPrice(double price, String currency) {
            // Both setPrice forms write the key price: this one a double such as 1.99 next to
            // currency, the other the store's text alone.
            mPost.put("price", price);
            mPost.addObject("currency", currency);
            return this;
        }

        /**
         * The price as the store shows it, when its amount and currency are not known.
         */
        public BankCheckReceipt setPrice(String price) {
            mPost.addObject("price", price);
            return this;
        }

        /**
         * The introductory offer's price, in units of the currency.
         */
        public BankCheckReceipt addOfferPrice(double price, String currency) {
            // Mirrors setPrice, under the keys offerPrice and offerCurrency.
            mPost.put("offerPrice", price);
            mPost.addObject("offerCurrency", currency);
            return this;
        }

        public BankCheckReceipt addOfferPrice(String price) {
            mPost.addObject("offerPrice", price);
            return this;
        }

        public BankCheckReceipt setProductDescription(String description) {
            mPost.addObject("productDescription", description);
            return this;
        }

        public BankCheckReceipt setProductTitle(String title) {
            mPost.addObject("productTitle", title);
            return this;
        }

        public BankCheckReceipt setProductSku(String sku) {
            mPost.addObject("productSku", sku);
            return this;
        }

        /**
         * The store's type of the product, or the type that the app gave it ("cons").
         */
        public BankCheckReceipt setProductType(String type) {
            mPost.addObject("productType", type);
            return this;
        }

        /**
         * JSON of the purchase data and its signature.
         */
        public BankCheckReceipt setTransactionReceipt(String receipt) {
            mPost.addObject("transactionReceipt", receipt);
            return this;
        }

        public BankCheckReceipt setTransactionId(String transactionId) {
            mPost.addObject("transactionId", transactionId);
            return this;
        }

        public BankCheckReceipt setDeveloperPayload(String developerPayload) {
            mPost.addObject("developerPayload", developerPayload);
            return this;
        }

        public BankCheckReceipt setQuantity(int quantity) {
            // Sent as a number, for example 1 for a single item.
            mPost.put("quantity", quantity);
            return this;
        }

        /**
         * The store: "google", "huawei" or "facebook".
         */
        public BankCheckReceipt setBilling(String billing) {
            mPost.addObject("billing", billing);
            return this;
        }

        public BankCheckReceipt setUserId(String userId) {
            mPost.addObject("userId", userId);
            return this;
        }

        /**
         * Marks a purchase made with a promo code, which has no order id.
         */
        public BankCheckReceipt setPromoFlag(boolean isPromo) {
            // Sent as 1 or 0, in the same way as externalPurchase.
            mPost.put("promo", isPromo ? 1 : 0);
            return this;
        }
    }
}
