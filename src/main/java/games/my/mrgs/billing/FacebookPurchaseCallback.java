/*
 * Forwards a completed Facebook daemon request to FacebookCloudBilling.onConsume together with the
 * Product and Purchase captured at construction.
 */
package games.my.mrgs.billing;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import games.my.mrgs.billing.internal.facebook.Product;
import games.my.mrgs.billing.internal.facebook.Purchase;

/**
 * Facebook purchase callback request
 */
public final class FacebookPurchaseCallback implements DaemonRequest.Callback {

    private final FacebookCloudBilling billing;
    private final Product product;
    /**
     * Kept with the product so the billing side receives the exact purchase this consume request
     * was made for.
     */
    private final Purchase purchase;

    public FacebookPurchaseCallback(FacebookCloudBilling facebookCloudBilling,
                             Product product,
                             Purchase purchase) {
        this.billing = facebookCloudBilling;
        this.product = product;
        this.purchase = purchase;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        billing.onConsume(product, purchase, response);
    }
}
