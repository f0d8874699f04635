/*
 * Forwards a completed Facebook daemon request to FacebookCloudBilling.onCatalog, pairing the
 * response with the Product fixed at construction, so each callback instance serves a single
 * product's catalog request.
 */
package games.my.mrgs.billing;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import games.my.mrgs.billing.internal.facebook.Product;

/**
 * Facebook product callback request
 */
public final class FacebookCatalogCallback implements DaemonRequest.Callback {

    private final FacebookCloudBilling billing;
    private final Product product;


    public FacebookCatalogCallback(FacebookCloudBilling facebookCloudBilling, Product product) {
        this.billing = facebookCloudBilling;
        this.product = product;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        billing.onCatalog(product, response);
    }
}
