/*
 * Checks that encode and decode undo each other with a key and with an empty key, and that user
 * defaults and the open UDID are kept once the service is started. Only the second test starts the
 * service, and it does so before any default is read or written.
 */
package games.my.mrgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSTest {

    @Test
    public void encodingRoundTripsWithAndWithoutAKey() {
        byte[] data = "{\"token\":\"abc\"}".getBytes(StandardCharsets.UTF_8);
        byte[] key = "key".getBytes(StandardCharsets.UTF_8);

        byte[] encoded = MRGS.encode(data, key);
        // Encoding with a non-empty key must change the bytes, so an encode that passed the data
        // through unchanged would fail here.
        assertFalse(Arrays.equals(data, encoded));
        assertArrayEquals(data, MRGS.decode(encoded, key));
        assertArrayEquals(data, MRGS.decode(MRGS.encode(data, new byte[0]), new byte[0]));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MRGS.md5(""));
    }

    @Test
    public void userDefaultsAndTheOpenUdidAreKept() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        // A key that was never set gives back the default passed in.
        assertEquals("none", MRGS.getUserDefaults("key", "none"));
        MRGS.setUserDefaults("key", "value");
        MRGS.setUserDefaults("flag", false);
        assertEquals("value", MRGS.getUserDefaults("key", null));
        assertFalse(MRGS.getUserDefaults("flag", true));

        final String[] ids = new String[2];
        // The ids are read right after both calls, so the callbacks must fire before getOpenUDID
        // returns, and the second lookup must give the same non-null id as the first.
        MRGSDevice.getInstance().getOpenUDID(id -> ids[0] = id);
        MRGSDevice.getInstance().getOpenUDID(id -> ids[1] = id);
        assertNotNull(ids[0]);
        assertEquals(ids[0], ids[1]);
    }
}
