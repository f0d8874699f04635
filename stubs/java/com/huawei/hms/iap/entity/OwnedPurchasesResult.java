// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// purchases that the user holds, each as its JSON and signature.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    /**
     * The signatures, in the order of the data.
     */
    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
