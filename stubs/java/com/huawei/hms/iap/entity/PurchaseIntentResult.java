// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// purchase that the store has started, whose status shows the pay screen.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
