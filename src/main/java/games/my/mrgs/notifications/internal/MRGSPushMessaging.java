/*
 * Picks one push backend by platform and forwards token and initialization calls to it. init
 * builds the backend (Huawei, Facebook cloud, or Google for any other platform) and wraps it in a
 * single shared instance. If building the backend throws, a FakePushMessaging is used instead.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.notifications.internal.facebook.FacebookPushMessaging;
import games.my.mrgs.notifications.internal.google.GooglePushMessaging;
import games.my.mrgs.notifications.internal.huawei.HuaweiPushMessaging;
import games.my.mrgs.utils.optional.Consumer;

public class MRGSPushMessaging implements PushMessaging {

    private static final String TAG = MRGSPushMessaging.class.getSimpleName();
    private final PushMessaging pushMessaging;
    private static MRGSPushMessaging instance = null;

    private MRGSPushMessaging(PushMessaging pushMessaging) {
        this.pushMessaging = pushMessaging;
    }

    private static PushMessaging createInstance(MRGSPlatform messagingPlatform) {

        try {
            if (messagingPlatform == MRGSPlatform.HUAWEI) {
                return new HuaweiPushMessaging();
            } else if (messagingPlatform == MRGSPlatform.FACEBOOK_CLOUD) {
                return new FacebookPushMessaging();
            } else {
                return new GooglePushMessaging();
            }
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " createInstance, failed: " + e);
            return new FakePushMessaging();
        }
    }

    /**
     * This is null until init has been called, and each init call replaces the previous instance.
     */
    public static PushMessaging getInstance() {
        return instance;
    }

    public static void init(MRGSPlatform platform) {
        MRGSLog.function();
        instance = new MRGSPushMessaging(createInstance(platform));
    }

    @Override
    public void getToken(Consumer<String> presenter) {
        pushMessaging.getToken(presenter);
    }

    @Override
    public void initialize(Context context) {
        pushMessaging.initialize(context);
    }
}
