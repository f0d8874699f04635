// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): a
// screen of the service, shown by startActivity.
package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class StartIapActivityResult {
    private final Intent screen;

    public StartIapActivityResult(Intent screen) {
        this.screen = screen;
    }

    public void startActivity(Context context) {
        if (!(context instanceof Activity)) {
            screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(screen);
    }
}
