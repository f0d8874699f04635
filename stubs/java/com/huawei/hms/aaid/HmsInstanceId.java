// Stand-in for Huawei Push Kit's instance id (the push service is not here): the push token is made
// once for the device and kept in the app's preferences; the call fails while the service is
// missing.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {

    /**
     * The plain way to make the service missing: a test sets it, and getToken then fails.
     */
    public static volatile boolean serviceMissing = false;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    public String getToken(String appId, String scope) {
        if (serviceMissing) {
            // This fails with IllegalStateException and runs on any thread; Push Kit's getToken
            // throws ApiException and refuses the main thread.
            throw new IllegalStateException("HMS Core is missing");
        }
        synchronized (HmsInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences("hms.push", Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString("token", token).apply();
            }
            return token;
        }
    }
}
