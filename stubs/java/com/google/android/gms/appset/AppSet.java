// Stand-in for Google Play services' app set id (the device service is not here): gives the client
// of an id made once for the device; its task fails while the service is missing.
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {

    /**
     * The plain way to make the service missing: a test sets it, and the client's tasks then
     * fail.
     */
    public static volatile boolean serviceMissing = false;

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
