/*
 * Holds one push for showing, scheduling and delegate calls. The id, title, message and date are
 * fixed when the push is made; the icons, group, channel and developer payload can be set later.
 * Local pushes are kept by id in NotificationCenterImpl's map and saved with it.
 */
package games.my.mrgs.notifications;

import games.my.mrgs.MRGSMap;

import java.io.Serializable;
import java.util.Date;

/**
 * A push notification: a local one that the app schedules for its date, or a remote one as it
 * came. Pushes of one non-zero group are shown as one notification.
 */
public class MRGSPushNotification implements Serializable {
    /**
     * A fixed id lets serialized pushes stay readable by a build whose compiler would compute a
     * different one, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key of the scheduled local pushes, so a push with an id that is already taken replaces
     * the earlier one.
     */
    private final int id;
    private final String title;
    private final String message;
    /**
     * For a local push, the AlarmManager trigger time in milliseconds comes from this date.
     */
    private final Date date;
    /**
     * Never null: both the initializer and the setter put an empty map in place of null, so
     * clickIntent calls asJsonString on it without a check.
     */
    private MRGSMap developerPayload = new MRGSMap();
    private String icon;
    private String largeIcon;
    private int groupId;
    /**
     * Every push starts on the default channel until setChannelId is called.
     */
    private String channelId = MRGSNotificationCenter.DEFAULT_CHANNEL_ID;

    public MRGSPushNotification(int id, String title, String message, Date date) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public MRGSMap getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Null is kept as an empty payload.
     */
    public void setDeveloperPayload(MRGSMap developerPayload) {
        this.developerPayload = developerPayload != null ? developerPayload : new MRGSMap();
    }

    /**
     * Name of a drawable or mipmap; null means the notification center's icon.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * 0 means the push is not grouped.
     */
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
