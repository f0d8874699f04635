/*
 * Forwards a completed Facebook daemon request to FacebookCloudBilling.onPurchase, pairing the
 * response with the Product fixed at construction, so each callback instance serves a single
 * product's purchase request.
 */
package games.my.mrgs.billing;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import games.my.mrgs.billing.internal.facebook.Product;

/**
 * Facebook product callback request
 */
public final class FacebookProductCallback implements DaemonRequest.Callback {

    private final FacebookCloudBilling billing;
    private final Product product;

    public FacebookProductCallback(FacebookCloudBilling facebookCloudBilling, Product product) {
        this.billing = facebookCloudBilling;
        this.product = product;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        billing.onPurchase(product, response);
    }
}
