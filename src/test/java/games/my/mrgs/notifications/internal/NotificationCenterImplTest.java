/*
 * Tests MRGSNotificationCenter's local pushes end to end under Robolectric. Adding a push
 * schedules an alarm at its date. fireAlarms sends each scheduled alarm's intent, which shows the
 * notification. send on the notification's content intent builds NotificationClickActivity to play
 * the click. Results are read from the shadow NotificationManager and from a Recorder set as
 * delegate. The center is one shared instance, so each test clears its recorder right after
 * setting it and puts back enabled types in finally. Recorder and awaitClickMetric are public
 * because the push handler test uses them too.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import backend.SdkServer;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.TestService;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterImplTest {

    /**
     * Writes down each delegate call; a test clears what it hears when set, the calls that earlier
     * tests left queued.
     */
    public static final class Recorder implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate,
            MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate {
        /**
         * Each entry is the call kind followed by its arguments, with maps and lists in their
         * toString form, so tests compare whole strings.
         */
        public final List<String> calls = new ArrayList<>();

        @Override
        public void receivedNotification(int id, String title, String msg, MRGSMap dp, boolean isLocal) {
            calls.add("received " + id + " " + title + " " + msg + " " + dp + " " + isLocal);
        }

        @Override
        public void clickOnNotification(int id, String title, String msg, MRGSMap dp, boolean isLocal) {
            calls.add("click " + id + " " + title + " " + msg + " " + dp + " " + isLocal);
        }

        @Override
        public void clickOnNotificationGroup(int groupId, List<Integer> ids, List<MRGSMap> dp, boolean isLocal) {
            calls.add("group " + groupId + " " + ids + " " + dp + " " + isLocal);
        }
    }

    static Context context() throws Exception {
        // Each test starts the service on the Google platform first and works with its application
        // context.
        return TestService.start(MRGSPlatform.GOOGLE).getApplicationContext();
    }

    static Notification shown(Context context, int id) {
        // Gives null when no notification with that id was posted.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * Fires an alarm's intent, or clicks a notification: its intent starts the click activity.
     */
    static void send(android.app.PendingIntent intent) throws Exception {
        // An activity intent is played by building the click activity from the saved intent and
        // running its create step; any other intent, such as an alarm's broadcast, is sent
        // directly.
        if (shadowOf(intent).isActivity()) {
            Robolectric.buildActivity(NotificationClickActivity.class, shadowOf(intent).getSavedIntent()).create();
        } else {
            intent.send();
        }
        // Idling the main looper runs the work the receiver or activity posted before the test
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the metrics requests up to the one of a click on a notification.
     */
    public static void awaitClickMetric() throws Exception {
        // Each wait lasts up to five seconds; metrics requests before the click one are consumed
        // and skipped, and a wait that finds nothing ends the loop and fails.
        for (SdkServer.Call call; (call = TestService.server().awaitCall("metrics", 5000)) != null; ) {
            if (call.body.contains("\"metricId\":" + MRGSMetrics.NOTIFICATION_CLICK)) {
                return;
            }
        }
        fail("no click metric");
    }

    private static MRGSPushNotification localPush(int id, String message, int groupId) {
        // The date lies one minute ahead, so the push is scheduled for later and is only shown
        // when the test fires its alarm.
        MRGSPushNotification push = new MRGSPushNotification(id, "Title", message, new Date(System.currentTimeMillis() + 60000));
        // The payload carries the id, so recorded calls show which push they came from.
        push.setDeveloperPayload(new MRGSMap("n", id));
        // Tests pass 0 for single pushes and 7 for pushes meant to share a group.
        push.setGroupId(groupId);
        return push;
    }

    private static void fireAlarms(Context context) throws Exception {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm removes each alarm it returns, so the loop ends once every
        // scheduled alarm has been sent.
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; ) {
            send(alarm.operation);
        }
    }

    @Test
    public void aLocalPushIsShownAtItsDateAndItsClickReachesTheDelegate() throws Exception {
        Context context = context();
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
        Recorder local = new Recorder();
        center.setLocalDelegate(local);
        local.calls.clear();
        MRGSPushNotification push = localPush(41, "Message", 0);
        center.addLocalPush(push);
        center.addLocalPush(localPush(42, "Removed", 0));
        // Removing 42 before its alarm fires means nothing is ever shown for it, as checked below.
        center.removeLocalPush(42);
        assertSame(push, center.getLocalPush(41));
        assertEquals(Arrays.asList(push), center.getAllLocalPushes());
        // Peeking reads the alarm without removing it, so fireAlarms still fires it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(push.getDate().getTime(), alarm.triggerAtTime);

        fireAlarms(context);
        // Once shown, the push is no longer listed among the pending local pushes.
        assertNull(center.getLocalPush(41));
        assertNull(shown(context, 42));
        Notification notification = shown(context, 41);
        assertEquals("Message", notification.extras.getString(Notification.EXTRA_TEXT));
        send(notification.contentIntent);
        // The delegate hears the receipt when the notification is shown and the click when it is
        // opened, both marked local.
        assertEquals(Arrays.asList("received 41 Title Message {n=41} true", "click 41 Title Message {n=41} true"), local.calls);
        awaitClickMetric();
    }

    @Test
    public void channelsAndTheirGroupsGoToTheSystem() throws Exception {
        Context context = context();
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
        // The default channel already exists right after start.
        assertTrue(center.isNotificationChannelExists(context, MRGSNotificationCenter.DEFAULT_CHANNEL_ID));
        center.createNotificationChannelGroup(context, new MRGSNotificationChannelGroup("events", "Events"));
        MRGSNotificationChannel channel = new MRGSNotificationChannel("raids", "Raids");
        channel.setGroupId("events");
        center.createNotificationChannel(context, channel);
        assertTrue(center.isNotificationGroupExists(context, "events"));
        // The system's own channel record carries the group set on the MRGS channel.
        assertEquals("events", context.getSystemService(NotificationManager.class).getNotificationChannel("raids").getGroup());

        MRGSPushNotification push = localPush(43, "On a channel", 0);
        push.setChannelId("raids");
        center.addLocalPush(push);
        fireAlarms(context);
        assertEquals("raids", shown(context, 43).getChannelId());

        // Deleting the channel and then its group removes both from the system.
        center.deleteNotificationChannel(context, "raids");
        center.deleteNotificationChannelGroup(context, "events");
        assertFalse(center.isNotificationChannelExists(context, "raids"));
        assertFalse(center.isNotificationGroupExists(context, "events"));
    }

    @Test
    public void pushesOfADisabledTypeAreNotShown() throws Exception {
        Context context = context();
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
        Recorder local = new Recorder();
        center.setLocalDelegate(local);
        local.calls.clear();
        // Disabling only local notifications leaves remote ones enabled; finally enables all types
        // again because the center is shared with other tests.
        center.disableNotifications(MRGSNotificationCenter.NOTIFICATIONS_TYPE_LOCAL);
        try {
            assertTrue(center.isNotificationsEnabled(MRGSNotificationCenter.NOTIFICATIONS_TYPE_REMOTE));
            center.addLocalPush(localPush(44, "Disabled", 0));
            fireAlarms(context);
            assertNull(shown(context, 44));
            // A push of a disabled type is neither shown nor passed to the delegate.
            assertTrue(local.calls.isEmpty());
        } finally {
            center.enableNotifications(MRGSNotificationCenter.NOTIFICATIONS_TYPE_ALL);
        }
    }

    @Test
    public void aGroupIsShownUnderItsOldestIdNewestFirstAndItsClickGivesTheWholeGroup() throws Exception {
        Context context = context();
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
        Recorder group = new Recorder();
        center.setLocalGroupDelegate(group);
        group.calls.clear();
        // The two pushes of group 7 fire one after the other, so the second joins a notification
        // already on screen.
        center.addLocalPush(localPush(45, "First", 7));
        fireAlarms(context);
        center.addLocalPush(localPush(46, "Second", 7));
        fireAlarms(context);

        // The group stays under the oldest id, 45; no separate notification exists for 46, and its
        // text lines list the newest push first.
        assertNull(shown(context, 46));
        Notification notification = shown(context, 45);
        assertEquals("[Second, First]", Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        send(notification.contentIntent);
        // A click on the group reaches the group delegate once, with every id and payload of the
        // group, newest first.
        assertEquals(Arrays.asList("group 7 [46, 45] [{n=46}, {n=45}] true"), group.calls);
    }
}
