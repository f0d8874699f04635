/*
 * Schedules app-to-user notifications through Facebook cloud gaming. The constructor resolves the
 * small and large icon resource names, starts push messaging for the configured platform, and
 * marks the notification integration as initialized. addLocalPush turns the notification date into
 * a delay in seconds and picks a bitmap through a fallback chain. It then hands title, body,
 * bitmap, delay and JSON payload to AppToUserNotificationSender, with this object as the
 * GraphRequest callback, so onCompleted only logs the result. The icon names are set once in the
 * constructor and read by getMedia and the icon getters; the other operations log and return null,
 * empty results, false, or true.
 */
package games.my.mrgs.notifications.internal.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.AppToUserNotificationSender;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.MRGSPushMessaging;
import games.my.mrgs.notifications.internal.NotificationDiagnostic;
import games.my.mrgs.notifications.internal.NotificationHandler;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FacebookNotificationCenter extends MRGSNotificationCenter implements GraphRequest.Callback {

    private static final String TAG = "FacebookNotificationCenter";
    /**
     * Manifest meta-data keys; a non-empty value under either key overrides the icon name passed
     * in the service params.
     */
    private static final String EXTRA_META_DATA_SMALL_ICON = "games.my.mrgs.notifications.small_notification_icon";
    private static final String EXTRA_META_DATA_LARGE_ICON = "games.my.mrgs.notifications.large_notification_icon";

    /**
     * Resource name of the small icon: manifest meta-data first, then params, then the
     * application's own icon entry name.
     */
    private String pushIcon;
    /**
     * Resource name of the large icon, which falls back to pushIcon when neither manifest nor
     * params give one.
     */
    private String pushLargeIcon;

    public FacebookNotificationCenter(MRGServiceParams params) {
        // Icons are resolved first and read MRGService.getAppContext(), so the application context
        // must already be set when this constructor runs.
        updateOptions(params);

        // init receives the platform before getInstance() is used to initialize messaging with the
        // app context.
        MRGSPushMessaging.init(params.getPlatform());
        MRGSPushMessaging.getInstance().initialize(MRGService.getAppContext());
        NotificationHandler.runService();

        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class).initialized();
    }

    /**
     * Returns null when no drawable or mipmap has that name; BitmapFactory.decodeResource can also
     * return null for a resource it cannot decode.
     */
    private Bitmap getBitmap(Context context, String iconResName) {
        Bitmap b = null;
        int resourceId = getImageId(context, iconResName);
        if (resourceId != 0) {
            b = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return b;
    }

    /**
     * Tries the drawable type first, then mipmap; 0 means neither exists. For example,
     * "ic_launcher" kept only under mipmap gives 0 on the first lookup and is found on the second.
     */
    private int getImageId(Context context, String iconResName) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(iconResName, "drawable", packageName);
        if (resourceId == 0) {
            resourceId = resources.getIdentifier(iconResName, "mipmap", packageName);
        }
        return resourceId;
    }

    /**
     * The first name that resolves to a bitmap wins: the notification's large icon, its icon, this
     * center's large icon, then its small icon. For example, a notification with no large icon and
     * an icon "promo" that is not a resource falls through to pushLargeIcon. The result is null
     * only if all four fail.
     */
    private Bitmap getMedia(Context context, MRGSPushNotification pushN) {
        Bitmap b = null;
        if (MRGSStringUtils.isNotEmpty(pushN.getLargeIcon())) {
            b = getBitmap(context, pushN.getLargeIcon());
        }
        if (Objects.isNull(b) && MRGSStringUtils.isNotEmpty(pushN.getIcon())) {
            b = getBitmap(context, pushN.getIcon());
        }
        if (Objects.isNull(b) && MRGSStringUtils.isNotEmpty(pushLargeIcon)) {
            b = getBitmap(context, pushLargeIcon);
        }
        if (Objects.isNull(b) && MRGSStringUtils.isNotEmpty(pushIcon)) {
            b = getBitmap(context, pushIcon);
        }
        return b;
    }

    /**
     * Any failure reading the manifest, including a null metaData bundle when no meta-data is
     * declared, is caught and logged. In that case the params value is kept, and it may be null or
     * empty.
     */
    private String obtainLargeIcon(String pushIconFromMgsOptions) {
        String result = null;
        Context context = MRGService.getAppContext();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = appInfo.metaData;
            result = aBundle.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable ignored) {
            MRGSLog.d("FacebookNotificationCenter could not take large icon from manifest");
        }
        if (!MRGSStringUtils.isEmpty(result)) {
            pushIconFromMgsOptions = result;
        }
        return pushIconFromMgsOptions;
    }

    /**
     * Same manifest override as obtainLargeIcon, plus a last fallback so an empty result is
     * replaced by the application icon.
     */
    private String obtainSmallIcon(String pushIconFromMgsOptions) {
        String result = null;
        Context context = MRGService.getAppContext();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = appInfo.metaData;
            result = aBundle.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable ignored) {
            MRGSLog.d("FacebookNotificationCenter could not take small icon from manifest");
        }
        if (!MRGSStringUtils.isEmpty(result)) {
            pushIconFromMgsOptions = result;
        }
        if (MRGSStringUtils.isEmpty(pushIconFromMgsOptions)) {
            // The entry name drops type and package: an app icon of @mipmap/ic_launcher yields
            // "ic_launcher", which getImageId can find again.
            int resourceId = context.getApplicationInfo().icon;
            pushIconFromMgsOptions = context.getResources().getResourceEntryName(resourceId);
        }
        return pushIconFromMgsOptions;
    }

    private void updateOptions(MRGServiceParams mgsOptions) {
        pushIcon = obtainSmallIcon(mgsOptions.getPushIcon());
        pushLargeIcon = obtainLargeIcon(mgsOptions.getPushIconLarge());
        // fall back to the small icon when no large icon is set
        if (MRGSStringUtils.isEmpty(pushLargeIcon)) {
            pushLargeIcon = pushIcon;
        }
        // Only null is reported here; an empty string passes this check.
        if (pushIcon == null) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "could not create push notification icon");
            MRGSLog.error(TAG + " could not create push notification icon");
        }
    }

    @Override
    public void addLocalPush(@NonNull MRGSPushNotification pushN) {
        MRGSLog.function();
        String title = pushN.getTitle();
        String body = pushN.getMessage();
        // The date in milliseconds is divided by 1000 to match MRGS.timeUnix(). A date 90 seconds
        // ahead gives 90, and the current second gives 0, which is still scheduled; any past date
        // gives a negative value and is rejected.
        int interval = (int) (pushN.getDate().getTime() / 1000 - MRGS.timeUnix());
        if (interval < 0) {
            MRGSLog.error(TAG + " addLocalPush failed, the notification date cannot be less than the current date");
            return;
        }
        // The developer payload travels to the Graph request as a JSON string.
        String payload = pushN.getDeveloperPayload().asJsonString();
        Context context = MRGService.getAppContext();
        Bitmap media = getMedia(context, pushN);
        // Without a bitmap nothing is scheduled, because the sender call always receives media.
        if (Objects.isNull(media)) {
            MRGSLog.error(TAG + " addLocalPush failed, push icon null");
            return;
        }
        // Exceptions thrown while scheduling are only logged at debug level, so the caller gets no
        // failure signal. The request's own success or error arrives later in onCompleted.
        try {
            MRGSLog.vp(TAG + " bitmap byte count: " + media.getByteCount());
            MRGSLog.d(TAG + " addLocalPush with interval: " + interval);
            AppToUserNotificationSender.scheduleAppToUserNotification(title, body, media, interval, payload, this);
        } catch (Throwable err) {
            MRGSLog.d(TAG + " addLocalPush failed: " + err);
        }
    }

    @Override
    public void removeLocalPush(int notificationId) {
        MRGSLog.d(TAG + " removeLocalPush not supported");
    }

    /**
     * No scheduled pushes are tracked here, so lookup by id always returns null and
     * getAllLocalPushes always returns a new empty list.
     */
    @Nullable
    @Override
    public MRGSPushNotification getLocalPush(int notificationId) {
        return null;
    }

    @Override
    public MRGSList getAllLocalPushes() {
        return new MRGSList();
    }

    @Override
    public String getPushIcon() {
        return pushIcon;
    }

    @Override
    public String getPushLargeIcon() {
        return pushLargeIcon;
    }

    /**
     * Each delegate and listener setter discards its argument, and each matching getter logs and
     * returns null.
     */
    @Override
    public void setRemoteDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        MRGSLog.d(TAG + " setRemoteDelegate not supported for Facebook Cloud");
    }

    @Nullable
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        MRGSLog.d(TAG + " getRemoteDelegate not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        MRGSLog.d(TAG + " setLocalDelegate not supported for Facebook Cloud");
    }

    @Nullable
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        MRGSLog.d(TAG + " getLocalDelegate not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        MRGSLog.d(TAG + " setLocalGroupDelegate not supported for Facebook Cloud");
    }

    @Nullable
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        MRGSLog.d(TAG + " getLocalGroupDelegate not supported for Facebook Cloud");
        return null;
    }

    @Override
    public void setOnShouldShowListener(MRGSPushNotificationHandler.OnShouldShowNotificationListener listener) {
        MRGSLog.d(TAG + " setOnShouldShowListener not supported for Facebook Cloud");
    }

    @Nullable
    @Override
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        MRGSLog.d(TAG + " getOnShouldShowListener not supported for Facebook Cloud");
        return null;
    }

    /**
     * Channel and group operations do nothing. The existence checks return false, and the list
     * getters return Collections.emptyList(), which is immutable.
     */
    @Override
    public void createNotificationChannel(Context context, @NonNull MRGSNotificationChannel mgsNotificationChannel) {
        MRGSLog.d(TAG + " createNotificationChannel not supported");
    }

    @Override
    public void deleteNotificationChannel(Context context, String channelId) {
        MRGSLog.d(TAG + " deleteNotificationChannel not supported");
    }

    @Override
    public boolean isNotificationChannelExists(Context context, String mrgsNotificationChannelId) {
        return false;
    }

    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(Context context) {
        return Collections.emptyList();
    }

    @Override
    public void createNotificationChannelGroup(Context context, @NonNull MRGSNotificationChannelGroup mgsNotificationChannelGroup) {
        MRGSLog.d(TAG + " createNotificationChannelGroup not supported");
    }

    @Override
    public void deleteNotificationChannelGroup(Context context, String group) {
        MRGSLog.d(TAG + " deleteNotificationChannelGroup not supported");
    }

    @Override
    public boolean isNotificationGroupExists(Context context, String group) {
        return false;
    }

    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(Context context) {
        return Collections.emptyList();
    }

    /**
     * Both enabled checks return true whatever context or mask is given; disable and enable leave
     * them unchanged.
     */
    @Override
    public boolean areNotificationsEnabled(Context context) {
        return true;
    }

    @Override
    public void disableNotifications(int notificationTypeMask) {
        MRGSLog.d(TAG + " disableNotifications not supported");
    }

    @Override
    public void enableNotifications(int notificationTypeMask) {
        MRGSLog.d(TAG + " enableNotifications not supported");
    }

    @Override
    public boolean isNotificationsEnabled(int notificationTypeMask) {
        return true;
    }

    /**
     * Receives the Graph response of the request started in addLocalPush; it only logs, and the
     * notification is not retried.
     */
    @Override
    public void onCompleted(GraphResponse response) {
        if (response.getError() != null) {
            MRGSLog.d(TAG + " addLocalPush error: " + response.getError());
        } else {
            MRGSLog.d(TAG + " addLocalPush succeed");
        }
    }
}
