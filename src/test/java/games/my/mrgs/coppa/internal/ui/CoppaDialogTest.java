/*
 * Drives the COPPA dialog through its web pages by calling the page's JavaScript interface
 * directly, as the page's own script would. setUp registers a listener that collects each finish
 * reason, and the tests wait on that list or on the current page name with CoppaFlow.await,
 * because each page step completes asynchronously. A birthday exactly thirteen years back ends the
 * flow as overaged. One day later, the child goes through the email and restrict pages until the
 * test server confirms the parent's address.
 */
package games.my.mrgs.coppa.internal.ui;

import static games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED;
import static games.my.mrgs.coppa.MRGSCOPPAShowResult.Reason.USER_OVERAGED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import backend.SdkServer;

import games.my.mrgs.MRGSError;
import games.my.mrgs.TestService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.CoppaFlow;
import games.my.mrgs.coppa.internal.CoppaIml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoppaDialogTest {
    /**
     * Filled by the listener and read by the await conditions.
     */
    private final List<MRGSCOPPAShowResult.Reason> results = new ArrayList<>();
    private Activity activity;
    private CoppaIml coppa;

    @Before
    public void setUp() throws Exception {
        activity = CoppaFlow.start();
        coppa = (CoppaIml) MRGSCOPPA.getInstance();
        coppa.setUp("coppa-app", "coppa-secret");
        coppa.setOnShowResultListener(new MRGSCOPPA.OnShowResultListener() {
            // Failures are ignored, so a failed show only shows up as an await that times out.
            @Override
            public void onShowFailed(MRGSError error) {
            }

            @Override
            public void onShowFinished(MRGSCOPPAShowResult result) {
                results.add(result.getReason());
            }
        });
    }

    @Test
    public void thirteenYearsOldIsAnAdult() {
        assertEquals("birthday.html", CoppaFlow.show(activity));
        // birthday(0) is today's date minus thirteen years, so the user turns thirteen today and
        // already counts as an adult.
        page().birthday(birthday(0));
        assertTrue(CoppaFlow.await(() -> results.contains(USER_OVERAGED)));
        // The web view is gone once the flow finishes, and the next show returns the stored
        // USER_OVERAGED without opening a page.
        assertNull(CoppaFlow.webView());
        assertEquals(USER_OVERAGED, CoppaFlow.show(activity));
    }

    @Test
    public void childWaitsOnRestrictPageUntilParentConfirms() throws Exception {
        SdkServer server = TestService.server();
        // With restrict enabled, the page after the email entry is restrict.html.
        coppa.getParameters().setRestrictEnabled(true);
        assertEquals("birthday.html", CoppaFlow.show(activity));
        // birthday(1) falls one day short of thirteen years, so the child path is taken.
        page().birthday(birthday(1));
        assertTrue(CoppaFlow.await(() -> "email.html".equals(CoppaFlow.page())));

        page().email("parent@example.com");
        assertTrue(CoppaFlow.await(() -> "restrict.html".equals(CoppaFlow.page())));
        // The email is saved as pending as soon as it is entered, before any confirmation.
        assertTrue(coppa.getEmailStorage().hasSavedPendingEmails());
        page().check();
        // Checking before the server confirms makes the page evaluate notConfirmed() and stay
        // open.
        assertTrue(CoppaFlow.await(() -> "notConfirmed()".equals(shadowOf(CoppaFlow.webView()).getLastEvaluatedJavascript())));

        server.confirmEmail("parent@example.com");
        // After confirmation the same check finishes the flow and moves the email from pending to
        // accepted.
        page().check();
        assertTrue(CoppaFlow.await(() -> results.contains(AGREEMENT_ACCEPTED)));
        assertNull(CoppaFlow.webView());
        assertTrue(coppa.getEmailStorage().hasAtLeastOneAcceptedEmail());
        assertFalse(coppa.getEmailStorage().hasSavedPendingEmails());
    }

    private static CoppaDialog.Page page() {
        // The page object is the JavaScript interface the dialog registered under the name
        // "coppa".
        return (CoppaDialog.Page) shadowOf(CoppaFlow.webView()).getJavascriptInterface("coppa");
    }

    /**
     * The date that was 13 years before today, plus the days.
     */
    private static String birthday(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -13);
        // Adding days to the day of the year rolls over month and year ends, so the result stays a
        // valid date.
        date.add(Calendar.DAY_OF_YEAR, days);
        // Locale.US keeps the digits and the pattern the same whatever the device's default locale
        // is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }
}
