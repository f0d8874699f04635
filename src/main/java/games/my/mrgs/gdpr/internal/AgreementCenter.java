/*
 * Reads two ints from a private shared-preferences file reached through MRGService's app context.
 * Missing keys count as 0, so both answers stay false until the keys are written.
 */
package games.my.mrgs.gdpr.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGService;

/**
 * The user's agreement as it is kept on the device: the version of the agreement in force and the
 * last version that the user accepted (0 while none was). The agreement screen that writes them is
 * not part of this build, so until an app writes them no agreement counts as accepted.
 */
public final class AgreementCenter {

    private static final String PREFS_NAME = "mrgs.gdpr.agreement";
    private static final String KEY_VERSION = "agreement_version";
    private static final String KEY_ACCEPTED_VERSION = "accepted_agreement_version";

    private static final AgreementCenter instance = new AgreementCenter();

    private AgreementCenter() {
    }

    public static AgreementCenter getInstance() {
        return instance;
    }

    /**
     * True when the agreement in force is newer than the one the user accepted last.
     */
    public boolean hasNewAgreementVersion() {
        final SharedPreferences prefs = getPrefs();
        // For example, version 3 in force with 2 accepted gives true; with neither key written
        // both sides are 0 and the answer is false.
        return prefs.getInt(KEY_VERSION, 0) > prefs.getInt(KEY_ACCEPTED_VERSION, 0);
    }

    public boolean isAgreementAcceptedAtLeastOnce() {
        // Any accepted version above 0 counts, even one older than the version in force.
        return getPrefs().getInt(KEY_ACCEPTED_VERSION, 0) > 0;
    }

    private SharedPreferences getPrefs() {
        // Uses MRGService.getAppContext() rather than a passed Context, so the service's app
        // context has to be set before these calls.
        return MRGService.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
