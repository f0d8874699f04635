/*
 * Holds the value types that pass between the app and the billing. The app builds an
 * MRGSBankProductsRequest and an MRGSBankPurchaseRequest and passes them in. The billing answers
 * through the delegate with implementations of MRGSBankProductsResponse and
 * MRGSBankPurchaseResult, the latter wrapping an MRGSBankTransaction.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests that the app hands to the billing and the results that its delegate hears.
 */
public final class MRGSBillingEntities {
    private MRGSBillingEntities() {
    }

    /**
     * Products to load, each with its type: "subs" for a subscription, "cons" for a product that
     * is consumed so it can be bought again, any other for a product that is kept.
     */
    public static class MRGSBankProductsRequest {
        /**
         * Keeps insertion order and allows duplicates, so adding the same SKU twice sends it
         * twice.
         */
        private final List<MRGSPair<String, String>> items = new ArrayList<>();

        /**
         * Appends one pair per SKU, all with the same type. For example, add(["a","b"], "cons")
         * yields (a, cons) and (b, cons). An empty list adds nothing, and the method returns this
         * so calls can be chained.
         */
        public MRGSBankProductsRequest add(List<String> skus, String type) {
            for (String sku : skus) {
                items.add(new MRGSPair<>(sku, type));
            }
            return this;
        }

        /**
         * Pairs of SKU and type.
         */
        public List<MRGSPair<String, String>> getItems() {
            // Returns the request's own list rather than a copy, so changes to it change the
            // request.
            return items;
        }

        public boolean isEmpty() {
            // True until add is called with a non-empty list. StoreBilling reports such a request
            // as a products error (code 3) and never contacts the store.
            return items.isEmpty();
        }
    }

    public interface MRGSBankProductsResponse {
        /**
         * The products that the store knows; empty for an error.
         */
        List<MRGSBillingProduct> getValidItems();

        /**
         * Null unless loading failed.
         */
        MRGSError getError();
    }

    public static class MRGSBankPurchaseRequest {
        private final String productId;
        private final String developerPayload;
        /**
         * The three optional fields are set through chained setters after construction and stay
         * null unless set.
         */
        private String oldSubscriptionId;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        /**
         * The payload comes back with the purchase's results; at most 255 bytes.
         */
        public MRGSBankPurchaseRequest(String productId, String developerPayload) {
            // No checks are made here; StoreBilling.buyItem rejects a null productId and measures
            // the payload's byte length.
            this.productId = productId;
            this.developerPayload = developerPayload;
        }

        public String getProductId() {
            return productId;
        }

        public Optional<String> getDeveloperPayload() {
            // A null payload becomes an empty Optional, which StoreBilling turns into "".
            return Optional.ofNullable(developerPayload);
        }

        public String getOldSubscriptionId() {
            return oldSubscriptionId;
        }

        /**
         * The subscription that the purchase replaces.
         */
        public MRGSBankPurchaseRequest setOldSubscriptionId(String oldSubscriptionId) {
            this.oldSubscriptionId = oldSubscriptionId;
            return this;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }

        /**
         * Without it the store gets the MD5 of the current user id.
         */
        public MRGSBankPurchaseRequest setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }

        public MRGSBankPurchaseRequest setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }
    }

    public interface MRGSBankPurchaseResult {
        String getProductIdentifier();

        /**
         * Null when the product is not known.
         */
        MRGSBillingProduct getPurchaseItem();

        MRGSBankTransaction getTransaction();

        /**
         * Null unless the purchase failed or was cancelled.
         */
        MRGSError getError();

        String getDeveloperPayload();
    }

    public interface MRGSBankTransaction {
        String getTransactionIdentifier();

        /**
         * The store's original JSON of the purchase.
         */
        String getRawPurchaseResult();
    }
}
