/*
 * Holds two int buffers and turns a buffer into text, one char for each int.
 */
package games.my.mrgs.internal;

public final class MRGSDefine {
    // Placeholder key material for the encoding of the stored notification state
    public static final int[] ENCRIPT_BUFFER = new int[] { /* encryption key placeholder */ };
    // Placeholder key material for the encoding of the stored push token
    public static final int[] PASTEBOARD_ENCRYPT_USERS = new int[] { /* encryption key placeholder */ };

    private MRGSDefine() {
    }

    /**
     * The key text of a buffer: each value taken as one character.
     */
    public static String show_encript_string(int[] buffer) {
        // Each int is cast to char, so only its low 16 bits count; for example the buffer {72,
        // 105} gives the two-character text "Hi".
        StringBuilder key = new StringBuilder();
        for (int value : buffer) {
            key.append((char) value);
        }
        return key.toString();
    }
}
