/*
 * Checks that the CCPA button depends on the country the test server reports. The country is asked
 * for once and then reused across calls. The user's CCPA preference starts at 1 and is replaced by
 * the value the user sets.
 */
package games.my.mrgs.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.SdkServer;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.TestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSGDPRTest {

    @Test
    public void ccpaButtonFromTheCountryAskedOnceAndPreferenceKept() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        SdkServer server = TestService.server();
        // Takes every country request made during start, waiting zero each time, so the counts
        // below cover only requests caused by shouldShowCCPAButton.
        while (server.awaitCall("country", 0) != null) {
        }
        MRGSGDPR gdpr = MRGSGDPR.getInstance();
        assertTrue(gdpr.shouldShowCCPAButton(activity));
        assertTrue(gdpr.shouldShowCCPAButton(activity));
        // Two button checks produced exactly one country request: one is found and no second
        // follows.
        assertNotNull(server.awaitCall("country", 0));
        assertNull(server.awaitCall("country", 0));

        assertEquals(1, gdpr.getCurrentCCPAUserPreference(activity));
        gdpr.setUserChangedCCPAPreferences(activity, 0);
        assertEquals(0, gdpr.getCurrentCCPAUserPreference(activity));
    }

    @Test
    public void noCcpaButtonOutsideTheUs() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        // A Canadian country hides the button; finally puts back "US" for the later tests.
        TestService.server().setCountry("CA");
        try {
            assertFalse(MRGSGDPR.getInstance().shouldShowCCPAButton(activity));
        } finally {
            TestService.server().setCountry("US");
        }
    }
}
