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

    protected final MRGSMap mGet = new MRGSMap();
    public final MRGSMap mPost = new MRGSMap();
    public final MRGSMap mSendingParams = new MRGSMap();

    /**
     * The map holds the request's own three parts, not copies.
     */
    public MRGSMap build() {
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
            mSendingParams.addObject(GOOGLE_ITEM, purchaseData);
            return this;
        }
    }
}
