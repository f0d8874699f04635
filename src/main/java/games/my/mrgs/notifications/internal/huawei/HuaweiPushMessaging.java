package games.my.mrgs.notifications.internal.huawei;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Huawei Push Kit hands the token to MRGSHuaweiPushMessageService.onNewToken, which sends it or
 * keeps it in the token store; so there is no token to give here, and the caller takes the stored
 * one.
 */
public class HuaweiPushMessaging implements PushMessaging {

    @Override
    public void getToken(Consumer<String> callback) {
        MRGSLog.function();
        callback.accept(null);
    }

    @Override
    public void initialize(Context context) {
        MRGSLog.function();
    }
}
