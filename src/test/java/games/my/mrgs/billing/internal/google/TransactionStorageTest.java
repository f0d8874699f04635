/*
 * Checks that Google transaction records written to a file are read back by a new storage, and
 * that isExist must match both the order id and the user. A record exactly ten days old no longer
 * counts, while one a minute newer still does. Both records stay in read, in write order, and a
 * file that is not JSON reads back as empty.
 */
package games.my.mrgs.billing.internal.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGS;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSFileManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionStorageTest {

    @Test
    public void recordsLastUnderTenDaysAndComeBackFromTheFile() {
        // The app context is set before any storage is created.
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
        long tenDaysAgo = MRGS.timeUnix() - 10 * 24 * 3600;
        TransactionStorage storage = new TransactionStorage();
        storage.write(new GoogleTransaction("fresh", "u", tenDaysAgo + 60));
        storage.write(new GoogleTransaction("old", "u", tenDaysAgo));

        TransactionStorage reread = new TransactionStorage();
        assertTrue(reread.isExist("fresh", "u"));
        // The same order id under another user does not match.
        assertFalse(reread.isExist("fresh", "other"));
        // The record exactly ten days old is not found, but it is still returned by read below.
        assertFalse(reread.isExist("old", "u"));
        List<GoogleTransaction> stored = reread.read();
        assertEquals(2, stored.size());
        // read keeps write order, so the fresh record, written first, comes first.
        assertEquals(tenDaysAgo + 60, stored.get(0).getTransactionTime());

        // Overwrites the transactions file with non-JSON bytes; reading must then give an empty
        // list rather than throw.
        MRGSFileManager.writeFile("not json".getBytes(StandardCharsets.UTF_8), MRGSFileManager.getPastboardPath() + "transactions.dat");
        assertTrue(new TransactionStorage().read().isEmpty());
    }
}
