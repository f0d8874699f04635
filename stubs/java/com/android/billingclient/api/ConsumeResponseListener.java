// Stand-in for Google Play Billing Library 4.x (the Play Store's billing service is not here):
// hears the answer to a consumption.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
