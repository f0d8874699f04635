package games.my.mrgs.notifications.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.utils.MRGSJson;

/**
 * Shows a local push when its alarm goes off, and hands a click on a notification to its delegate
 * (the click on a group of local pushes to the group delegate), then opens the app. It may start
 * the process before the service does, so it sets the app context and initializes the notification
 * center itself.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String ACTION_SHOW = "games.my.mrgs.notifications.SHOW";
    private static final String ACTION_CLICK = "games.my.mrgs.notifications.CLICK";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_PAYLOAD = "dp";
    private static final String EXTRA_LOCAL = "isLocal";
    private static final String EXTRA_GROUP = "groupId";
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    static PendingIntent alarmIntent(Context context, int pushId) {
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(ACTION_SHOW).putExtra(EXTRA_ID, pushId);
        return PendingIntent.getBroadcast(context, pushId, intent, FLAGS);
    }

    static PendingIntent clickIntent(Context context, int shownId, MRGSPushNotification push, boolean isLocal) {
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(ACTION_CLICK)
                .putExtra(EXTRA_ID, push.getId())
                .putExtra(EXTRA_TITLE, push.getTitle())
                .putExtra(EXTRA_MESSAGE, push.getMessage())
                .putExtra(EXTRA_PAYLOAD, push.getDeveloperPayload().asJsonString())
                .putExtra(EXTRA_LOCAL, isLocal)
                .putExtra(EXTRA_GROUP, isLocal ? push.getGroupId() : 0);
        return PendingIntent.getBroadcast(context, shownId, intent, FLAGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(context);
        }
        if (!NotificationCenterImpl.isInitialized() && !NotificationCenterImpl.initialize()) {
            MRGSLog.error("NotificationReceiver: the notification center is not ready");
            return;
        }
        NotificationCenterImpl center = NotificationCenterImpl.center();
        int id = intent.getIntExtra(EXTRA_ID, 0);
        if (ACTION_SHOW.equals(intent.getAction())) {
            MRGSPushNotification push = center.takeLocalPush(id);
            if (push != null) {
                NotificationHelper.makeLocal(context, push).show();
            }
            return;
        }
        if (!ACTION_CLICK.equals(intent.getAction())) {
            return;
        }
        int groupId = intent.getIntExtra(EXTRA_GROUP, 0);
        boolean isLocal = intent.getBooleanExtra(EXTRA_LOCAL, false);
        if (groupId != 0) {
            MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);
            center.localGroupDelegate.clickOnNotificationGroup(groupId, grouping.getGroupIds(groupId),
                    grouping.getGroupPayloads(groupId), true);
            grouping.remove(groupId);
        } else {
            if (!isLocal) {
                NotificationTracker.trackClick(id);
            }
            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate =
                    isLocal ? center.localDelegate : MRGSPushNotificationHandler.getDelegate();
            delegate.clickOnNotification(id, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE),
                    MRGSJson.mapWithString(intent.getStringExtra(EXTRA_PAYLOAD)), isLocal);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
