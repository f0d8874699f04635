/*
 * Supplies the push token and cloud login setup from the Facebook SDK. getToken passes the current
 * access token string to the callback, or null when the token is absent or expired or the lookup
 * throws. initialize starts the cloud game login handler and retries with a longer timeout after
 * each failure.
 */
package games.my.mrgs.notifications.internal.facebook;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

public class FacebookPushMessaging implements PushMessaging {

    private static final String TAG = "FacebookPushMessaging";
    private static final int DEFAULT_TIMEOUT_IN_SEC = 60;
    private static final int MAX_TRIES = 3;

    /**
     * Failed init attempts so far; it persists between calls and is guarded by the synchronized
     * initialize.
     */
    private int currentTry;

    @Override
    public void getToken(@NonNull Consumer<String> callback) {
        MRGSLog.function();
        try {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null || token.isExpired()) {
                MRGSLog.vp(TAG + " getToken(), failed: token is null or expired");
                callback.accept(null);
            } else {
                callback.accept(token.getToken());
            }
        } catch (Throwable error) {
            MRGSLog.vp(TAG + " getToken(), failed: " + error);
            callback.accept(null);
        }
    }

    @Override
    public synchronized void initialize(@NonNull Context context) {
        MRGSLog.function();
        // retry with a growing timeout until running in the cloud or out of tries
        while (!CloudGameLoginHandler.isRunningInCloud() && currentTry < MAX_TRIES) {
            try {
                // The timeout grows by 60 seconds per failure: 60, 120, then 180 seconds for tries
                // 0, 1 and 2.
                CloudGameLoginHandler.init(context, DEFAULT_TIMEOUT_IN_SEC + DEFAULT_TIMEOUT_IN_SEC * currentTry);
            } catch (FacebookException e) {
                currentTry++;
                if (currentTry < MAX_TRIES) {
                    continue;
                }
                MRGSLog.d(TAG + " initialize failed: " + e);
                // Resetting lets a later initialize call start again from the 60 second timeout.
                currentTry = 0;
                break;
            }
        }
    }
}
