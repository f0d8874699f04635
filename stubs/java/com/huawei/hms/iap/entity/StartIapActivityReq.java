// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// request for a screen of the service.
package com.huawei.hms.iap.entity;

public class StartIapActivityReq {
    public static final int TYPE_SUBSCRIBE_MANAGER_ACTIVITY = 2;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
