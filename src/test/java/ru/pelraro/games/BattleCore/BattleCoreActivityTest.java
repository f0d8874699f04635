/*
 * Checks that starting BattleCoreActivity starts the SDK with the app's MRGS id, makes it the
 * current activity and registers a device token, and that stopping it is reported to native code.
 * TestService.server() runs first so the test server is up, and forget clears the service so the
 * activity's own start is what is tested.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGService;
import games.my.mrgs.TestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BattleCoreActivityTest {

    @Test
    public void theStartRunsTheSdkAndTheStopIsToldToNativeCode() throws Exception {
        TestService.server();
        TestService.forget();
        ActivityController<BattleCoreActivity> controller = Robolectric.buildActivity(BattleCoreActivity.class).setup();
        assertSame(controller.get(), BattleCoreActivity.getActivity());
        assertSame(controller.get(), MRGService.getInstance().getCurrentActivity());
        assertEquals(Configuration.MRGS_APP_ID, MRGSApplication.getInstance().getAppId());
        assertNotNull(TestService.server().awaitCall("deviceToken", 5000));
        controller.pause().stop();
        assertTrue(org.cocos2dx.lib.Cocos2dxActivity.nativeCalls().endsWith("onApplicationStopped()\n"));

        TestService.forget();
        // After another forget, initOnlyMrgsMetric alone must set the same app id.
        new StatisticsManager().initOnlyMrgsMetric(controller.get());
        assertEquals(Configuration.MRGS_APP_ID, MRGSApplication.getInstance().getAppId());
    }
}
