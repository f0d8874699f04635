/*
 * A plain holder for a notification channel. NotificationCenterImpl turns it into a system
 * NotificationChannel on Android 8 and later, and builds it back from the channels the system
 * reports.
 */
package games.my.mrgs.notifications;

import android.app.NotificationManager;

/**
 * A notification channel (Android 8 and later) with its importance and, optionally, the id of its
 * group.
 */
public class MRGSNotificationChannel {
    /**
     * Becomes the system channel's id, the same value a push names in setChannelId.
     */
    private final String id;
    private final String name;
    /**
     * Stays at the default importance unless setImportance is called, and is passed unchanged to
     * the system channel.
     */
    private int importance = NotificationManager.IMPORTANCE_DEFAULT;
    private String groupId;

    public MRGSNotificationChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * One of NotificationManager's IMPORTANCE_ values.
     */
    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
