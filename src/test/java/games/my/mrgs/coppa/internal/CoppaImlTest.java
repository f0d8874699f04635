/*
 * Checks the order in which a COPPA show call picks its outcome: first the missing activity and
 * app id errors, then the stored agreement, email and adult state, then the country the test
 * server reports. Each test starts a fresh activity through CoppaFlow and takes the shared COPPA
 * singleton, so state written in one step (agreement preferences, the email storage) carries into
 * the next show call. CoppaFlow.show gives back either an error code, a finish reason or the name
 * of the page that opened, and each assertion compares against one of these.
 */
package games.my.mrgs.coppa.internal;

import static games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED;
import static games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES;
import static games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA;
import static games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason.USER_OVERAGED;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;

import games.my.mrgs.TestService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAException;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoppaImlTest {
    private Activity activity;
    private CoppaIml coppa;

    @Before
    public void setUp() throws Exception {
        activity = CoppaFlow.start();
        coppa = (CoppaIml) MRGSCOPPA.getInstance();
    }

    @Test
    public void needsActivityThenAppId() {
        // With no activity the error is the missing activity even though setUp has not run, so the
        // activity check comes before the app id check.
        assertEquals(MRGSCOPPAException.ACTIVITY_NOT_FOUND, CoppaFlow.show(null));
        assertEquals(MRGSCOPPAException.APP_ID_NOT_SET, CoppaFlow.show(activity));
    }

    @Test
    public void rulesInTheirOrder() {
        coppa.setUp("coppa-app", "coppa-secret");
        SharedPreferences agreement = activity.getSharedPreferences("mrgs.gdpr.agreement", 0);
        // Equal agreement and accepted versions mean the current agreement was accepted, which
        // alone gives AGREEMENT_ACCEPTED while no email state exists.
        agreement.edit().putInt("agreement_version", 1).putInt("accepted_agreement_version", 1).commit();
        assertEquals(AGREEMENT_ACCEPTED, CoppaFlow.show(activity));

        CoppaStorage storage = coppa.getEmailStorage();
        storage.trackAcceptedEmail();
        assertEquals(NO_AGREEMENT_UPDATES, CoppaFlow.show(activity));
        // Raising the agreement version past the accepted one opens the birthday page again, even
        // though an accepted email is tracked.
        agreement.edit().putInt("agreement_version", 2).commit();
        assertEquals("birthday.html", CoppaFlow.show(activity));

        agreement.edit().putInt("agreement_version", 1).commit();
        // With the versions back in step, a saved pending email opens the check page instead of a
        // finish reason.
        storage.writeEmails(Collections.singletonList(Email.create("parent@example.org", "token")));
        assertEquals("check.html", CoppaFlow.show(activity));

        // A tracked adult user outranks the pending email.
        storage.trackAcceptedAdultUser();
        assertEquals(USER_OVERAGED, CoppaFlow.show(activity));
        // The one-element array lets the lambda hand its value out; the callback has run by the
        // time the assertion reads it.
        Boolean[] show = new Boolean[1];
        coppa.shouldShowCoppa(activity, value -> show[0] = value);
        assertEquals(false, show[0]);

        // After reset only the agreement preferences written above decide the outcome, so it falls
        // back to the first rule.
        coppa.reset();
        assertEquals(AGREEMENT_ACCEPTED, CoppaFlow.show(activity));
    }

    @Test
    public void countryInScopeShowsTheFlow() throws Exception {
        assertEquals("birthday.html", showIn("GB"));
    }

    @Test
    public void countryOutOfScopeDoesNot() throws Exception {
        assertEquals(OUTSIDE_SCOPE_COPPA, showIn("DE"));
    }

    /**
     * Sets the server country for one show and puts back "US" in finally, so later tests see the
     * default country even when show throws; "GB" opens the birthday page and "DE" finishes as
     * OUTSIDE_SCOPE_COPPA.
     */
    private Object showIn(String country) throws Exception {
        coppa.setUp("coppa-app", "coppa-secret");
        TestService.server().setCountry(country);
        try {
            return CoppaFlow.show(activity);
        } finally {
            TestService.server().setCountry("US");
        }
    }
}
