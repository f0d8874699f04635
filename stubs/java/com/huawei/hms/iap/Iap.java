// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): gives
// the client, which answers from TestAppGallery.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
