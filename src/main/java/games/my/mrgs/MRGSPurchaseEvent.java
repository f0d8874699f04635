/*
 * A purchase event turns itself into a server request. The nested Google event packs Play's
 * product details, its purchase JSON and its signature into a receipt-check request.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSRequest;

/**
 * A purchase that the app made without the SDK's billing, reported through
 * MRGSMetrics.addPurchase.
 */
public abstract class MRGSPurchaseEvent {

    /**
     * The method is package-private, so a subclass outside games.my.mrgs cannot implement it and
     * therefore cannot be concrete.
     */
    abstract MRGSRequest toRequest();

    public static final class GooglePurchaseEvent extends MRGSPurchaseEvent {
        public final String skuDetails;
        public final String purchaseData;
        public final String dataSignature;

        /**
         * Takes the original JSON of the product's details and of the purchase, and the purchase's
         * signature, as Google Play gives them.
         */
        public GooglePurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
            // The strings are stored as given, with no checks, and reach the request unchanged.
            this.skuDetails = skuDetails;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }

        @Override
        MRGSRequest toRequest() {
            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(true);
            request.setGooglePurchaseInfo(skuDetails, purchaseData, dataSignature);
            return request;
        }
    }
}
