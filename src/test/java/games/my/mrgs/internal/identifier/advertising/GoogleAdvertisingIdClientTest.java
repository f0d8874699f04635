/*
 * Checks that GoogleAdvertisingIdClient does not keep a failure. getInfo throws IOException while
 * the advertising service is marked missing and leaves no id behind. The next call succeeds once
 * the service is back, and from then on the same Info object comes back even if the service goes
 * missing again.
 */
package games.my.mrgs.internal.identifier.advertising;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import games.my.mrgs.internal.identifier.IdClient;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdvertisingIdClientTest {

    /**
     * Resets the static switch after each test, so later tests in the sandbox see the service
     * present even when this one stops part-way.
     */
    @After
    public void bringServiceBack() {
        AdvertisingIdClient.serviceMissing = false;
    }

    @Test
    public void triesAgainAfterAFailureAndKeepsTheFirstId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GoogleAdvertisingIdClient client = new GoogleAdvertisingIdClient();
        AdvertisingIdClient.serviceMissing = true;
        try {
            client.getInfo(context);
            // Reaching fail means getInfo returned while the service was missing.
            fail();
        } catch (IOException expected) {
            assertFalse(client.hasId());
            assertNull(client.getId());
        }

        AdvertisingIdClient.serviceMissing = false;
        IdClient.Info info = client.getInfo(context);
        assertTrue(client.hasId());
        AdvertisingIdClient.serviceMissing = true;
        // The same object, not an equal one, shows the stored info is returned without asking the
        // service again.
        assertSame(info, client.getInfo(context));
    }
}
