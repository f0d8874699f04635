/*
 * Extends Transaction with a transaction time and adds it to the JSON form under transactionTime.
 * The public constructor stamps the current MRGS.timeUnix value, the package constructor takes an
 * explicit time, and fromJson restores a record saved by toJson.
 */
package games.my.mrgs.billing.internal.google;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction informations
 */
public class GoogleTransaction extends Transaction {

    private static final String J_TRANSACTION_TIME = "transactionTime";

    private static final String TAG = GoogleTransaction.class.getSimpleName();

    private long transactionTime;

    public GoogleTransaction(@NonNull String transactionId, @NonNull String userId) {
        super(transactionId, userId);
        // Stamped at creation; TransactionStorage measures the record's age from this value.
        this.transactionTime = MRGS.timeUnix();
    }

    GoogleTransaction(@NonNull String transactionId, @NonNull String userId, long transactionTime) {
        super(transactionId, userId);
        this.transactionTime = transactionTime;
    }

    private GoogleTransaction(@NonNull JSONObject json) {
        super(json);
        // optLong yields 0 when the key is missing, so such a record's computed age in
        // TransactionStorage equals the whole current MRGS.timeUnix value.
        this.transactionTime = json.optLong(J_TRANSACTION_TIME);
    }

    /**
     * Creates GoogleTransaction from JSON.
     * @param json corresponding data
     * @return {@link GoogleTransaction}.
     */
    public static GoogleTransaction fromJson(@NonNull JSONObject json) {
        return new GoogleTransaction(json);
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    /**
     * @return {@link JSONObject} containing {@link GoogleTransaction}.
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Adds the time to the base object, so the stored JSON carries all three keys.
            json.put(J_TRANSACTION_TIME, transactionTime);
        } catch (JSONException exception) {
            MRGSLog.error(TAG + " " + exception);
        }
        return json;
    }
}
