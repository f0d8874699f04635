// Stand-in for Google Play Billing Library 4.x (the Play Store's billing service is not here): hears
// when the connection to the billing service is made or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
