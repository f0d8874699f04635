/*
 * Holds a transaction id and user id pair that can be written to and read from a JSONObject under
 * the keys transaction and userId. Equality and hashing use both fields, so two records match only
 * when both strings match. Subclasses extend the JSON form through the protected JSONObject
 * constructor and super.toJson.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction informations
 */
public class Transaction {

    private static final String TAG = Transaction.class.getSimpleName();

    private static final String J_TRANSACTION_ID = "transaction";
    private static final String J_USER_ID = "userId";

    @NonNull
    private final String transactionId;
    @NonNull
    private final String userId;

    public Transaction(@NonNull String transactionId, @NonNull String userId) {
        this.transactionId = transactionId;
        this.userId = userId;
    }

    /**
     * Missing keys become empty strings rather than null, which keeps the NonNull fields and the
     * equals and hashCode calls from failing on sparse JSON.
     */
    protected Transaction(@NonNull JSONObject json) {
        this.transactionId = json.optString(J_TRANSACTION_ID, "");
        this.userId = json.optString(J_USER_ID, "");
    }

    /**
     * Creates Transaction from JSON.
     * @param json corresponding data
     * @return {@link Transaction}.
     */
    public static Transaction fromJson(@NonNull JSONObject json) {
        return new Transaction(json);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a Transaction never equals a subclass instance such
        // as GoogleTransaction, even with the same id and user.
        if (o == null || getClass() != o.getClass()) return false;

        Transaction transaction = (Transaction) o;

        if (!transactionId.equals(transaction.transactionId)) return false;
        return userId.equals(transaction.userId);
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // The result is 31 times the transaction id hash plus the user id hash, so swapping the
        // two strings usually changes the hash.
        int result = transactionId.hashCode();
        result = 31 * result + userId.hashCode();
        return result;
    }

    /**
     * @return {@link JSONObject} containing {@link Transaction}.
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(J_TRANSACTION_ID, transactionId);
            json.put(J_USER_ID, userId);
        } catch (JSONException exception) {
            // A put failure is only logged, and the partly filled object is still returned.
            MRGSLog.error(TAG + " " + exception);
        }
        return json;
    }
}
