/*
 * Answers the CCPA questions of the GDPR module. The button check asks CountryFetcher for the
 * user's country and blocks until the country comes or a timeout passes. The preference is an int
 * kept in the app's private shared preferences. Both preference calls go through the application
 * context, so any Context of the app reaches the same file.
 */
package games.my.mrgs.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.gdpr.internal.CountryFetcher;
import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.utils.optional.Consumer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The GDPR module's CCPA calls: whether the user's country calls for the CCPA button, and the
 * user's CCPA preference kept on the device.
 */
public final class MRGSGDPR {

    private static final String CCPA_COUNTRY = "US";
    private static final long COUNTRY_WAIT_SECONDS = 5;
    private static final String PREFS_NAME = "mrgs.gdpr";
    private static final String KEY_CCPA_PREFERENCE = "ccpa_user_preference";
    /**
     * The preference until the user changes it: 1 lets the data be shared; 0 is the user's
     * opt-out.
     */
    private static final int DEFAULT_CCPA_PREFERENCE = 1;

    private static final MRGSGDPR instance = new MRGSGDPR();

    private MRGSGDPR() {
    }

    public static MRGSGDPR getInstance() {
        return instance;
    }

    /**
     * True when the user is in the CCPA's country. Waits for the country while it is not known
     * yet; without an answer the button is not shown.
     */
    public boolean shouldShowCCPAButton(final Context context) {
        // The latch and the one-slot array carry the country out of the callback. The callback may
        // run at once on this thread when the country is kept, or later on the transfer sender's
        // thread.
        final CountDownLatch fetched = new CountDownLatch(1);
        final Country[] result = new Country[1];
        CountryFetcher.fetchCountry(new Consumer<Country>() {
            @Override
            public void accept(final Country country) {
                result[0] = country;
                fetched.countDown();
            }
        });
        try {
            // Blocks the calling thread for at most COUNTRY_WAIT_SECONDS, for example five seconds
            // when the server is slow, and then reads the slot whether or not the country came.
            fetched.await(COUNTRY_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it; the method then
            // answers from the slot, which is null unless the country already came.
            Thread.currentThread().interrupt();
        }
        final Country country = result[0];
        // The match is case-sensitive, so only the code "US" counts, and a null country from a
        // failed request gives false.
        return country != null && CCPA_COUNTRY.equals(country.country);
    }

    public int getCurrentCCPAUserPreference(final Context context) {
        // Gives 1 until setUserChangedCCPAPreferences has stored a value; any int stored is given
        // back as it is.
        return getPrefs(context).getInt(KEY_CCPA_PREFERENCE, DEFAULT_CCPA_PREFERENCE);
    }

    public void setUserChangedCCPAPreferences(final Context context, final int preference) {
        // apply writes to disk in the background, but a following get already sees the new value
        // in memory.
        getPrefs(context).edit().putInt(KEY_CCPA_PREFERENCE, preference).apply();
    }

    private SharedPreferences getPrefs(final Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
