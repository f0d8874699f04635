/*
 * Persists, for each SKU, a small JSON object holding the payload and the current user id in the
 * user defaults. putPayload writes that object, and the two getters read one field back through
 * read. read turns a null SKU, a missing entry, a missing field or unparsable JSON into an empty
 * Optional.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.utils.optional.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The developer payload of a product's purchase and the user who started it, kept by SKU in the
 * user defaults, so that a purchase that ends after a restart still gets them.
 */
public final class PayloadStorage {
    private static final String KEY_PREFIX = "mrgs.billing.payload.";
    private static final String J_PAYLOAD = "payload";
    private static final String J_USER = "userId";

    /**
     * Replaces what was kept for the SKU; the current user is kept with it.
     */
    public void putPayload(String sku, String payload) {
        try {
            // putOpt skips null values, so a null payload or user id is simply absent from the
            // stored object and later reads back as empty.
            JSONObject json = new JSONObject()
                    .putOpt(J_PAYLOAD, payload)
                    .putOpt(J_USER, MRGSUsers.getInstance().getCurrentUserId());
            MRGS.setUserDefaults(KEY_PREFIX + sku, json.toString());
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so callers of putPayload see it as an
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public Optional<String> getPayload(String sku) {
        return read(sku, J_PAYLOAD);
    }

    public Optional<String> retrieveUserFromPayload(String sku) {
        return read(sku, J_USER);
    }

    private Optional<String> read(String sku, String key) {
        if (sku == null) {
            return Optional.empty();
        }
        try {
            // A SKU with nothing stored reads the default "{}", so the field lookup below gives
            // empty instead of throwing.
            JSONObject json = new JSONObject(MRGS.getUserDefaults(KEY_PREFIX + sku, "{}"));
            // With a null fallback, optString returns null for an absent field, and ofNullable
            // turns that null into an empty Optional.
            return Optional.ofNullable(json.optString(key, null));
        } catch (JSONException e) {
            return Optional.empty();
        }
    }
}
