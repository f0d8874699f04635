/*
 * Caches the user's two-letter country in private shared preferences and otherwise asks the server
 * for it through MRGSTransferManager. Callers that come while a request is open wait in one list,
 * and only the first of them sends. The listener registered when the class loads stores the answer
 * and hands it to every waiter through deliver. A server answer without a country, or a failed
 * send, is not kept, so the next call asks again.
 */
package games.my.mrgs.gdpr.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's country. The server is asked until it has answered once; its answer is kept on the
 * device and given from there afterwards.
 */
public final class CountryFetcher {

    private static final String ACTION = "country";
    private static final String PREFS_NAME = "mrgs.gdpr.country";
    private static final String KEY_COUNTRY = "country";

    /**
     * Guarded by its own lock; a non-empty list means a request was sent and no answer has come
     * yet.
     */
    private static final List<Consumer<Country>> waiting = new ArrayList<>();

    static {
        // Registered in the static initializer, so the listener exists before fetchCountry can
        // send its first request.
        MRGSTransferManager.setListener(ACTION, new MRGSTransferManager.OnTransferListener() {
            @Override
            public void onTransferResult(final MRGSMap request, final MRGSMap answer) {
                final Object code = answer.get(KEY_COUNTRY);
                if (code == null) {
                    deliver(null);
                    return;
                }
                // The code is stored before deliver runs, so a consumer that calls fetchCountry
                // again gets it from the prefs.
                getPrefs().edit().putString(KEY_COUNTRY, String.valueOf(code)).apply();
                deliver(new Country(String.valueOf(code)));
            }

            @Override
            public void onTransferFail(final MRGSMap request, final String cause) {
                MRGSLog.d("CountryFetcher: country request failed, cause: " + cause);
                deliver(null);
            }
        });
    }

    private CountryFetcher() {
    }

    /**
     * Gives the kept country at once, or asks the server and gives its answer (null when it
     * fails) on the sending thread. Calls made while a request is on its way share its answer.
     */
    public static void fetchCountry(final Consumer<Country> consumer) {
        final String code = getPrefs().getString(KEY_COUNTRY, null);
        if (code != null) {
            consumer.accept(new Country(code));
            return;
        }
        synchronized (waiting) {
            waiting.add(consumer);
            // Only the first waiter sends; the later ones get the answer to that same request.
            if (waiting.size() > 1) {
                return;
            }
        }
        // With DONT_RESEND a failed send reaches onTransferFail instead of waiting for a resend,
        // so the waiters hear back after one attempt.
        MRGSTransferManager.addToSendingBuffer(new MRGSMap()
                .setObject(MRGSRequest.GET, new MRGSMap("action", ACTION))
                .setObject(MRGSRequest.SENDING_PARAMS, new MRGSMap()
                        .setObject("SEND_NOW", true)
                        .setObject("DONT_RESEND", true)));
    }

    private static void deliver(final Country country) {
        final List<Consumer<Country>> consumers;
        synchronized (waiting) {
            // Copies and clears the list under the lock, then calls the consumers outside it, so a
            // consumer may call fetchCountry again and start a fresh request.
            consumers = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Consumer<Country> consumer : consumers) {
            consumer.accept(country);
        }
    }

    private static SharedPreferences getPrefs() {
        return MRGService.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
