// Stand-in for Google Play Billing Library 4.x (the Play Store's billing service is not here):
// hears the answer to a details query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
