/*
 * The id and name of a channel group. A channel joins the group by carrying the same id in
 * setGroupId, and NotificationCenterImpl creates the group on Android 8 and later.
 */
package games.my.mrgs.notifications;

/**
 * A group of notification channels (Android 8 and later).
 */
public class MRGSNotificationChannelGroup {
    private final String id;
    private final String name;

    public MRGSNotificationChannelGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
