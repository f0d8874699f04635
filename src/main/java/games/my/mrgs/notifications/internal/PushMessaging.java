/*
 * Implemented once per platform; the Huawei implementation needs initialize before getToken, as it
 * uses the context stored there.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import games.my.mrgs.utils.optional.Consumer;

/**
 * The push service of a platform: it is initialized once and gives the device's push token.
 */
public interface PushMessaging {

    /**
     * The callback gets the token, or null when there is none.
     */
    void getToken(Consumer<String> callback);

    void initialize(Context context);
}
