/*
 * Checks that HuaweiVendorIdClient waits on the id task. A task that fails surfaces as an
 * ExecutionException whose cause carries the service's message, and it leaves no id stored. A
 * later call succeeds once the service is back.
 */
package games.my.mrgs.internal.identifier.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.huawei.hms.opendevice.OpenDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutionException;

import games.my.mrgs.internal.identifier.IdClient;

@RunWith(RobolectricTestRunner.class)
public class HuaweiVendorIdClientTest {

    /**
     * Resets the static switch so later tests see the service present even when this one fails
     * part-way.
     */
    @After
    public void bringServiceBack() {
        OpenDevice.serviceMissing = false;
    }

    @Test
    public void waitsForTheTaskAndTriesAgainAfterItFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HuaweiVendorIdClient client = new HuaweiVendorIdClient();
        OpenDevice.serviceMissing = true;
        try {
            client.getInfo(context);
            fail();
        } catch (ExecutionException expected) {
            // The service's own failure message arrives as the cause, showing the task's exception
            // is passed through rather than replaced.
            assertEquals("HMS Core is missing", expected.getCause().getMessage());
            assertFalse(client.hasId());
            assertNull(client.getId());
        }

        OpenDevice.serviceMissing = false;
        IdClient.Info info = client.getInfo(context);
        assertTrue(client.hasId());
        // After a success the stored id matches the id in the returned info.
        assertEquals(info.getId(), client.getId());
    }
}
