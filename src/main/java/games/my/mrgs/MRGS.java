/*
 * Static helpers shared by the SDK: an MD5 hex digest, a repeating-key XOR that both encodes and
 * decodes, the clock in whole seconds, and typed get and set pairs over one private
 * SharedPreferences file. The preference helpers reach that file through MRGService.getAppContext
 * on every call, so the app context must be set before the first read or write.
 */
package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common helpers of the SDK: hashing, the keyed byte encoding of its stored files, time and the
 * user defaults kept in the app's SharedPreferences.
 */
public final class MRGS {
    /**
     * Name of the SharedPreferences file behind every user-defaults key; MRGSDevice keeps its
     * generated id here too.
     */
    private static final String USER_DEFAULTS = "mrgs.user.defaults";

    private MRGS() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, for example md5("") is
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5(String text) {
        try {
            // An MD5 digest is always 16 bytes, so the result is 32 hex characters; a null text
            // throws a NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("utf-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so the byte -1 prints as
                // "ff" and not as the sign-extended "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            MRGSLog.error("MRGS.md5", e);
            // On failure the caller gets an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Each byte is combined with the key's byte at the same position, the key repeating. An empty
     * key leaves the data as it is. Gives null for null data.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // XOR is its own inverse, which is why decode only calls encode: with key {0x0F}, 0x35
            // becomes 0x3A, and 0x3A goes back to 0x35. The index i % key.length repeats the key,
            // so a 2-byte key uses key[0] at even positions and key[1] at odd ones. A null key
            // throws here unless the data is null.
            result[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    /**
     * Reverses encode with the same key.
     */
    public static byte[] decode(byte[] data, byte[] key) {
        return encode(data, key);
    }

    /**
     * The current time in whole seconds since 1970.
     */
    public static long timeUnix() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static String getUserDefaults(String key, String defaultValue) {
        return userDefaults().getString(key, defaultValue);
    }

    public static boolean getUserDefaults(String key, boolean defaultValue) {
        return userDefaults().getBoolean(key, defaultValue);
    }

    public static void setUserDefaults(String key, String value) {
        // apply() writes to disk in the background, but a get that follows at once already sees
        // the new value.
        userDefaults().edit().putString(key, value).apply();
    }

    public static void setUserDefaults(String key, boolean value) {
        userDefaults().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences userDefaults() {
        // Looked up again on every call, so a null app context throws here at any time, not only
        // on the first call.
        return MRGService.getAppContext().getSharedPreferences(USER_DEFAULTS, Context.MODE_PRIVATE);
    }
}
