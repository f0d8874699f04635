/*
 * Builds the activity against a freshly started SdkServer instead of through TestApp.start, so the
 * service, billing and Play Store state are not reset first. After the integration check it prints
 * the requests the server kept, the log lines tagged MRGS or with the activity's tag, and the
 * whole native-call log. It asserts nothing, so it passes unless an exception is thrown.
 */
package ru.pelraro.games.BattleCore;

import backend.SdkServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric against the server stand-in and prints what happened. Not matched
 * by surefire's default includes: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start();
        BattleCoreActivity activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
        JniBridge.checkMRGSIntegration();
        // Polls every 50 ms, for up to 5 seconds, until a checkIntegration request has been kept.
        // It goes on without failing if none comes, and the extra half second gives later requests
        // time to arrive before printing.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !server.calls().toString().contains("checkIntegration"); ) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        System.out.println("STARTED " + activity.getClass().getName());
        for (SdkServer.Call call : server.calls()) {
            System.out.println("SERVER GOT " + call);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("MRGS") || item.tag.equals(BattleCoreActivity.TAG)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("NATIVE CALLS:\n" + Cocos2dxActivity.nativeCalls());
        server.stop();
    }
}
