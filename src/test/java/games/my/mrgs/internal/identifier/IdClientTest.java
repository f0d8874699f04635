/*
 * Asks each of the four id clients, Google and Huawei advertising and vendor, for its info under
 * Robolectric. Each must then report an id equal to the one in its info, with limit ad tracking
 * off. The four ids must all differ.
 */
package games.my.mrgs.internal.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;

@RunWith(RobolectricTestRunner.class)
public class IdClientTest {

    @Test
    public void givesEachDeviceId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> ids = new HashSet<>();
        for (IdClient client : new IdClient[]{GoogleAdvertisingIdClient.getClient(),
                HuaweiAdvertisingIdClient.getClient(), GoogleVendorIdClient.getClient(),
                HuaweiVendorIdClient.getClient()}) {
            // getInfo is called first because hasId and getId are read only after it, and must
            // match what it returned.
            IdClient.Info info = client.getInfo(context);
            assertTrue(client.hasId());
            assertEquals(info.getId(), client.getId());
            assertFalse(info.isLimitAdTrackingEnabled());
            ids.add(info.getId());
        }
        // Four entries in the set mean no two clients gave the same id.
        assertEquals(4, ids.size());
    }
}
