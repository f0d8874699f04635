/*
 * Drives remote pushes through both the Firebase and the Huawei message services and checks what
 * reaches the test server, the notification tray and the app's remote delegate. It borrows helpers
 * from NotificationCenterImplTest (context, send, shown, Recorder, awaitClickMetric) and
 * NotificationHandlerTest.awaitRegistration. The Huawei tests set HmsInstanceId.serviceMissing to
 * choose whether the token comes from Push Kit or from onNewToken.
 */
package games.my.mrgs.notifications.internal;

import static games.my.mrgs.notifications.internal.NotificationCenterImplTest.send;
import static games.my.mrgs.notifications.internal.NotificationCenterImplTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import backend.SdkServer;

import com.huawei.hms.aaid.HmsInstanceId;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.TestService;
import games.my.mrgs.notifications.MRGSNotificationCenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {

    /**
     * Builds the payload both services get: id is the value the server reports as pushArtikulId
     * and the one shown() looks the notification up by, and dp holds JSON that the delegate
     * records as the map {event=raid}.
     */
    private static Map<String, String> data(int id) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        data.put("title", "News");
        data.put("message", "Push " + id);
        data.put("dp", "{\"event\":\"raid\"}");
        return data;
    }

    @Test
    public void aRemotePushHandedToEachServiceIsShownAndTrackedWithItsClick() throws Exception {
        Context context = NotificationCenterImplTest.context();
        SdkServer server = TestService.server();
        NotificationCenterImplTest.Recorder remote = new NotificationCenterImplTest.Recorder();
        MRGSNotificationCenter.getInstance().setRemoteDelegate(remote);
        // Drops anything the delegate recorded before this test, so the list compared below holds
        // only this test's calls.
        remote.calls.clear();

        Robolectric.setupService(MRGSFCMIntentService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data(7001)));
        Robolectric.setupService(MRGSHuaweiPushMessageService.class)
                .onMessageReceived(new com.huawei.hms.push.RemoteMessage(data(7002)));
        // The two services' delivery reports may arrive in either order, so they are gathered into
        // a set instead of compared in sequence.
        HashSet<Long> delivered = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // awaitCall gives null after 5000 ms without a report, so a missing delivery fails
            // here with an exception.
            delivered.add(server.awaitCall("PushNotificationDidDelivered", 5000).json().getLong("pushArtikulId"));
        }
        assertEquals(new HashSet<>(Arrays.asList(7001L, 7002L)), delivered);
        assertEquals("Push 7002", shown(context, 7002).extras.getString("android.text"));

        // Sending the content intent of notification 7001 acts as a tap; the server then gets
        // clickPushNotification with that id.
        send(shown(context, 7001).contentIntent);
        assertEquals(7001L, server.awaitCall("clickPushNotification", 5000).json().getLong("pushArtikulId"));
        // The delegate saw both receipts in delivery order and then the click, each with the
        // parsed dp map.
        assertEquals(Arrays.asList("received 7001 News Push 7001 {event=raid} false",
                "received 7002 News Push 7002 {event=raid} false",
                "click 7001 News Push 7001 {event=raid} false"), remote.calls);
        // Waits until the metric for the click has also been sent.
        NotificationCenterImplTest.awaitClickMetric();
    }

    @Test
    public void onHuaweiTheTokenIsAskedOfPushKitAndARefreshIsStillRegistered() throws Exception {
        // Lets Push Kit answer, so the registration at start uses its token and not one from
        // onNewToken.
        HmsInstanceId.serviceMissing = false;
        TestService.start(MRGSPlatform.HUAWEI);
        assertNotNull(NotificationHandlerTest.awaitRegistration(null));

        // A refresh must still be registered even though a token is already saved.
        Robolectric.setupService(MRGSHuaweiPushMessageService.class).onNewToken("hms-refreshed");
        assertNotNull(NotificationHandlerTest.awaitRegistration("hms-refreshed"));
    }

    @Test
    public void beforeTheServiceStartsADeliveryAndAHuaweiTokenAreKeptUntilItStarts() throws Exception {
        NotificationCenterImplTest.context();
        // With the service forgotten, the message and token below arrive before any SDK start.
        TestService.forget();
        MRGSHuaweiPushMessageService service = Robolectric.setupService(MRGSHuaweiPushMessageService.class);
        service.onMessageReceived(new com.huawei.hms.push.RemoteMessage(data(7003)));
        service.onNewToken("hms-before-start");

        // Push Kit gives no token, so the one that onNewToken kept is taken.
        HmsInstanceId.serviceMissing = true;
        // Only this start sends the kept delivery of 7003 and registers the token kept from
        // onNewToken.
        TestService.start(MRGSPlatform.HUAWEI);
        assertEquals(7003L, TestService.server().awaitCall("PushNotificationDidDelivered", 5000).json().getLong("pushArtikulId"));
        assertNotNull(NotificationHandlerTest.awaitRegistration("hms-before-start"));
        HmsInstanceId.serviceMissing = false;
    }
}
