/*
 * Reports push notifications that were delivered or clicked, by id. When the app id is empty at
 * call time, the id is saved in the pushNotifications shared preferences, one key for each event
 * kind. Otherwise, it is queued on the transfer buffer with the action name and a pushArtikulId
 * field. The getters, the has checks and the removers let other code read the saved ids later and
 * clear them. Every preferences access first checks for a non-null app context: without one, the
 * getters return 0 or false, and saves and removes do nothing. Each kind has a single slot, so a
 * second save overwrites the earlier id.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransferManager;

class NotificationTracker {

    private static final String TAG = "NotificationTracker";

    private static final String SHARED_PREF_NAME = "pushNotifications";
    private static final String PENDING_NOTIFICATION_ID_KEY = "pending.notificationId";
    private static final String CLICK_NOTIFICATION_ID_KEY = "click.notificationId";

    private static final String ACTION_NAME = "action";
    private static final String PUSH_ARTIKUL_ID_ACTION_NAME = "pushArtikulId";
    private static final String ACTION_CLICK_PUSH_NOTIFICATION = "clickPushNotification";
    private static final String ACTION_PENDING_PUSH_NOTIFICATION = "PushNotificationDidDelivered";

    static long getClickedNotification() {
        long notificationId = 0;
        // Returns 0 both when there is no context and when nothing is stored;
        // hasClickedNotification tells these apart.
        if (MRGService.getAppContext() != null) {
            notificationId = preferences().getLong(CLICK_NOTIFICATION_ID_KEY, 0);
        }

        return notificationId;
    }

    static long getPendingNotification() {
        long notificationId = 0;
        if (MRGService.getAppContext() != null) {
            notificationId = preferences().getLong(PENDING_NOTIFICATION_ID_KEY, 0);
        }

        return notificationId;
    }

    static boolean hasClickedNotification() {
        boolean hasNotification = false;
        if (MRGService.getAppContext() != null) {
            // Uses contains rather than comparing the value with 0, because a stored id may itself
            // be 0.
            hasNotification = preferences().contains(CLICK_NOTIFICATION_ID_KEY);
        }

        return hasNotification;
    }

    static boolean hasPendingNotification() {
        boolean hasNotification = false;
        if (MRGService.getAppContext() != null) {
            hasNotification = preferences().contains(PENDING_NOTIFICATION_ID_KEY);
        }

        return hasNotification;
    }

    private static SharedPreferences preferences() {
        // Needs a non-null app context; every caller in this class checks for one before calling.
        return MRGService.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    static void removeClickedNotificationAction() {
        if (MRGService.getAppContext() != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            preferences().edit().remove(CLICK_NOTIFICATION_ID_KEY).apply();
        }
    }

    static void removePendingNotification() {
        if (MRGService.getAppContext() != null) {
            preferences().edit().remove(PENDING_NOTIFICATION_ID_KEY).apply();
        }
    }

    private static void saveClickNotificationAction(long notificationId) {
        if (MRGService.getAppContext() != null) {
            preferences().edit().putLong(CLICK_NOTIFICATION_ID_KEY, notificationId).apply();
        }
    }

    private static void savePendingNotificationAction(long notificationId) {
        if (MRGService.getAppContext() != null) {
            preferences().edit().putLong(PENDING_NOTIFICATION_ID_KEY, notificationId).apply();
        }
    }

    static void trackClick(long notificationID) {
        // TextUtils.isEmpty treats a null app id as empty too, and in either case the id is stored
        // instead of sent.
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save clickPushNotification with id: " + notificationID);
            saveClickNotificationAction(notificationID);
        } else {
            MRGSMap jAction = new MRGSMap();
            jAction.put("GET", new MRGSMap(ACTION_NAME, ACTION_CLICK_PUSH_NOTIFICATION));
            // The GET map names the action, and the POST map carries the notification id under
            // pushArtikulId.
            jAction.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, notificationID));
            MRGSLog.d(TAG + " send clickPushNotification with id: " + notificationID);
            MRGSTransferManager.addToSendingBuffer(jAction);
        }
    }

    static void trackPending(long notificationId) {
        // For example, trackPending(42) with no app id stores 42 under the pending key, and a
        // later trackPending(43) replaces it with 43.
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save PushNotificationDidDelivered with id: " + notificationId);
            savePendingNotificationAction(notificationId);
        } else {
            MRGSMap jActionReceived = new MRGSMap();
            jActionReceived.put("GET", new MRGSMap(ACTION_NAME, ACTION_PENDING_PUSH_NOTIFICATION));
            jActionReceived.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, notificationId));

            MRGSLog.d(TAG + " send PushNotificationDidDelivered with id: " + notificationId);
            MRGSTransferManager.addToSendingBuffer(jActionReceived);
        }
    }
}
