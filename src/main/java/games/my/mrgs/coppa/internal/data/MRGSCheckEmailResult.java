/*
 * Reduces the server's email list to one flag, which is true when at least one entry is an object
 * whose accepted field is true.
 */
package games.my.mrgs.coppa.internal.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer to an email check: whether a parent accepted any of the checked emails.
 */
public final class MRGSCheckEmailResult {

    private final boolean accepted;

    private MRGSCheckEmailResult(final boolean accepted) {
        this.accepted = accepted;
    }

    public static MRGSCheckEmailResult from(final JSONArray emails) {
        boolean accepted = false;
        for (int i = 0; i < emails.length(); i++) {
            final JSONObject email = emails.optJSONObject(i);
            // Entries that are not objects, or that lack the field, count as not accepted; an
            // empty array gives false.
            accepted |= email != null && email.optBoolean("accepted");
        }
        return new MRGSCheckEmailResult(accepted);
    }

    public boolean isAccepted() {
        return accepted;
    }
}
