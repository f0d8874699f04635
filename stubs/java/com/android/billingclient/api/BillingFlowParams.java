// Stand-in for Google Play Billing Library 4.x (the Play Store's billing service is not here): what
// a purchase flow buys, for which account, and the subscription that it replaces.
package com.android.billingclient.api;

public final class BillingFlowParams {

    public static final class SubscriptionUpdateParams {
        private final String oldPurchaseToken;

        private SubscriptionUpdateParams(String oldPurchaseToken) {
            this.oldPurchaseToken = oldPurchaseToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String oldPurchaseToken;

            public Builder setOldSkuPurchaseToken(String purchaseToken) {
                oldPurchaseToken = purchaseToken;
                return this;
            }

            /**
             * Proration mode is dropped; the library sends it to the store.
             */
            public Builder setReplaceSkusProrationMode(int prorationMode) {
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(oldPurchaseToken);
            }
        }
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String oldPurchaseToken;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Dropped, as is the profile id below; the library sends both to the store.
         */
        public Builder setObfuscatedAccountId(String accountId) {
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            oldPurchaseToken = params.oldPurchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, oldPurchaseToken);
        }
    }

    final SkuDetails skuDetails;
    final String oldPurchaseToken;

    private BillingFlowParams(SkuDetails skuDetails, String oldPurchaseToken) {
        this.skuDetails = skuDetails;
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
