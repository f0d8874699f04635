/*
 * Checks local pushes on the FACEBOOK_CLOUD platform, where the token registered with the server
 * is the current Facebook access token. Results are read from the "MRGS" log that Robolectric's
 * ShadowLog keeps, since addLocalPush returns nothing the test can read. The icon test edits the
 * app's meta-data in place and restores it in finally, so later tests keep the original icon.
 */
package games.my.mrgs.notifications.internal.facebook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.TestService;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.internal.NotificationHandlerTest;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookNotificationCenterTest {
    /**
     * Meta-data key whose value names the small notification icon; set to "missing" it names no
     * resource, so the icon resolves to null.
     */
    private static final String SMALL_ICON_KEY = "games.my.mrgs.notifications.small_notification_icon";

    /**
     * Joins every message logged under tag MRGS, one per line; the same text is the assertion
     * message, so a failure shows the whole log.
     */
    private static String log() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MRGS")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Push with id 1 due inMs from now; a negative value gives a past date, for example -60000 is
     * one minute ago.
     */
    private static MRGSPushNotification push(long inMs) {
        return new MRGSPushNotification(1, "Title", "Message", new Date(System.currentTimeMillis() + inMs));
    }

    @Test
    public void onFacebookCloudTheTokenIsRegisteredAndALocalPushIsScheduled() throws Exception {
        TestService.start(MRGSPlatform.FACEBOOK_CLOUD);
        assertNotNull(NotificationHandlerTest.awaitRegistration(AccessToken.getCurrentAccessToken().getToken()));
        MRGSNotificationCenter.getInstance().addLocalPush(push(60000));
        assertTrue(log(), log().contains("addLocalPush succeed"));
    }

    @Test
    public void aPastDateAndAMissingIconAreRefused() throws Exception {
        Context context = TestService.start(MRGSPlatform.FACEBOOK_CLOUD);
        // A date one minute in the past is refused before scheduling, with the reason logged.
        MRGSNotificationCenter.getInstance().addLocalPush(push(-60000));
        assertTrue(log(), log().contains("the notification date cannot be less than the current date"));

        Bundle metaData = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        String icon = metaData.getString(SMALL_ICON_KEY);
        metaData.putString(SMALL_ICON_KEY, "missing");
        try {
            // A fresh FacebookNotificationCenter is built while the key names "missing", so this
            // push meets a null icon.
            new FacebookNotificationCenter(MRGServiceParams.init("app", "secret", MRGSPlatform.FACEBOOK_CLOUD))
                    .addLocalPush(push(60000));
        } finally {
            metaData.putString(SMALL_ICON_KEY, icon);
        }
        assertTrue(log(), log().contains("push icon null"));
        // The refused push must not also log success.
        assertFalse(log(), log().contains("addLocalPush succeed"));
    }
}
