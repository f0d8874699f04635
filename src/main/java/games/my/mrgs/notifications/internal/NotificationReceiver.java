/*
 * Handles the broadcast that an alarm fires for a scheduled local push and shows that push.
 * alarmIntent builds the PendingIntent the alarm is set with, keyed by the push id. onReceive gets
 * the center through center(), takes the waiting push by that id and hands it to
 * NotificationHelper to show.
 */
package games.my.mrgs.notifications.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.notifications.MRGSPushNotification;

/**
 * Shows a local push when its alarm goes off. It may start the process before the service does, so
 * it sets the app context and initializes the notification center itself.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String ACTION_SHOW = "games.my.mrgs.notifications.SHOW";
    static final String EXTRA_ID = "id";
    /**
     * FLAG_UPDATE_CURRENT puts new extras into a matching PendingIntent that already exists;
     * Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
     */
    static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    static PendingIntent alarmIntent(Context context, int pushId) {
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(ACTION_SHOW).putExtra(EXTRA_ID, pushId);
        // Intent equality ignores extras, so the push id as request code is what keeps alarms
        // apart: pushes 5 and 6 get two PendingIntents, while scheduling 5 twice updates one.
        return PendingIntent.getBroadcast(context, pushId, intent, FLAGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCenterImpl center = center(context);
        // Broadcasts with any other action are ignored.
        if (center != null && ACTION_SHOW.equals(intent.getAction())) {
            // A missing extra reads as id 0; a null push means there is nothing to show for that
            // id.
            MRGSPushNotification push = center.takeLocalPush(intent.getIntExtra(EXTRA_ID, 0));
            if (push != null) {
                NotificationHelper.makeLocal(context, push).show();
            }
        }
    }

    /**
     * The notification center, initialized here when an alarm or a click starts the process before
     * the service; null when it cannot be.
     */
    static NotificationCenterImpl center(Context context) {
        if (MRGService.getAppContext() == null) {
            // Set before initialize, since a process started by this broadcast may not have an app
            // context yet.
            MRGServiceImpl.setAppContext(context);
        }
        // An already initialized center skips initialize; a failed initialize is logged and gives
        // null.
        if (!NotificationCenterImpl.isInitialized() && !NotificationCenterImpl.initialize()) {
            MRGSLog.error("NotificationReceiver: the notification center is not ready");
            return null;
        }
        return NotificationCenterImpl.center();
    }
}
