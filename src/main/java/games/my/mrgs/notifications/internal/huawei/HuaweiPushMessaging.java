/*
 * Gets the HMS push token for the app id read from the manifest and hands it to the callback on
 * the calling thread. initialize stores the context that getToken needs, so it has to run first.
 */
package games.my.mrgs.notifications.internal.huawei;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.NotificationHelper;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Asks Huawei Push Kit for the token. Push Kit may answer empty and hand the token to
 * MRGSHuaweiPushMessageService.onNewToken instead, which sends it or keeps it in the token store;
 * the caller then takes the stored one.
 */
public class HuaweiPushMessaging implements PushMessaging {

    private static final String TAG = "HuaweiPushMessaging";
    /**
     * The app's manifest keeps its Huawei app id in this meta-data, as "appid=" and the id.
     */
    private static final String APP_ID_META_DATA = "com.huawei.hms.client.appid";

    /**
     * Null until initialize; a getToken before that fails inside its try block and gives the
     * callback null.
     */
    private Context context;

    /**
     * Blocks until Push Kit answers, so it is called off the main thread.
     */
    @Override
    public void getToken(Consumer<String> callback) {
        MRGSLog.function();
        String token;
        try {
            // The "appid=" prefix is stripped, so "appid=123" becomes "123"; without the meta-data
            // the id is empty.
            String appId = NotificationHelper.metaData(context, APP_ID_META_DATA, "").replace("appid=", "");
            token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
        } catch (Exception e) {
            MRGSLog.d(TAG + " getToken() failed, cause: " + e);
            token = null;
        }
        MRGSLog.vp(TAG + " getToken(), " + token);
        callback.accept(token);
    }

    @Override
    public void initialize(Context context) {
        MRGSLog.function();
        this.context = context;
    }
}
