/*
 * Implements MRGSNotificationCenter. Every public method first checks the facebook field: once
 * initialize(params) has set it for the FACEBOOK_CLOUD platform, the call is forwarded there and
 * nothing local runs. Otherwise the center does the work itself. Scheduled local pushes sit in an
 * ordered map keyed by id; the constructor loads it from local_pushes.dat, and every add or remove
 * writes it back. The alarm intent is built from the push's id, and takeLocalPush hands over the
 * push for an id and drops it. Icons and per-type switches sit in NotificationCenterState, and the
 * channel and group calls map to NotificationManager and do nothing before Android 8.
 */
package games.my.mrgs.notifications.internal;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.facebook.FacebookNotificationCenter;
import games.my.mrgs.utils.MRGSFileManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The notification center of the SDK. Local pushes are kept in a file and scheduled with the
 * AlarmManager for their date; NotificationReceiver shows them then. On the Facebook Cloud platform
 * every call goes to FacebookNotificationCenter instead.
 */
public class NotificationCenterImpl extends MRGSNotificationCenter {
    private static final String TAG = "[NotificationCenterImpl] ";
    /**
     * Meta-data keys read by NotificationHelper.metaData in initialize(params), with the icons
     * from the params as the fallback.
     */
    private static final String EXTRA_META_DATA_SMALL_ICON = "games.my.mrgs.notifications.small_notification_icon";
    private static final String EXTRA_META_DATA_LARGE_ICON = "games.my.mrgs.notifications.large_notification_icon";
    /**
     * A file name under the writable app path; the whole map is saved there on every change.
     */
    private static final String LOCAL_PUSHES_FILE = "local_pushes.dat";

    /**
     * volatile, so isInitialized reads the flag without taking the class lock that both initialize
     * methods hold.
     */
    private static volatile boolean isInitialized;

    /**
     * The wrappers are what get called: NotificationClickActivity reaches them directly, and the
     * setters only put the app's delegate inside them.
     */
    final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter localDelegate =
            new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Local");
    final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper localGroupDelegate =
            new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper("LocalGroup");
    /**
     * Holds the icons and the enabled types; initialize() restores them from the last start.
     */
    private final NotificationCenterState state = new NotificationCenterState();
    /**
     * LinkedHashMap keeps pushes in the order they were first added, which is the order
     * getAllLocalPushes returns; replacing an id keeps its place.
     */
    private final Map<Integer, MRGSPushNotification> localPushes = new LinkedHashMap<>();
    /**
     * volatile, because initialize(params) sets it under the class lock while every instance
     * method reads it without that lock.
     */
    private volatile MRGSNotificationCenter facebook;
    /**
     * Kept only to answer the getters; the wrappers and MRGSPushNotificationHandler hold the
     * references that are actually called.
     */
    private MRGSPushNotificationHandler.MRGSPushNotificationDelegate appLocalDelegate;
    private MRGSPushNotificationHandler.MRGSPushNotificationDelegate appRemoteDelegate;
    private MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate appLocalGroupDelegate;
    private MRGSPushNotificationHandler.OnShouldShowNotificationListener onShouldShowListener;

    /**
     * loadMap's result is used as a typed map without a check, hence the suppression; a null
     * result leaves the map empty.
     */
    @SuppressWarnings("unchecked")
    public NotificationCenterImpl() {
        Map<Integer, MRGSPushNotification> kept = MRGSPushNotificationGrouping.loadMap(localPushesPath());
        if (kept != null) {
            localPushes.putAll(kept);
        }
    }

