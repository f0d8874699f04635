/*
 * Holds an email address with its token and creation time, and converts to and from a JSON object
 * with the keys "email", "token" and "timestamp" so CoppaStorage can persist lists of them.
 */
package games.my.mrgs.coppa.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class Email {

    private static final String J_EMAIL = "email";
    private static final String J_TOKEN = "token";
    private static final String J_TIMESTAMP = "timestamp";

    private final String email;
    private final String token;
    private final long timestamp;

    /**
     * The timestamp is the current wall-clock time in milliseconds at creation.
     */
    public Email(final String email, final String token) {
        this.email = email;
        this.token = token;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * All three keys are required; a missing key or wrong type throws JSONException, and the
     * stored timestamp is kept rather than reset to now.
     */
    public Email(final JSONObject object) throws JSONException {
        this.email = object.getString(J_EMAIL);
        this.token = object.getString(J_TOKEN);
        this.timestamp = object.getLong(J_TIMESTAMP);
    }

    public static Email create(final String email, final String token) {
        return new Email(email, token);
    }

    public static Email from(final JSONObject json) throws JSONException {
        return new Email(json);
    }

    public String getEmail() {
        return email;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    /**
     * Inverse of the JSON constructor. A null email or token is omitted by put, so reading that
     * object back throws, and readEmails skips it.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put(J_EMAIL, email);
        object.put(J_TOKEN, token);
        object.put(J_TIMESTAMP, timestamp);
        return object;
    }
}
