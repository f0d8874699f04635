/*
 * Shared set-up and waiting for the Robolectric tests. start resets the service and billing state,
 * builds the activity, and then records the length of the native-call log, so later reads see only
 * calls made since that start. awaitNative polls the native-call log and awaitMetric blocks on the
 * server, each for up to 5 seconds. When nothing matches, they fail the test with what was seen.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.SdkServer;

import com.android.billingclient.api.TestPlayStore;

import games.my.mrgs.TestService;
import games.my.mrgs.billing.MRGSBilling;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android does, with a fresh service and billing, and reads what native code was
 * told since the start.
 */
final class TestApp {
    /**
     * Offset into the shared Cocos2dxActivity.nativeCalls() log at which nativeCalls cuts it.
     */
    private static int nativeMark;

    private TestApp() {
    }

    static BattleCoreActivity start() throws Exception {
        TestService.server();
        TestService.forget();
        // Sets MRGSBilling's static field instance to null through reflection, so the activity set
        // up next does not find the previous test's object there.
        Field billing = MRGSBilling.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
        TestPlayStore.reset();
        BattleCoreActivity activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
        // Taken after setup, so calls made while the activity starts are not part of
        // nativeCalls().
        nativeMark = Cocos2dxActivity.nativeCalls().length();
        return activity;
    }

    static SdkServer server() throws Exception {
        return TestService.server();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The native calls since the start, one line each.
     */
    static String nativeCalls() {
        return Cocos2dxActivity.nativeCalls().substring(nativeMark);
    }

    /**
     * Waits until native code was told the line, running the UI thread's tasks meanwhile.
     */
    static void awaitNative(String line) throws InterruptedException {
        // Idles the main looper and checks the log every 20 ms for up to 5 seconds. Appending the
        // newline means the text must end a line, so "updateProducts(gem;0.99)" does not match
        // "updateProducts(gem;0.99;box;1.99)".
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (nativeCalls().contains(line + "\n")) {
                return;
            }
        }
        fail(line + " not in:\n" + nativeCalls());
    }

    /**
     * Takes the server's metrics requests up to one that holds the text.
     */
    static void awaitMetric(String text) throws Exception {
        // Each metrics request looked at is taken off the server, so later waits cannot see it
        // again. The loop fails the test once no further request arrives within 5 seconds.
        for (SdkServer.Call call; (call = server().awaitCall("metrics", 5000)) != null; ) {
            if (call.body.contains(text)) {
                return;
            }
        }
        fail("no metric with " + text);
    }
}
