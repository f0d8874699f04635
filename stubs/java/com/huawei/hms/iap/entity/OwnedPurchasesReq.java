// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// request for the user's purchases of one price type.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
