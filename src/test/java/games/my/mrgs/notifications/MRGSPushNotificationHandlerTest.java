/*
 * Tests the wrapper that stands in for the push delegate. Calls made while no delegate is set are
 * stored under the wrapper's name and survive into a new wrapper with the same name, as after a
 * restart. They are replayed to the first delegate set, in their order, exactly once. The second
 * test holds a push thread just after it has found no delegate, then sets a delegate from another
 * thread. The push must be delivered once, after the queued call.
 */
package games.my.mrgs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.TestService;
import games.my.mrgs.notifications.internal.NotificationCenterImplTest;
import games.my.mrgs.notifications.internal.NotificationCenterImplTest.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
        // The replay runs inside setDelegate, since the list is checked right after it returns.
        assertEquals(Arrays.asList("received 1 A a {k=1} true", "click 2 B b {} false", "received 3 C c {} false"),
                recorder.calls);
        Recorder next = new Recorder();
        restarted.setDelegate(next);
        // The queue was emptied by the first replay, so a later delegate hears nothing from it.
        assertTrue(next.calls.isEmpty());
        // Confirms the replayed click was reported to the server as a click metric.
        NotificationCenterImplTest.awaitClickMetric();
    }

    @Test
    public void aPushFromAnotherThreadDuringTheReplayIsDeliveredOnceAfterTheQueue() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter wrapper =
                new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Race");
        wrapper.receivedNotification(1, "A", "a", new MRGSMap(), false);
        CountDownLatch queuing = new CountDownLatch(1);
        CountDownLatch replaying = new CountDownLatch(1);
        Thread push = new Thread(() -> wrapper.receivedNotification(2, "B", "b", new MRGSMap(), false));
        // The push stops once it has found no delegate, until the replay begins or a second passes.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // Only the push thread is held; log lines from other threads pass through
                // untouched.
                if (Thread.currentThread() == push && line.contains("receivedNotification store")) {
                    queuing.countDown();
                    try {
                        // The one-second bound lets the push go on even if the replay never
                        // reaches the delegate.
                        replaying.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        };
        List<Integer> heard = Collections.synchronizedList(new ArrayList<>());
        try {
            push.start();
            // The delegate is set only once the push thread is parked after finding no delegate,
            // which forces the race being tested.
            assertTrue(queuing.await(5, TimeUnit.SECONDS));
            wrapper.setDelegate(new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
                @Override
                public void receivedNotification(int id, String title, String msg, MRGSMap dp, boolean isLocal) {
                    heard.add(id);
                    replaying.countDown();
                    try {
                        // On the replaying thread the delegate waits up to a second for the push
                        // thread to finish, so the push's own path runs while the replay is still
                        // in progress. The push thread itself skips this, since it cannot join
                        // itself.
                        if (Thread.currentThread() != push) {
                            push.join(1000);
                        }
                    } catch (InterruptedException ignored) {
                    }
                }

                @Override
                public void clickOnNotification(int id, String title, String msg, MRGSMap dp, boolean isLocal) {
                }
            });
            push.join(5000);
        } finally {
            // Putting the stream back in finally keeps the holding logic out of later tests.
            ShadowLog.stream = null;
        }
        // Item 2 is heard once and after item 1, so it was neither lost nor delivered twice.
        assertEquals(Arrays.asList(1, 2), heard);
    }
}
