/*
 * Adapts a Facebook cloud-gaming daemon request callback so that the completed GraphResponse is
 * handed unchanged to the owning FacebookCloudBilling's onReady method.
 */
package games.my.mrgs.billing;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

/**
 * Facebook callback request
 */
public final class FacebookBillingCallback implements DaemonRequest.Callback {

    private final FacebookCloudBilling billing;

    public FacebookBillingCallback(FacebookCloudBilling facebookCloudBilling) {
        this.billing = facebookCloudBilling;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        billing.onReady(response);
    }
}
