/*
 * Receives Firebase Cloud Messaging messages and shows each one as a notification. It first makes
 * sure a shared application context is set, then confirms that the notification center is
 * initialized, trying a lazy initialization if it is not. Only then is the message's data map
 * turned into a notification, whose id is recorded as pending before it is shown; otherwise the
 * message is logged as an error and dropped.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Map;

public class MRGSFCMIntentService extends FirebaseMessagingService {
    private static final String TAG = MRGSFCMIntentService.class.getSimpleName();

    private void showNotification(Context context, Map<String, String> data) {
        NotificationHelper.MRGSNotification n = NotificationHelper.makeRemote(context, data);
        if (n != null) {
            NotificationTracker.trackPending(n.notificationId);
            n.show();
        }
    }

    @SuppressWarnings("ObsoleteIsInitializedCheck")
    boolean isReady() {
        // This is true at once when the center is already initialized; otherwise initialize() must
        // succeed and must also leave the center initialized.
        return NotificationCenterImpl.isInitialized()
                || (NotificationCenterImpl.initialize() && NotificationCenterImpl.isInitialized());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MRGSLog.d("FirebaseIntentService.onMessageReceived");
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(this.getApplicationContext());
        }
        Map<String, String> messageData = message.getData();
        MRGSLog.d(TAG + " received new remote message");
        if (isReady()) {
            showNotification(this, messageData);
        } else {
            MRGSLog.error(TAG + " received but MRGSNotifications module not ready");
        }
    }
}
