// Stand-in for Huawei HMS Core's call status (the device service is not here): a status that a
// screen of the service resolves, such as the pay screen of a purchase.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final Intent resolution;

    public Status(Intent resolution) {
        this.resolution = resolution;
    }

    /**
     * Shows the service's screen; its result comes to the activity's onActivityResult under the
     * request code.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
