/*
 * Checks the null helpers: equals treats two nulls as equal, complement returns the second value
 * when the first is null, and validate returns a non-null value or throws IllegalArgumentException
 * naming the argument.
 */
package games.my.mrgs.utils.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NullsTest {

    @Test
    public void handlesNulls() {
        assertTrue(Nulls.equals(null, null));
        assertFalse(Nulls.equals("a", null));
        assertEquals("b", Nulls.complement(null, "b"));
        assertNull(Nulls.complement(null, null));
        assertEquals("a", Nulls.validate("a", "name"));
        try {
            Nulls.validate(null, "config");
            fail();
        } catch (IllegalArgumentException expected) {
            // The message quotes the name passed to validate, here config.
            assertEquals("'config' is null", expected.getMessage());
        }
    }
}
