/*
 * Represents one support ticket, built from a JSON object through the static from factory, which
 * wraps the private constructor. All four values are final and set once at parse time. The two
 * timestamps are turned from seconds in the JSON into milliseconds before they are stored.
 */
package games.my.mrgs.support;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support ticket entity.<br/>
 */
public final class MRGSMyGamesSupportTicket {

    private static final String J_ID = "id";
    private static final String J_MASK = "mask";
    private static final String J_DATELINE = "dateline";
    private static final String J_CANCEL = "cancel_to";

    private final long id;
    private final String mask;
    private final long createdAt;
    private final long cancelUntil;

    private MRGSMyGamesSupportTicket(JSONObject json) throws JSONException {
        this.id = json.getLong(J_ID);
        this.mask = json.getString(J_MASK);
        // Multiplying by 1000 turns seconds into milliseconds: a dateline of 1500 becomes 1500000.
        // A missing key or a value that cannot be converted makes the getter throw JSONException,
        // so no partly filled ticket is ever returned.
        this.createdAt = json.getLong(J_DATELINE) * 1000L;
        this.cancelUntil = json.getLong(J_CANCEL) * 1000L;
    }

    public static MRGSMyGamesSupportTicket from(JSONObject json) throws JSONException {
        return new MRGSMyGamesSupportTicket(json);
    }

    /** Deadline after which ticket can't be undone. */
    public long getCancelUntil() {
        return cancelUntil;
    }

    /** Ticket dateline (start creation time). */
    public long getCreatedAt() {
        return createdAt;
    }

    /** Ticket internal identifier. */
    public long getId() {
        return id;
    }

    /** Ticket internal mask (string) identifier. */
    public String getMask() {
        return mask;
    }

    @Override public String toString() {
        return "MRGSMyGamesSupportTicket{" +
            "id=" + id +
            ", mask='" + mask + '\'' +
            ", createdAt=" + createdAt +
            ", cancelUntil=" + cancelUntil +
            '}';
    }
}
