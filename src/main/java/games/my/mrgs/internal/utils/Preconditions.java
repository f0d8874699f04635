/*
 * Argument checks that return the value they were given, so a check can wrap an assignment. Null
 * throws NullPointerException, and a string that MRGSStringUtils.isEmpty accepts throws
 * IllegalArgumentException, each with the caller's message.
 */
package games.my.mrgs.internal.utils;

import games.my.mrgs.utils.MRGSStringUtils;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static String checkStringNotEmpty(String value, String message) {
        if (MRGSStringUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
