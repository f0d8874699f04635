/*
 * Tests the integration check and the transfer buffer against the test server. The check sends its
 * data to the server and writes its report to the "MRGS" log tag asynchronously. Because of that,
 * tests poll the Robolectric log until the "problems:" line appears, bounded at five seconds.
 * Diagnostics live in a static map of MRGSIntegrationCheck that survives between tests in one
 * sandbox, which is why one test clears it by reflection. The last test shows that a request
 * failing against an unavailable server is sent again with the next request, unless it carries
 * DONT_RESEND.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.SdkServer;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.TestService;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {

    /**
     * Joins every message logged so far under the "MRGS" tag, one per line, so contains checks can
     * look across the whole report.
     */
    private static String log() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MRGS")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void integrationCheckReachesTheServerAndLogsTheReport() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        SdkServer server = TestService.server();
        assertSame(activity, MRGService.getInstance().getCurrentActivity());
        assertTrue(MRGService.getInstance().isAppActive());

        MRGSIntegrationCheck.getInstance().addProblems("Test", "a reported problem");
        MRGService.getInstance().checkIntegration();
        // Waits up to five seconds for the server to receive the checkIntegration action; its JSON
        // body must carry a modules object.
        SdkServer.Call call = server.awaitCall("checkIntegration", 5000);
        assertNotNull(call.json().getJSONObject("modules"));
        long end = System.currentTimeMillis() + 5000;
        // If the report never appears within the bound, the assertions below fail with the whole
        // log as their message.
        while (!log().contains("problems:") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(log(), log().contains("recommendations:"));
        assertTrue(log(), log().contains("Test: a reported problem"));
    }

    /**
     * Runs one integration check and gives its report.
     */
    private static String checkReport() throws Exception {
        // Clearing the log first makes the returned text hold only this check's report.
        ShadowLog.clear();
        MRGService.getInstance().checkIntegration();
        for (long end = System.currentTimeMillis() + 5000; !log().contains("problems:")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // The short extra wait lets report lines logged after the "problems:" line arrive before
        // the log is read.
        Thread.sleep(100);
        return log();
    }

    @Test
    public void billingIsReportedFromTheStartAndAnUnreachableServerOnlyInItsOwnReport() throws Exception {
        // The diagnostics that earlier tests made in this sandbox are forgotten.
        Field diagnostics = MRGSIntegrationCheck.class.getDeclaredField("diagnostics");
        diagnostics.setAccessible(true);
        ((Map<?, ?>) diagnostics.get(null)).clear();
        TestService.start(MRGSPlatform.GOOGLE);
        String first = checkReport();
        // The billing diagnostic appears in the very first report, both as its state block and as
        // the problem that no products were requested.
        assertTrue(first, first.contains("MRGSBilling{") && first.contains("MRGSBilling: products were not requested"));

        String unreachable = "MRGService: the server could not be reached (java.io.IOException: HTTP 503)";
        // The unreachable-server problem appears in the report made while the server answers 503,
        // and is gone from the next report once the server is back.
        TestService.server().setAvailable(false);
        assertTrue(checkReport().contains(unreachable));
        TestService.server().setAvailable(true);
        String next = checkReport();
        assertTrue(next, next.contains("problems:") && !next.contains(unreachable));
    }

    @Test
    public void aFailedRequestIsKeptUnlessItMayNotBeResent() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        SdkServer server = TestService.server();
        // With the server down, both requests are tried right away because of SEND_NOW, and both
        // fail.
        server.setAvailable(false);
        MRGSMap kept = new MRGSMap("GET", new MRGSMap("action", "kept"));
        kept.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", true));
        MRGSMap dropped = new MRGSMap("GET", new MRGSMap("action", "dropped"));
        dropped.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", true).addObject("DONT_RESEND", true));
        MRGSTransferManager.addToSendingBuffer(kept);
        MRGSTransferManager.addToSendingBuffer(dropped);
        assertNotNull(server.awaitCall("kept", 5000));
        assertNotNull(server.awaitCall("dropped", 5000));

        // Once the server is back, sending a new request also sends again the failed one that may
        // be resent, while the DONT_RESEND one never reaches the server within half a second.
        server.setAvailable(true);
        MRGSMap next = new MRGSMap("GET", new MRGSMap("action", "next"));
        next.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", true));
        MRGSTransferManager.addToSendingBuffer(next);
        assertNotNull(server.awaitCall("next", 5000));
        assertNotNull(server.awaitCall("kept", 5000));
        assertNull(server.awaitCall("dropped", 500));
    }
}
