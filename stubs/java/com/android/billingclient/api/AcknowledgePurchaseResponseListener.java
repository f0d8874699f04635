// Stand-in for Google Play Billing Library 4.x (the Play Store's billing service is not here):
// hears the answer to an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
