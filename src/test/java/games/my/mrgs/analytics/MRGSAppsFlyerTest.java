/*
 * Checks that forcing a customer user id passes it straight to the AppsFlyer library and turns off
 * the MRGS user id. It also checks that the invite link generator appends the site id, the
 * campaign and any extra parameters to its base deep link. The same link must come back from the
 * synchronous generateLink and through the listener. Without a base deep link, the synchronous
 * call gives null and the listener reports an error.
 */
package games.my.mrgs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MRGSAppsFlyerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void forcesTheUserIdAndGeneratesInviteLinks() throws Exception {
        MRGSAppsFlyer.forceCustomerUserId("user-1");
        assertFalse(MRGSAppsFlyer.isMRGSUserIdEnabled);
        assertEquals("user-1", AppsFlyerLib.getInstance().getCustomerUserId());

        MRGSAppsFlyerLinkGenerator generator = MRGSAppsFlyerLinkGenerator.generateInviteUrl(context)
                .setBaseDeeplink("https://game.onelink.me/a1")
                .setCampaign("spring")
                .addParameter("level", "5");
        String link = generator.generateLink();
        // The query order is af_siteid taken from the package name, then c for the campaign, then
        // the added parameters.
        assertEquals("https://game.onelink.me/a1?af_siteid=" + context.getPackageName() + "&c=spring&level=5", link);
        assertEquals("link " + link, answer(generator));

        MRGSAppsFlyerLinkGenerator unset = MRGSAppsFlyerLinkGenerator.generateInviteUrl(context);
        assertNull(unset.generateLink());
        assertTrue(answer(unset).startsWith("error "));
    }

    /**
     * Waits up to five seconds for either callback and returns its text prefixed with "link" or
     * "error", so one string shows both which path fired and what it carried.
     */
    private String answer(MRGSAppsFlyerLinkGenerator generator) throws InterruptedException {
        final String[] answer = new String[1];
        final CountDownLatch answered = new CountDownLatch(1);
        generator.generateLink(context, new MRGSAppsFlyerLinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String link) {
                answer[0] = "link " + link;
                answered.countDown();
            }

            @Override
            public void onResponseError(String error) {
                answer[0] = "error " + error;
                answered.countDown();
            }
        });
        // The listener may answer on another thread; counting down the latch before await returns
        // makes answer[0] visible here.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        return answer[0];
    }
}
