// Stand-in for Huawei HMS Core's open device id (ODID; the device service is not here): gives the
// client of an id made once for the device; its task fails while the service is missing.
package com.huawei.hms.opendevice;

import android.content.Context;

public final class OpenDevice {

    /**
     * The plain way to make the service missing: a test sets it, and the client's tasks then
     * fail.
     */
    public static volatile boolean serviceMissing = false;

    private OpenDevice() {
    }

    public static OpenDeviceClient getOpenDeviceClient(Context context) {
        return new OpenDeviceClient(context.getApplicationContext());
    }
}
