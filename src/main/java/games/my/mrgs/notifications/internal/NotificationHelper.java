/*
 * Turns remote push data and local pushes into MRGSNotification objects and posts them as Android
 * notifications. makeRemote checks and converts the remote data and makeLocal wraps a local push
 * as it is. show() on the result asks the notification center four things: whether the push's type
 * is enabled, which delegate and listener to call, which channel to use and which icons to fall
 * back to. imageId resolves icon names to resource ids for show(), and metaData reads the manifest
 * for other classes.
 */
package games.my.mrgs.notifications.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Date;
import java.util.Map;

/**
 * Makes the notifications of local and remote pushes. A remote push's data holds "id" (the push's
 * number on the server), "title", "message" and "dp", the developer payload as a JSON object.
 */
public final class NotificationHelper {
    /**
     * Prefix of every log line here; its trailing space separates it from the message.
     */
    private static final String TAG = "[NotificationHelper] ";

    /**
     * Only static members, so no instance is ever made.
     */
    private NotificationHelper() {
    }

    /**
     * Gives null for data without a message or a numeric id, which the SDK's server did not send.
     */
    static MRGSNotification makeRemote(Context context, Map<String, String> data) {
        int id;
        try {
            // Integer.parseInt throws NumberFormatException for a null string as well as for text
            // such as "12a", so a missing "id" key ends in the same null return.
            id = Integer.parseInt(data.get("id"));
        } catch (NumberFormatException e) {
            MRGSLog.d(TAG + "remote push without a numeric id: " + data);
            return null;
        }
        // Checked after the id, so data lacking both is logged as lacking the id.
        if (MRGSStringUtils.isEmpty(data.get("message"))) {
            MRGSLog.d(TAG + "remote push without a message: " + data);
            return null;
        }
        // The push is dated with the device's time at arrival, not a time from the data.
        MRGSPushNotification push = new MRGSPushNotification(id, data.get("title"), data.get("message"), new Date());
        push.setDeveloperPayload(MRGSJson.mapWithString(data.get("dp")));
        // isLocal false makes show() check the remote type, report to the handler's delegate and
        // skip grouping.
        return new MRGSNotification(context, push, false);
    }

    /**
     * Local pushes are not checked: id, title and message are taken from the push as they are.
     */
    static MRGSNotification makeLocal(Context context, MRGSPushNotification push) {
        return new MRGSNotification(context, push, true);
    }

