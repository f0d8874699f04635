package games.my.mrgs.notifications;

import android.content.Context;

import games.my.mrgs.MRGSList;
import games.my.mrgs.notifications.internal.NotificationCenterImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * {@code MRGSNotificationCenter} provides support for push notifications,
 * notification channels and notification channel groups.
 * <p> This is a singleton that will support all notification type/mode-based methods.
 *
 *
 */
public abstract class MRGSNotificationCenter {
    /**
     * Notification Type property: look for all possible types of notifications that can be registered/unregistered/checked
     */
    public static final int NOTIFICATIONS_TYPE_ALL = 1;

    /**
     * Notification Type property: should initiate proper action only when Local Notification mode is set
     */
    public static final int NOTIFICATIONS_TYPE_LOCAL = 2;

    /**
     * Notification Type property: should initiate proper action only when Remote Notification mode is set
     */
    public static final int NOTIFICATIONS_TYPE_REMOTE = 3;

    /**
     * Source-only marker for int type parameters; the expected values are the NOTIFICATIONS_TYPE_
     * constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationType {
    }

    /**
     * Default notification group ID
     */
    public static final String DEFAULT_GROUP_ID = "MRGS_DEFAULT_CHANNEL_GROUP";

    /**
     * Default notification group name
     */
    public static final String DEFAULT_GROUP_NAME = "Default";

    /**
     * Default notification channel ID
     */
    public static final String DEFAULT_CHANNEL_ID = "MRGS_DEFAULT_CHANNEL";

    /**
     * Default notification channel name
     */
    public static final String DEFAULT_CHANNEL_NAME = "Default";

    /**
     * Must stay volatile for the double-checked locking in getInstance; without it another thread
     * could see a reference to a partly built instance.
     */
    private volatile static MRGSNotificationCenter instance;

    /**
     * @return Notification Center instance object
     */
    public static MRGSNotificationCenter getInstance() {
        // The field is read once into a local so the fast path costs one volatile read. The second
        // check under the class lock stops two threads that both saw null from each creating an
        // instance.
        MRGSNotificationCenter useInstance = instance;
        if (useInstance == null) {
            synchronized (MRGSNotificationCenter.class) {
                useInstance = instance;
                if (useInstance == null)
                    instance = useInstance = new NotificationCenterImpl();
            }
        }
        return useInstance;
    }

    public abstract void setOnShouldShowListener(MRGSPushNotificationHandler.OnShouldShowNotificationListener onShouldShowListener);
    public abstract MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener();
    public abstract void setRemoteDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate();
    public abstract void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate();
    public abstract void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate);
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate();
    public abstract MRGSPushNotification getLocalPush(int id);
    public abstract MRGSList getAllLocalPushes();
    public abstract void addLocalPush(MRGSPushNotification pushNotification);
    public abstract void removeLocalPush(int id);
    public abstract String getPushIcon();
    public abstract String getPushLargeIcon();

    public abstract boolean isNotificationsEnabled(@NotificationType int type);
    public abstract boolean areNotificationsEnabled(Context context);
    public abstract void enableNotifications(@NotificationType int type);
    public abstract void disableNotifications(@NotificationType int type);

    public abstract List<MRGSNotificationChannel> getNotificationChannels(Context context);
    public abstract List<MRGSNotificationChannelGroup> getNotificationChannelGroups(Context context);
    public abstract boolean isNotificationChannelExists(Context context, String channelId);
    public abstract boolean isNotificationGroupExists(Context context, String groupId);
    public abstract void createNotificationChannel(Context context, MRGSNotificationChannel channel);
    public abstract void createNotificationChannelGroup(Context context, MRGSNotificationChannelGroup channelGroup);
    public abstract void deleteNotificationChannel(Context context, String channelId);
    public abstract void deleteNotificationChannelGroup(Context context, String channelGroupId);

}
