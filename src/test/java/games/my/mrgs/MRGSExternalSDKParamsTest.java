package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSExternalSDKParamsTest {

    @Test
    public void copiesAreSeparateFromTheOriginal() {
        MRGSExternalSDKParams.MyGamesAuthParams params = MRGSExternalSDKParams.MyGamesAuthParams.init("client");
        MRGSExternalSDKParams.MyGamesAuthParams copy = params.copy();
        copy.setHost("host");
        copy.setDevEnvironment(true);

        assertEquals("client", copy.getClientId());
        assertNull(params.getHost());
        assertFalse(params.isDevEnvironment());

        MRGSExternalSDKParams.AppsFlyerParams appsFlyer = MRGSExternalSDKParams.AppsFlyerParams.init("key");
        appsFlyer.setAppInviteOneLink("link");
        appsFlyer.setForwardPaymentsEnabled(false);
        MRGSExternalSDKParams.AppsFlyerParams appsFlyerCopy = appsFlyer.copy();
        assertEquals("link", appsFlyerCopy.getAppInviteOneLink());
        assertFalse(appsFlyerCopy.isForwardPaymentsEnabled());
    }

    @Test
    public void initRejectsAnEmptyKeyOrANullMode() {
        try {
            MRGSExternalSDKParams.FacebookParams.init("");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Facebook appId"));
        }
        try {
            MRGSExternalSDKParams.GooglePlayGamesParams.init("client").setLoginType(null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("LoginType cannot be null", expected.getMessage());
        }
        try {
            MRGSExternalSDKParams.SamsungBillingParams.init(null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("Samsung operationMode cannot be null", expected.getMessage());
        }
    }
}
