/*
 * Wraps the Play Billing library's SkuDetails. The base fields are copied once at construction,
 * while the getters pass through to the same details object.
 */
package games.my.mrgs.billing;

import com.android.billingclient.api.SkuDetails;

import games.my.mrgs.utils.MRGSStringUtils;

/**
 * A product of Google Play with its store details.
 */
public final class MRGSGoogleBillingProduct extends MRGSBillingProduct {
    private final SkuDetails skuDetails;
    String purchaseToken;
    String developerPayload;

    /**
     * Private, so instances come only from fromGoogleDetails. The copied fields do not change if
     * the SkuDetails is later replaced elsewhere.
     */
    private MRGSGoogleBillingProduct(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
        sku = skuDetails.getSku();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        price = skuDetails.getPrice();
        type = skuDetails.getType();
    }

    static MRGSGoogleBillingProduct fromGoogleDetails(SkuDetails skuDetails) {
        return new MRGSGoogleBillingProduct(skuDetails);
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getSkuDetailsOriginalJson() {
        return skuDetails.getOriginalJson();
    }

    public boolean hasIntroductoryPrice() {
        // True only when the details carry a non-empty introductory price.
        return MRGSStringUtils.isNotEmpty(skuDetails.getIntroductoryPrice());
    }
}
