// Stand-in for Google Play services' advertising id (the device service is not here): an id made
// once for the device and kept in the app's preferences; it fails while the service is missing.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * The plain way to make the service missing: a test sets it, and getAdvertisingIdInfo then
     * throws.
     */
    public static volatile boolean serviceMissing = false;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (serviceMissing) {
            throw new IOException("Google Play services are missing");
        }
        // Limit ad tracking is always false, and the id belongs to this app alone; Play services
        // give one device-wide id and the user's setting.
        return new Info(keptId(context), false);
    }

    private static synchronized String keptId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("gms.ads.identifier", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
