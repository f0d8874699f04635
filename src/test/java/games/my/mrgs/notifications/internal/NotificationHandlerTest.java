/*
 * Checks that a push token reaches the test server's "deviceToken" call and is saved on the
 * device, on the Google and Huawei platforms. awaitRegistration is the shared helper that other
 * test classes also call. It reads recorded deviceToken calls one by one until one carries the
 * wanted token, so registrations left by earlier starts are skipped. The Huawei test sets
 * HmsInstanceId.serviceMissing so the token must come from onNewToken, and clears the flag at the
 * end.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import backend.SdkServer;

import com.huawei.hms.aaid.HmsInstanceId;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.TestService;
import games.my.mrgs.internal.MRGServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {

    /**
     * Takes registrations until the one of the token (null: the token saved on the device).
     */
    public static SdkServer.Call awaitRegistration(String token) throws Exception {
        // Each awaitCall waits up to 5000 ms for the next deviceToken call and gives null when
        // none comes, which ends the loop, so a token that is never sent yields null instead of a
        // hang.
        for (SdkServer.Call call; (call = TestService.server().awaitCall("deviceToken", 5000)) != null; ) {
            // With a null argument the saved token is read again on every pass, so the match is
            // against whatever NotificationHandler holds at that moment.
            if (call.json().getString("deviceToken").equals(token != null ? token : NotificationHandler.readToken())) {
                return call;
            }
        }
        return null;
    }

    @Test
    public void theTokenOfThePushServiceIsRegisteredWithTheServerAndSaved() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        assertNotNull(awaitRegistration(null));
    }

    @Test
    public void aHuaweiTokenIsRegisteredAtOnceWhileTheAppIsActiveElseAtTheNextStart() throws Exception {
        // Push Kit gives no token, so the one that onNewToken kept is taken.
        HmsInstanceId.serviceMissing = true;
        Activity activity = TestService.start(MRGSPlatform.HUAWEI);
        MRGSHuaweiPushMessageService service = Robolectric.setupService(MRGSHuaweiPushMessageService.class);
        service.onNewToken("hms-active");
        assertNotNull(awaitRegistration("hms-active"));

        ((MRGServiceImpl) MRGService.getInstance()).onActivityStopped(activity);
        service.onNewToken("hms-inactive");
        TestService.start(MRGSPlatform.HUAWEI);
        // The second start sends the kept token; then it is the saved one, and
        // NotificationTokenStore's pending token is emptied, as the next two lines check.
        assertNotNull(awaitRegistration("hms-inactive"));
        assertEquals("hms-inactive", NotificationHandler.readToken());
        assertFalse(NotificationTokenStore.getPushToken().isPresent());
        // Clears the flag so later tests get their token from Push Kit again.
        HmsInstanceId.serviceMissing = false;
    }
}
