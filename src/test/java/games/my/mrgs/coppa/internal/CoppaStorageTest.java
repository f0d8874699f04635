/*
 * Checks that CoppaStorage keeps its email list in the "mrgs.coppa" preferences in a form that
 * does not hold the plain address, reads it back in order with timestamp and token, and treats an
 * empty list as removing every pending email.
 */
package games.my.mrgs.coppa.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoppaStorageTest {

    @Test
    public void emailsAreKeptEncodedAndAnEmptyListRemovesThem() {
        Context context = RuntimeEnvironment.getApplication();
        CoppaStorage storage = new CoppaStorage(context);
        assertTrue(storage.readEmails().isEmpty());
        Email first = Email.create("first@example.org", "token-1");
        storage.writeEmails(Arrays.asList(first, Email.create("second@example.org", "token-2")));

        assertTrue(storage.hasSavedPendingEmails());
        // The stored "emails" value must not contain a word from the addresses, so the list is
        // encoded before it is written.
        assertFalse(context.getSharedPreferences("mrgs.coppa", 0).getString("emails", "").contains("example"));
        // A new instance over the same context has to read the preferences, so this proves the
        // data did not come from the first instance's memory.
        List<Email> emails = new CoppaStorage(context).readEmails();
        assertEquals(2, emails.size());
        assertEquals("first@example.org", emails.get(0).getEmail());
        assertEquals(first.getTimestamp(), emails.get(0).getTimestamp());
        assertEquals("token-2", emails.get(1).getToken());

        // Writing an empty list is how pending emails are removed; afterwards none count as saved.
        storage.writeEmails(Collections.<Email>emptyList());
        assertFalse(storage.hasSavedPendingEmails());
    }
}
