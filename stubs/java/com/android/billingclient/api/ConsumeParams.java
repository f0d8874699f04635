// Stand-in for Google Play Billing Library 4.x (the Play Store's billing service is not here): names
// the purchase to consume by its token.
package com.android.billingclient.api;

public final class ConsumeParams {

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Accepts a null token, unlike the library, whose build throws IllegalArgumentException.
         */
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }

    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