    /**
     * The cast holds only while MRGSNotificationCenter.getInstance returns an instance of this
     * class.
     */
    static NotificationCenterImpl center() {
        return (NotificationCenterImpl) MRGSNotificationCenter.getInstance();
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * For a push or an alarm that starts the process before the service: takes the switches and
     * icons of the last start and makes the default channel.
     */
    public static synchronized boolean initialize() {
        Context context = MRGService.getAppContext();
        // Without a context nothing is restored or made and the flag stays false, so a later call
        // tries again from the start.
        if (context == null) {
            MRGSLog.error(TAG + "initialize failed: no app context");
            return false;
        }
        NotificationCenterImpl center = center();
        // Restored before anything else, so a push shown right after this call uses the switches
        // and icons of the last start.
        center.state.restoreState();
        // The group is made first so that the default channel can join it by id.
        center.createNotificationChannelGroup(context, new MRGSNotificationChannelGroup(DEFAULT_GROUP_ID, DEFAULT_GROUP_NAME));
        MRGSNotificationChannel channel = new MRGSNotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME);
        channel.setGroupId(DEFAULT_GROUP_ID);
        center.createNotificationChannel(context, channel);
        // Set only once the default channel has been made.
        isInitialized = true;
        return true;
    }

    /**
     * Called when the service starts: keeps the icons (a manifest meta-data value wins over the
     * params), starts the platform's push messaging, registers the token and sends the deliveries
     * and clicks that were kept while there was no app id.
     */
    public static synchronized boolean initialize(MRGServiceParams params) {
        // A missing context ends the whole start here with false, before any tracking is sent.
        if (!initialize()) {
            return false;
        }
        // Runs before the platform branch, so kept deliveries and clicks are sent on every
        // platform.
        sendKeptTracking();
        NotificationCenterImpl center = center();
        if (params.getPlatform() == MRGSPlatform.FACEBOOK_CLOUD) {
            // Returns before the icons, push messaging and diagnostic below are set up; from now
            // on every public call is forwarded.
            center.facebook = new FacebookNotificationCenter(params);
            return true;
        }
        // Cleared, so a start on another platform ends the forwarding that an earlier start had
        // set up.
        center.facebook = null;
        Context context = MRGService.getAppContext();
        center.state.setSmallIcon(NotificationHelper.metaData(context, EXTRA_META_DATA_SMALL_ICON, params.getPushIcon()));
        center.state.setLargeIcon(NotificationHelper.metaData(context, EXTRA_META_DATA_LARGE_ICON, params.getPushIconLarge()));
        // The platform here is never FACEBOOK_CLOUD, since that case returned above.
        MRGSPushMessaging.init(params.getPlatform());
        MRGSPushMessaging.getInstance().initialize(context);
        NotificationHandler.runService();
        // Tells the notification diagnostic that the start went through; getDiagnosticInfo makes
        // the diagnostic on first use.
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class).initialized();
        return true;
    }

    private static void sendKeptTracking() {
        // Each kept item is tracked first and removed only after its track call has returned.
        if (NotificationTracker.hasPendingNotification()) {
            NotificationTracker.trackPending(NotificationTracker.getPendingNotification());
            NotificationTracker.removePendingNotification();
        }
        if (NotificationTracker.hasClickedNotification()) {
            NotificationTracker.trackClick(NotificationTracker.getClickedNotification());
            NotificationTracker.removeClickedNotificationAction();
        }
    }

    private static String localPushesPath() {
        // Joined without a separator, so the result depends on getWritableAppPath ending in one.
        return MRGSFileManager.getWritableAppPath() + LOCAL_PUSHES_FILE;
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void setOnShouldShowListener(MRGSPushNotificationHandler.OnShouldShowNotificationListener listener) {
        if (facebook != null) {
            facebook.setOnShouldShowListener(listener);
            return;
        }
        onShouldShowListener = listener;
    }

    @Override
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        return facebook != null ? facebook.getOnShouldShowListener() : onShouldShowListener;
    }

    @Override
    public void setRemoteDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        if (facebook != null) {
            facebook.setRemoteDelegate(delegate);
            return;
        }
        // Kept for the getter and handed to MRGSPushNotificationHandler, whose getDelegate is what
        // NotificationClickActivity calls for remote clicks.
        appRemoteDelegate = delegate;
        MRGSPushNotificationHandler.setDelegate(delegate);
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        return facebook != null ? facebook.getRemoteDelegate() : appRemoteDelegate;
    }

    /**
     * Calls that came while no delegate was set reach the new delegate at once, in their order.
     */
    @Override
    public void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        if (facebook != null) {
            facebook.setLocalDelegate(delegate);
            return;
        }
        appLocalDelegate = delegate;
        // The app's delegate goes inside the wrapper; callers keep calling the wrapper, so
        // swapping the delegate needs no change anywhere else.
        localDelegate.setDelegate(delegate);
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        return facebook != null ? facebook.getLocalDelegate() : appLocalDelegate;
    }

    @Override
    public void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        if (facebook != null) {
            facebook.setLocalGroupDelegate(delegate);
            return;
        }
        appLocalGroupDelegate = delegate;
        localGroupDelegate.setDelegate(delegate);
    }

    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        return facebook != null ? facebook.getLocalGroupDelegate() : appLocalGroupDelegate;
    }

    /**
     * Null once the push has been shown or removed.
     */
    @Override
    public MRGSPushNotification getLocalPush(int id) {
        if (facebook != null) {
            return facebook.getLocalPush(id);
        }
        synchronized (localPushes) {
            return localPushes.get(id);
        }
    }

    @Override
    public MRGSList getAllLocalPushes() {
        if (facebook != null) {
            return facebook.getAllLocalPushes();
        }
        MRGSList pushes = new MRGSList();
        synchronized (localPushes) {
            // A copy, so the caller can keep the list while pushes are added or removed.
            pushes.addAll(localPushes.values());
        }
        return pushes;
    }

    /**
     * A push with the id of a scheduled one replaces it.
     */
    @Override
    public void addLocalPush(MRGSPushNotification pushNotification) {
        if (facebook != null) {
            facebook.addLocalPush(pushNotification);
            return;
        }
        Context context = MRGService.getAppContext();
        synchronized (localPushes) {
            // The put and the save share one lock, so two adds cannot write the file in an order
            // that loses one of them.
            localPushes.put(pushNotification.getId(), pushNotification);
            MRGSPushNotificationGrouping.saveMap(localPushes, localPushesPath());
        }
        // Set after the save, so when the alarm goes off the push is already in the map and in the
        // file. RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a date in the past
        // makes the alarm go off at once.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, pushNotification.getDate().getTime(),
                NotificationReceiver.alarmIntent(context, pushNotification.getId()));
        MRGSLog.d(TAG + "local push " + pushNotification.getId() + " scheduled for " + pushNotification.getDate());
    }

    @Override
    public void removeLocalPush(int id) {
        if (facebook != null) {
            facebook.removeLocalPush(id);
            return;
        }
        Context context = MRGService.getAppContext();
        // Cancels the alarm built for the same id, then drops the push from the map and the file.
        alarmManager(context).cancel(NotificationReceiver.alarmIntent(context, id));
        takeLocalPush(id);
    }

    /**
     * Removes the push from the scheduled ones and gives it; null when it is not scheduled.
     */
    MRGSPushNotification takeLocalPush(int id) {
        synchronized (localPushes) {
            MRGSPushNotification push = localPushes.remove(id);
            // Saves even when nothing was removed, so an unknown id still rewrites the file.
            MRGSPushNotificationGrouping.saveMap(localPushes, localPushesPath());
            return push;
        }
    }

    @Override
    public String getPushIcon() {
        return facebook != null ? facebook.getPushIcon() : state.getSmallIcon();
    }

    @Override
    public String getPushLargeIcon() {
        return facebook != null ? facebook.getPushLargeIcon() : state.getLargeIcon();
    }

    @Override
    public boolean isNotificationsEnabled(int type) {
        // This is the center's own per-type switch, while areNotificationsEnabled asks the system
        // whether the user allows notifications at all.
        return facebook != null ? facebook.isNotificationsEnabled(type) : state.isNotificationsEnabled(type);
    }

    /**
     * Whether the user lets the app show notifications (always true before Android 7).
     */
    @Override
    public boolean areNotificationsEnabled(Context context) {
        if (facebook != null) {
            return facebook.areNotificationsEnabled(context);
        }
        // The short-circuit keeps the API 24 call from running on older versions, where the method
        // does not exist.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager(context).areNotificationsEnabled();
    }

    @Override
    public void enableNotifications(int type) {
        if (facebook != null) {
            facebook.enableNotifications(type);
            return;
        }
        state.enableNotifications(type);
    }

    /**
     * Pushes of a disabled type are not shown, and their delegate does not hear of them.
     */
    @Override
    public void disableNotifications(int type) {
        if (facebook != null) {
            facebook.disableNotifications(type);
            return;
        }
        state.disableNotifications(type);
    }

    /**
     * Channels and their groups exist from Android 8; before it the lists are empty and nothing is
     * made.
     */
    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(Context context) {
        if (facebook != null) {
            return facebook.getNotificationChannels(context);
        }
        List<MRGSNotificationChannel> channels = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (NotificationChannel channel : manager(context).getNotificationChannels()) {
                // getName is a CharSequence, hence String.valueOf; getGroup is null for a channel
                // that belongs to no group, and that null is kept.
                MRGSNotificationChannel mrgsChannel = new MRGSNotificationChannel(channel.getId(), String.valueOf(channel.getName()));
                mrgsChannel.setImportance(channel.getImportance());
                mrgsChannel.setGroupId(channel.getGroup());
                channels.add(mrgsChannel);
            }
        }
        return channels;
    }

    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(Context context) {
        if (facebook != null) {
            return facebook.getNotificationChannelGroups(context);
        }
        List<MRGSNotificationChannelGroup> groups = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (NotificationChannelGroup group : manager(context).getNotificationChannelGroups()) {
                groups.add(new MRGSNotificationChannelGroup(group.getId(), String.valueOf(group.getName())));
            }
        }
        return groups;
    }

    @Override
    public boolean isNotificationChannelExists(Context context, String channelId) {
        if (facebook != null) {
            return facebook.isNotificationChannelExists(context, channelId);
        }
        // getNotificationChannel gives null for an unknown id; before Android 8 the answer is
        // always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager(context).getNotificationChannel(channelId) != null;
    }

    @Override
    public boolean isNotificationGroupExists(Context context, String groupId) {
        if (facebook != null) {
            return facebook.isNotificationGroupExists(context, groupId);
        }
        // A linear search over every group; before Android 8 the list is empty, so the answer is
        // false.
        for (MRGSNotificationChannelGroup group : getNotificationChannelGroups(context)) {
            if (group.getId().equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void createNotificationChannel(Context context, MRGSNotificationChannel channel) {
        if (facebook != null) {
            facebook.createNotificationChannel(context, channel);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Builds the system channel from the holder's id, name and importance, then joins it
            // to the group named by the holder's group id.
            NotificationChannel systemChannel = new NotificationChannel(channel.getId(), channel.getName(), channel.getImportance());
            systemChannel.setGroup(channel.getGroupId());
            manager(context).createNotificationChannel(systemChannel);
        }
    }

    @Override
    public void createNotificationChannelGroup(Context context, MRGSNotificationChannelGroup channelGroup) {
        if (facebook != null) {
            facebook.createNotificationChannelGroup(context, channelGroup);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannelGroup(new NotificationChannelGroup(channelGroup.getId(), channelGroup.getName()));
        }
    }

    @Override
    public void deleteNotificationChannel(Context context, String channelId) {
        if (facebook != null) {
            facebook.deleteNotificationChannel(context, channelId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).deleteNotificationChannel(channelId);
        }
    }

    @Override
    public void deleteNotificationChannelGroup(Context context, String channelGroupId) {
        if (facebook != null) {
            facebook.deleteNotificationChannelGroup(context, channelGroupId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).deleteNotificationChannelGroup(channelGroupId);
        }
    }
}