    /**
     * The app manifest's meta-data value of the key when it is not empty, else the given value.
     */
    public static String metaData(Context context, String key, String value) {
        try {
            // With GET_META_DATA the application info carries the manifest's meta-data Bundle,
            // which is null when the manifest declares none.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String fromManifest = metaData != null ? metaData.getString(key) : null;
            // A present but empty manifest entry still falls back to the given value.
            if (MRGSStringUtils.isNotEmpty(fromManifest)) {
                return fromManifest;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged and handled like a missing entry.
            MRGSLog.d(TAG + "no meta-data: " + e);
        }
        return value;
    }

    /**
     * The id of the drawable, else the mipmap, of the name; 0 when there is none.
     */
    private static int imageId(Context context, String name) {
        // 0 is the Resources value for "no resource", so callers test for 0 to fall back.
        if (MRGSStringUtils.isEmpty(name)) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier gives 0 when nothing matches, so a name found as both drawable and mipmap
        // resolves to the drawable.
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * Holds what show() needs; notificationId is the push's own id, while a grouped local push may
     * be posted under another id.
     */
    static final class MRGSNotification {
        final int notificationId;
        private final Context context;
        private final MRGSPushNotification push;
        private final boolean isLocal;

        /**
         * Reached only through makeRemote and makeLocal.
         */
        private MRGSNotification(Context context, MRGSPushNotification push, boolean isLocal) {
            this.notificationId = push.getId();
            this.context = context;
            this.push = push;
            this.isLocal = isLocal;
        }

        /**
         * Nothing happens while the push's type is disabled. Otherwise its delegate hears of it, and
         * it is shown unless the app's OnShouldShowNotificationListener declines. The local pushes of
         * a group share one notification under the group's oldest id, listing the newest message
         * first.
         */
        void show() {
            NotificationCenterImpl center = NotificationCenterImpl.center();
            // The type to check follows isLocal: TYPE_LOCAL for local pushes, TYPE_REMOTE for
            // remote ones.
            if (!center.isNotificationsEnabled(isLocal ? MRGSNotificationCenter.NOTIFICATIONS_TYPE_LOCAL
                    : MRGSNotificationCenter.NOTIFICATIONS_TYPE_REMOTE)) {
                MRGSLog.d(TAG + "push " + notificationId + " not shown: its type is disabled");
                return;
            }
            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate =
                    isLocal ? center.localDelegate : MRGSPushNotificationHandler.getDelegate();
            // The delegate hears of the push before the listener is asked, so a push the listener
            // declines is still reported.
            delegate.receivedNotification(notificationId, push.getTitle(), push.getMessage(), push.getDeveloperPayload(), isLocal);
            MRGSPushNotificationHandler.OnShouldShowNotificationListener listener = center.getOnShouldShowListener();
            if (listener != null && !listener.onShouldShowNotification(push, isLocal)) {
                return;
            }
            // A channel the center does not report as existing falls back to DEFAULT_CHANNEL_ID.
            String channelId = center.isNotificationChannelExists(context, push.getChannelId())
                    ? push.getChannelId() : MRGSNotificationCenter.DEFAULT_CHANNEL_ID;
            // Notification channels exist from Android O (API 26); older versions build without
            // one, so channelId is not used there.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
            int smallIcon = imageId(context, push.getIcon());
            // Small icon order: the push's own icon, then the center's push icon, then the app's
            // launcher icon. E.g. a push icon that resolves to nothing and a center icon found
            // only as a mipmap give that mipmap.
            smallIcon = smallIcon != 0 ? smallIcon : imageId(context, center.getPushIcon());
            builder.setContentTitle(push.getTitle())
                    .setContentText(push.getMessage())
                    .setAutoCancel(true)
                    .setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon);
            int largeIcon = imageId(context, push.getLargeIcon());
            largeIcon = largeIcon != 0 ? largeIcon : imageId(context, center.getPushLargeIcon());
            // decodeResource gives null when the resource cannot be decoded as a bitmap, so the
            // large icon is set only when one came out.
            Bitmap largeBitmap = largeIcon != 0 ? BitmapFactory.decodeResource(context.getResources(), largeIcon) : null;
            if (largeBitmap != null) {
                builder.setLargeIcon(largeBitmap);
            }
            int shownId = notificationId;
            // Remote pushes always get groupId 0 and so are posted under their own id.
            int groupId = isLocal ? push.getGroupId() : 0;
            if (groupId != 0) {
                MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);
                grouping.add(groupId, notificationId, push.getDeveloperPayload(), push.getMessage());
                // The push is added before the group's id is read, so the first push of a group
                // already counts. E.g. local pushes 7 then 9 in group 3 are both posted under 7,
                // so the second replaces the first notification instead of adding one.
                shownId = grouping.getNotificationId(groupId);
                Notification.InboxStyle inbox = new Notification.InboxStyle();
                for (String message : grouping.getGroupMessages(groupId)) {
                    inbox.addLine(message);
                }
                // The notification's number is the count of messages now in the group, e.g. 2
                // after pushes 7 and 9.
                builder.setStyle(inbox).setNumber(grouping.getGroupMessages(groupId).size());
            }
            // The click intent carries shownId, the id the notification is posted under, along
            // with the push itself.
            builder.setContentIntent(NotificationClickActivity.clickIntent(context, shownId, push, isLocal));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(shownId, builder.build());
        }
    }
}
