/*
 * Persists COPPA state in a private SharedPreferences file: an adult-accepted flag, an
 * accepted-email flag and a list of pending emails. The emails are stored as a JSON array, passed
 * through MRGS.encode with a key derived from a fixed int table, then Base64-encoded. readEmails
 * reverses writeEmails step by step, so both must keep the same key derivation and charset. Writes
 * use apply, so later reads in the same process already see them.
 */
package games.my.mrgs.coppa.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CoppaStorage {

    private static final String TAG = "MRGSCOPPA.Storage";
    private static final String PREFS_NAME = "mrgs.coppa";
    private static final String KEY_ACCEPTED_ADULT_USER = "was_accepted_adult_user";
    private static final String KEY_PROCEED_EMAIL_BEFORE = "has_proceed_email";
    private static final String KEY_EMAILS = "emails";

    // Placeholder key material for the stored e-mails encoding
    private static final int[] ENCRYPT_BUFFER = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private final Context context;

    public CoppaStorage(final Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call rather than cached; each method works on the same named file.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Package-private and removes every key, unlike clearEmails, which removes only the email
     * list.
     */
    void clear() {
        getPrefs().edit().clear().apply();
    }

    public void clearEmails() {
        getPrefs().edit()
                .remove(KEY_EMAILS)
                .apply();
    }

    /**
     * Each output char is its index plus 39, XORed with the buffer entry at that index, so the
     * output is as long as the buffer.
     */
    public String encryptString(final int[] buffer) {
        String result = "";
        for (int i = 0; i < buffer.length; i++) {
            result += (char) ((i + 39) ^ buffer[i]);
        }
        return result;
    }

    public boolean hasAtLeastOneAcceptedEmail() {
        return getPrefs().getBoolean(KEY_PROCEED_EMAIL_BEFORE, false);
    }

    /**
     * True whenever the key exists, even if its content later fails to decode.
     */
    public boolean hasSavedPendingEmails() {
        return getPrefs().getString(KEY_EMAILS, null) != null;
    }

    /**
     * Returns an empty list for a missing or empty value or for unparseable JSON. Entries that
     * fail to parse are skipped one by one, so the result can be shorter than the stored array.
     */
    public List<Email> readEmails() {
        final List<Email> emails = new ArrayList<>();
        final String encoded = getPrefs().getString(KEY_EMAILS, null);

        if (MRGSStringUtils.isEmpty(encoded)) {
            return emails;
        }

        JSONArray array = null;
        try {
            final byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // Must match the derivation in writeEmails; both convert with getBytes in the platform
            // default charset.
            final byte[] key = encryptString(ENCRYPT_BUFFER).getBytes();
            final byte[] decoded = MRGS.decode(bytes, key);
            final String json = new String(decoded, Charset.forName("utf-8"));
            array = new JSONArray(json);
        } catch (final JSONException e) {
            Log.d(TAG, "parse a json of email failed", e);
        }

        if (array == null) {
            return emails;
        }

        // optJSONObject yields null for a non-object entry; Email.from then throws, and the
        // Throwable catch skips that entry.
        for (int i = 0; i < array.length(); i++) {
            try {
                emails.add(Email.from(array.optJSONObject(i)));
            } catch (final Throwable t) {
                Log.d(TAG, "parse a token failed", t);
            }
        }

        return emails;
    }

    public void trackAcceptedAdultUser() {
        getPrefs().edit().putBoolean(KEY_ACCEPTED_ADULT_USER, true).apply();
    }

    public void trackAcceptedEmail() {
        getPrefs().edit().putBoolean(KEY_PROCEED_EMAIL_BEFORE, true).apply();
    }

    public boolean wasAcceptedAdultUser() {
        return getPrefs().getBoolean(KEY_ACCEPTED_ADULT_USER, false);
    }

    /**
     * Replaces the whole stored list. Entries that fail to serialise are dropped. If nothing
     * remains, null is written, which SharedPreferences treats as removing the key, so writing an
     * empty list makes hasSavedPendingEmails false.
     */
    public void writeEmails(final List<Email> emails) {
        String encoded = null;

        final JSONArray array = new JSONArray();
        for (Email email : emails) {
            try {
                array.put(email.toJson());
            } catch (final JSONException e) {
                Log.d(TAG, "write a email to storage failed", e);
            }
        }
        if (array.length() > 0) {
            final String json = array.toString();
            final byte[] bytes = json.getBytes(Charset.forName("utf-8"));
            final byte[] key = encryptString(ENCRYPT_BUFFER).getBytes();
            final byte[] encodedBytes = MRGS.encode(bytes, key);
            encoded = Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        }

        getPrefs().edit().putString(KEY_EMAILS, encoded).apply();
    }
}
