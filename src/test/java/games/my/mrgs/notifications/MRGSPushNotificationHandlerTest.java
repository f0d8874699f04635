package games.my.mrgs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.TestService;
import games.my.mrgs.notifications.internal.NotificationCenterImplTest;
import games.my.mrgs.notifications.internal.NotificationCenterImplTest.Recorder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSPushNotificationHandlerTest {

    @Test
    public void callsWithoutADelegateAreKeptAcrossARestartAndReplayedOnceInTheirOrder() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter wrapper =
                new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Test");
        wrapper.receivedNotification(1, "A", "a", new MRGSMap("k", 1), true);
        wrapper.clickOnNotification(2, "B", "b", new MRGSMap(), false);
        wrapper.receivedNotification(3, "C", "c", new MRGSMap(), false);

        MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter restarted =
                new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Test");
        Recorder recorder = new Recorder();
        restarted.setDelegate(recorder);
        assertEquals(Arrays.asList("received 1 A a {k=1} true", "click 2 B b {} false", "received 3 C c {} false"),
                recorder.calls);
        Recorder next = new Recorder();
        restarted.setDelegate(next);
        assertTrue(next.calls.isEmpty());
        NotificationCenterImplTest.awaitClickMetric();
    }
}
