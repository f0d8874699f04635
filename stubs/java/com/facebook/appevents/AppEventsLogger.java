// Stand-in for the Facebook SDK's app events (Facebook's analytics service is not here): each logged event
// goes to the device log under the tag "AppEventsLogger".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // This only writes to the device log; the SDK queues events and sends them to its servers.
        Log.i("AppEventsLogger", eventName + " " + parameters);
    }
}
