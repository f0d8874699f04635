/*
 * Keeps the on/off flags for local and remote notifications in memory, mirrors them into MRGS user
 * defaults, and reads and writes the large and small icon paths stored there. Both flags start
 * true, and restoreState reloads them from user defaults with true as the fallback, so calls made
 * before it report notifications as enabled. enableNotifications and disableNotifications both go
 * through changeNotificationType, which updates the matching flag and then writes both flags back
 * each time. The icon getters pass null as the default, so they return null until a path has been
 * set.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.MRGS;
import games.my.mrgs.notifications.MRGSNotificationCenter;

class NotificationCenterState {
    private static final String LARGE_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.LARGE_ICON";
    private static final String SMALL_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.SMALL_ICON";

    private static final String LOCAL_PUSH_ENABLED_KEY = "MRGSLocalPushService.STATE";
    private static final String REMOTE_PUSH_ENABLED_KEY = "MRGSPushNotifications.STATE";
    private static final boolean LOCAL_PUSH_ENABLED_DEFAULT_VALUE = true;
    private static final boolean REMOTE_PUSH_ENABLED_DEFAULT_VALUE = true;

    /**
     * Stays true until restoreState or an enable/disable call changes it, so a fresh instance
     * reports both kinds as enabled.
     */
    private boolean isLocalPushEnabled = LOCAL_PUSH_ENABLED_DEFAULT_VALUE;
    private boolean isRemotePushEnabled = REMOTE_PUSH_ENABLED_DEFAULT_VALUE;

    // Any type other than local or remote means both.
    private void changeNotificationType(int notificationType, boolean isEnabled) {
        switch (notificationType) {
            case MRGSNotificationCenter.NOTIFICATIONS_TYPE_LOCAL:
                isLocalPushEnabled = isEnabled;
                break;
            case MRGSNotificationCenter.NOTIFICATIONS_TYPE_REMOTE:
                isRemotePushEnabled = isEnabled;
                break;
            default:
                isLocalPushEnabled = isEnabled;
                isRemotePushEnabled = isEnabled;
                break;
        }
        // Writes both keys even when only one flag changed, so the stored pair always matches the
        // in-memory pair after each change.
        saveState();
    }

    private void saveState() {
        MRGS.setUserDefaults(LOCAL_PUSH_ENABLED_KEY, isLocalPushEnabled);
        MRGS.setUserDefaults(REMOTE_PUSH_ENABLED_KEY, isRemotePushEnabled);
    }

    /**
     * For example, disableNotifications(NOTIFICATIONS_TYPE_LOCAL) clears only the local flag, and
     * the remote flag is rewritten with its unchanged value.
     */
    void disableNotifications(int notificationType) {
        changeNotificationType(notificationType, false);
    }

    void enableNotifications(int notificationType) {
        changeNotificationType(notificationType, true);
    }

    String getLargeIcon() {
        // Returns null until setLargeIcon has stored a path, because null is the default passed
        // here.
        return MRGS.getUserDefaults(LARGE_NOTIFICATION_ICON_KEY, null);
    }

    String getSmallIcon() {
        return MRGS.getUserDefaults(SMALL_NOTIFICATION_ICON_KEY, null);
    }

    boolean isNotificationsEnabled(int notificationType) {
        switch (notificationType) {
            case MRGSNotificationCenter.NOTIFICATIONS_TYPE_LOCAL:
                // After a local-only disable, this returns false while the remote case still
                // returns true.
                return isLocalPushEnabled;
            case MRGSNotificationCenter.NOTIFICATIONS_TYPE_REMOTE:
                return isRemotePushEnabled;
            default:
                // Any other type reports true only when both are on, matching how
                // changeNotificationType treats it as both.
                return isLocalPushEnabled && isRemotePushEnabled;
        }
    }

    void restoreState() {
        // Overwrites whatever the flags held; a key missing from user defaults yields true, the
        // same as the field defaults.
        isLocalPushEnabled = MRGS.getUserDefaults(
                LOCAL_PUSH_ENABLED_KEY,
                LOCAL_PUSH_ENABLED_DEFAULT_VALUE
        );
        isRemotePushEnabled = MRGS.getUserDefaults(
                REMOTE_PUSH_ENABLED_KEY,
                REMOTE_PUSH_ENABLED_DEFAULT_VALUE
        );
    }

    void setLargeIcon(String iconPath) {
        MRGS.setUserDefaults(LARGE_NOTIFICATION_ICON_KEY, iconPath);
    }

    void setSmallIcon(String iconPath) {
        MRGS.setUserDefaults(SMALL_NOTIFICATION_ICON_KEY, iconPath);
    }
}
