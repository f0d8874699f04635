/*
 * Built only through from, which copies the email and the token out of the reply object.
 */
package games.my.mrgs.coppa.internal.data;

import org.json.JSONObject;

/**
 * The server's answer to a parent's email: the email and the token that checks it later.
 */
public final class MRGSSendEmailResult {

    private final String email;
    private final String token;

    private MRGSSendEmailResult(final String email, final String token) {
        this.email = email;
        this.token = token;
    }

    public static MRGSSendEmailResult from(final JSONObject object) {
        // optString gives an empty string for an absent field, so a reply without a token yields
        // an empty token rather than null.
        return new MRGSSendEmailResult(object.optString("email"), object.optString("token"));
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
