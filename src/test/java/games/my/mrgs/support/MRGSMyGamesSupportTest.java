/*
 * Covers the support module's server work: ticket checks, account deletion requests and their
 * cancelling, and refusals that happen before any request. Results come back through callbacks, so
 * each test stores them in an AtomicReference and polls with await while running the main looper.
 * supportCalls counts requests the test server recorded under /support/, which lets a test prove
 * that a call was or was not made. Several tests use a fresh user id built from System.nanoTime(),
 * so server state left by earlier tests does not carry over.
 */
package games.my.mrgs.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.TestService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MRGSMyGamesSupportTest {

    /**
     * Polls for up to 5000 ms, sleeping 20 ms and then advancing the main looper 20 ms so posted
     * callbacks and delayed tasks run; gives null if nothing arrived, and callers that index the
     * result then throw.
     */
    static Object[] await(AtomicReference<Object[]> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return result.get();
    }

    static Object[] checkTickets(Activity activity) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // Result is stored as [unread count, error].
        MRGSMyGamesSupport.checkTickets(activity, (unread, error) -> result.set(new Object[]{unread, error}));
        return await(result);
    }

    static int code(Object error) {
        return ((MRGSError) error).getErrorCode();
    }

    static long supportCalls(String call) throws Exception {
        // Counts over the server's whole call history, so tests take a count before acting and
        // compare the difference; an empty call name matches every support path.
        return TestService.server().calls().stream().filter(sent -> sent.path.startsWith("/support/" + call)).count();
    }

    @Test
    public void ticketsAndAccountDeletionGoThroughTheSupportServer() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        MRGSUsers.getInstance().setUserId("leaving-" + System.nanoTime());
        MRGSMyGamesSupport support = MRGSMyGamesSupport.getInstance();
        AtomicReference<Object[]> deleted = new AtomicReference<>();
        support.requestAccountDeletion((ticket, error) -> deleted.set(new Object[]{ticket, error}));
        // The callback delivers [ticket, error]; success means no error, a positive id and a
        // cancel deadline after creation.
        MRGSMyGamesSupportTicket ticket = (MRGSMyGamesSupportTicket) await(deleted)[0];
        assertNull(deleted.get()[1]);
        assertTrue(ticket.getId() > 0 && ticket.getCancelUntil() > ticket.getCreatedAt());

        AtomicReference<Object[]> heard = new AtomicReference<>();
        MRGSMyGamesSupport.setTicketListener(hasTickets -> heard.set(new Object[]{hasTickets}));
        // The check runs 100 ms later; await's advancing of the looper lets it fire, and the
        // listener hears true for this user.
        MRGSMyGamesSupport.checkTicketsWithDelay(activity, 100);
        assertEquals(true, await(heard)[0]);

        AtomicReference<Object[]> cancelled = new AtomicReference<>();
        support.cancelAccountDeletionRequest(ticket.getId(), error -> cancelled.set(new Object[]{error}));
        assertNull(await(cancelled)[0]);
        // Cleared so await waits for the second answer instead of returning the first.
        cancelled.set(null);
        support.cancelAccountDeletionRequest(ticket.getId(), error -> cancelled.set(new Object[]{error}));
        // The first cancel removed the ticket, so cancelling it again gets TICKET_NOT_FOUND.
        assertEquals(MRGSMyGamesSupport.TICKET_NOT_FOUND, code(await(cancelled)[0]));
    }

    @Test
    public void theModuleJoinsTheIntegrationCheck() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        MRGService.getInstance().checkIntegration();
        String log = "";
        // Waits until the integration report has reached "problems:", then looks for the module's
        // entry in the whole log.
        for (long end = System.currentTimeMillis() + 5000; !log.contains("problems:") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            log = ShadowLog.getLogsForTag("MRGS").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
        }
        assertTrue(log, log.contains("MRGSMyGamesSupport{\n\tisEnabled: true"));
    }

    @Test
    public void noUserOrProjectOrANonPositiveTicketIsRefusedWithoutARequest() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        MRGSMyGamesSupport support = MRGSMyGamesSupport.getInstance();
        // Logout leaves no user id, so every call below must be refused locally.
        MRGSUsers.getInstance().logoutCurrentUser();
        long sent = supportCalls("");
        AtomicReference<Object[]> result = new AtomicReference<>();
        assertEquals(MRGSMyGamesSupport.ERROR_USER_NOT_SET, code(checkTickets(activity)[1]));
        // Metrics from other tests come first and are skipped until one whose body carries
        // metricId -18.
        while (!TestService.server().awaitCall("metrics", 5000).body.contains("\"metricId\":-18")) {
            // other tests' metrics come first
        }
        // No await is needed: these refusals call back before the method returns, so result is
        // read at once.
        support.requestAccountDeletion((ticket, error) -> result.set(new Object[]{ticket, error}));
        assertEquals(MRGSMyGamesSupport.ERROR_USER_NOT_SET, code(result.get()[1]));
        support.cancelAccountDeletionRequest(1, error -> result.set(new Object[]{error}));
        assertEquals(MRGSMyGamesSupport.ERROR_USER_NOT_SET, code(result.get()[0]));

        MRGSUsers.getInstance().setUserId("player");
        // Id 0 is refused with INVALID_PARAMS even with a user set; the earlier cancel with id 1
        // failed on the missing user first.
        support.cancelAccountDeletionRequest(0, error -> result.set(new Object[]{error}));
        assertEquals(MRGSMyGamesSupport.INVALID_PARAMS, code(result.get()[0]));

        // Clearing the static serviceParams by reflection leaves no project id; finally puts the
        // started params back for later tests.
        Field params = MRGService.class.getDeclaredField("serviceParams");
        params.setAccessible(true);
        Object started = params.get(null);
        params.set(null, null);
        try {
            assertEquals(MRGSMyGamesSupport.ERROR_PROJECT_ID_INVALID, code(checkTickets(activity)[1]));
        } finally {
            params.set(null, started);
        }
        // None of the refusals above may have reached the support server.
        assertEquals(sent, supportCalls(""));
    }

    @Test
    public void aUserNotInSupportIsNotAskedAgainUntilTheSupportScreenOpens() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        MRGSUsers.getInstance().setUserId("quiet-" + System.nanoTime());
        long sent = supportCalls("unread");
        // Both checks report 0 unread, yet only one unread request is sent: after the first answer
        // the user is not asked again.
        assertEquals(0, checkTickets(activity)[0]);
        assertEquals(0, checkTickets(activity)[0]);
        assertEquals(sent + 1, supportCalls("unread"));
        // Opening the support screen lifts that, so the next check asks the server again.
        new MRGSMyGamesSupportDialog(activity).show();
        checkTickets(activity);
        assertEquals(sent + 2, supportCalls("unread"));
    }

    @Test
    public void aSecondDeletionRequestJoinsTheFirstOnesAnswer() throws Exception {
        TestService.start(MRGSPlatform.GOOGLE);
        MRGSUsers.getInstance().setUserId("twice-" + System.nanoTime());
        MRGSMyGamesSupport support = MRGSMyGamesSupport.getInstance();
        long sent = supportCalls("deleteProfile");
        AtomicReference<Object[]> first = new AtomicReference<>();
        AtomicReference<Object[]> second = new AtomicReference<>();
        // The private deleteProfileCallbacks object is taken by reflection only to hold its
        // monitor.
        Field waiting = MRGSMyGamesSupport.class.getDeclaredField("deleteProfileCallbacks");
        waiting.setAccessible(true);
        synchronized (waiting.get(support)) {
            // Holding the callbacks' lock keeps the first answer from arriving between the calls.
            support.requestAccountDeletion((ticket, error) -> first.set(new Object[]{ticket, error}));
            support.requestAccountDeletion((ticket, error) -> second.set(new Object[]{ticket, error}));
        }
        assertNotNull(await(first)[0]);
        assertSame(first.get()[0], await(second)[0]);
        // Both callbacks got the same ticket object and the server saw one deleteProfile request.
        assertEquals(sent + 1, supportCalls("deleteProfile"));
    }

    @Test
    public void aTicketMissingAFieldIsNotMade() throws Exception {
        JSONObject json = new JSONObject("{\"id\":7,\"dateline\":90,\"cancel_to\":100}");
        // from() needs a field this JSON lacks and throws JSONException instead of returning a
        // ticket.
        assertThrows(JSONException.class, () -> MRGSMyGamesSupportTicket.from(json));
    }
}
