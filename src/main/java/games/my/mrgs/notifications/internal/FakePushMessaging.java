/*
 * A PushMessaging that does nothing: initialize is empty, and getToken logs a line and hands the
 * callback a null token at once, on the calling thread.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Stands where the platform's push service cannot be made: it has no token.
 */
class FakePushMessaging implements PushMessaging {

    @Override
    public void getToken(Consumer<String> callback) {
        MRGSLog.d("FakePushMessaging getToken(): no push service");
        callback.accept(null);
    }

    @Override
    public void initialize(Context context) {
    }
}
