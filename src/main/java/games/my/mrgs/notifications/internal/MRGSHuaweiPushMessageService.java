/*
 * Receives Huawei push messages and token refreshes. Messages take the same path as in the
 * Firebase receiver: set a context if none is registered, confirm or lazily start the notification
 * center, then build the notification from the data map, record its id as pending and show it. A
 * new token is sent to the server and saved right away when the app is active, and is only stored
 * otherwise; any exception while handling it is logged, not thrown.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Map;

public class MRGSHuaweiPushMessageService extends HmsMessageService {

    private static final String TAG = MRGSHuaweiPushMessageService.class.getSimpleName();

    private void showNotification(Context context, Map<String, String> data) {
        NotificationHelper.MRGSNotification n = NotificationHelper.makeRemote(context, data);
        if (n != null) {
            NotificationTracker.trackPending(n.notificationId);
            n.show();
        }
    }

    @SuppressWarnings("ObsoleteIsInitializedCheck")
    boolean isReady() {
        return NotificationCenterImpl.isInitialized()
                || (NotificationCenterImpl.initialize() && NotificationCenterImpl.isInitialized());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MRGSLog.function();
        // This runs before any other SDK call below, because the service may be running when no
        // context has been registered.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(this.getApplicationContext());
        }
        Map<String, String> messageData = message.getDataOfMap();
        MRGSLog.d(TAG + " received new remote message");
        if (isReady()) {
            showNotification(this, messageData);
        } else {
            MRGSLog.error(TAG + " received but MRGSNotifications module not ready");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        MRGSLog.vp(TAG + " receive token:" + token);
        try {
            if (MRGService.getAppContext() == null) {
                MRGServiceImpl.setAppContext(this.getApplicationContext());
            }
            // Only an active app gets the token sent asynchronously and saved through
            // NotificationHandler; an inactive app keeps it in NotificationTokenStore alone, and
            // nothing is sent.
            if (MRGService.getInstance().isAppActive()) {
                NotificationHandler.sendTokenToServerAsync(token);
                NotificationHandler.saveToken(token);
                MRGSLog.vp(TAG + String.format("Token has been refreshed: %s", token));
            } else {
                NotificationTokenStore.savePushToken(token);
                MRGSLog.d(TAG + String.format("Token has been refreshed and stored: %s", token));
            }
        } catch (Exception e) {
            MRGSLog.error(TAG + "Fail to refresh Firebase token", e);
        }
    }
}
