/*
 * Keeps a list of GoogleTransaction records in memory and persists it as an encoded JSON array in
 * one file under the MRGS pasteboard path. read decodes the file with a key rebuilt from
 * ENCRYPT_KEY, and save encodes the whole list the same way and writes it to that file. isExist
 * loads from disk only while the in-memory list is empty, then reports whether a matching record
 * exists that is younger than ten days. write appends one record and saves the full list; isExist
 * and write are synchronized on the instance.
 */
package games.my.mrgs.billing.internal.google;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.Storage;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dedicated for {@link GoogleTransaction} records storage.
 */
public class TransactionStorage implements Storage<List<GoogleTransaction>> {

    private static final String TAG = TransactionStorage.class.getSimpleName();
    /**
     * Ten days in seconds, 864000; records at least this old count as expired.
     */
    private static final long CACHE_TIME_MAX = TimeUnit.DAYS.toSeconds(10);

    /**
     * Replaced wholesale by loadData and grown by write.
     */
    private List<GoogleTransaction> transactions = new ArrayList<>();

    private String buildEncryptKey() {
        StringBuilder encryptKey = new StringBuilder();
        for (int i = 0; i < ENCRYPT_KEY.length; i++) {
            // Each int is XORed with its index plus 39 and cast to a char, so the first element
            // uses 39, the second 40, and so on.
            encryptKey.append((char) (ENCRYPT_KEY[i] ^ (i + 39)));
        }
        return encryptKey.toString();
    }

    private static final int[] ENCRYPT_KEY = new int[] { /* encryption key placeholder */ };

    private String getStorageFile() {
        return MRGSFileManager.getPastboardPath() + "transactions" + ".dat";
    }

    private boolean isNotExpired(GoogleTransaction transaction) {
        long currentTime = MRGS.timeUnix();
        // A record stamped 100 seconds ago gives diff 100, under the limit, so it counts; a diff
        // of exactly 864000 does not.
        long diff = currentTime - transaction.getTransactionTime();
        return diff < CACHE_TIME_MAX;
    }

    public synchronized boolean isExist(@NonNull String transactionId, @NonNull String userId) {
        // Empty ids never match, and returning early avoids reading the file.
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return false;
        }

        // Only a lookup made while the list is empty reads the file.
        if (transactions.isEmpty()) {
            loadData();
        }

        GoogleTransaction purchasedTransaction = null;
        for (GoogleTransaction transaction : transactions) {
            if (transaction.getTransactionId().equals(transactionId) && transaction.getUserId().equals(userId)) {
                purchasedTransaction = transaction;
                break;
            }
        }
        // Only the first record with both ids equal is checked, so a later duplicate does not
        // count even if it is newer.
        return purchasedTransaction != null && isNotExpired(purchasedTransaction);
    }

    public void loadData() {
        transactions = read();
    }

    public synchronized void write(@NonNull GoogleTransaction transaction) {
        MRGSLog.function();
        // A record with an empty transaction id is dropped and nothing is saved.
        if (MRGSStringUtils.isNotEmpty(transaction.getTransactionId())) {
            transactions.add(transaction);
            save(transactions);
        }
    }

    @NonNull
    @Override
    public List<GoogleTransaction> read() {
        MRGSLog.function();

        byte[] transactionsPayload = MRGSFileManager.readFile(getStorageFile());
        // A null payload from readFile yields an empty list.
        if (transactionsPayload == null) {
            return new ArrayList<>();
        }
        String encKey = buildEncryptKey();

        // Decode data
        transactionsPayload = MRGS.decode(transactionsPayload, encKey.getBytes());
        // A failed decode is logged and treated as no stored records.
        if (transactionsPayload == null) {
            MRGSLog.error(TAG + " cannot decode transactions");
            return new ArrayList<>();
        }

        List<GoogleTransaction> result = new ArrayList<>();
        String json = new String(transactionsPayload, Charset.forName("utf-8"));
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // A JSONException on any element discards the whole array, not only that element.
                result.add(GoogleTransaction.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            MRGSLog.error(TAG + " cannot create JSONArray, cause: " + e);
            return new ArrayList<>();
        }

        return result;
    }

    @Override
    public void save(@NonNull List<GoogleTransaction> value) {
        MRGSLog.function();

        // An empty list writes nothing, so any file already on disk stays unchanged.
        if (!value.isEmpty()) {
            JSONArray array = new JSONArray();
            for (GoogleTransaction transaction : value) {
                array.put(transaction.toJson());
            }
            String json = array.toString();
            String encKey = buildEncryptKey();
            byte[] encryptedData = MRGS.encode(json.getBytes(Charset.forName("utf-8")), encKey.getBytes());
            MRGSFileManager.writeFile(encryptedData, getStorageFile());
        }
    }
}
