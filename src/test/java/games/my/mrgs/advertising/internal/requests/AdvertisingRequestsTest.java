/*
 * Builds the advertising request maps and checks how each one is split into GET, POST and
 * SENDING_PARAMS sub-maps. The check request counts repeated watches per id, carries the user
 * agent and the advertising id, and adds html5Supported only when video-only checks and playable
 * ads are both on. The test-check variant always posts an iuas_id. Click and complete requests
 * leave out empty values and write times as seconds with three decimals.
 */
package games.my.mrgs.advertising.internal.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.history.WatchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingRequestsTest {

    /**
     * Reads one named sub-map from a request; a part that is missing gives null, and the caller's
     * next get then throws.
     */
    private static MRGSMap part(MRGSMap request, String name) {
        return (MRGSMap) request.get(name);
    }

    @Test
    public void checkRequestGivesItsMap() {
        WatchHistory history = new WatchHistory();
        // The same id added twice is counted, so watch_history maps "7" to 2.
        history.addWatch("7");
        history.addWatch("7");
        MRGSMap request = new AdvertisingCheckRequest.Builder()
                .addAdvertisingId(0)
                .setWatchHistory(history)
                .setUserAgent("agent")
                .build();

        assertEquals(AdvertisingCheckRequest.ACTION, part(request, "GET").get("action"));
        MRGSMap post = part(request, "POST");
        assertEquals("agent", post.get("userAgent"));
        assertEquals(2, ((MRGSMap) post.get("watch_history")).get("7"));
        // forcevideo is absent when nothing asked for it.
        assertFalse(post.containsKey("forcevideo"));
        MRGSMap sending = part(request, "SENDING_PARAMS");
        assertEquals(0, sending.get(AdvertisingCheckRequest.ADVERTISING_ID));
        assertEquals(true, sending.get("DONT_RESEND"));
    }

    @Test
    public void html5FlagNeedsOnlyVideoAndPlayableAds() {
        MRGSMap playable = part(new AdvertisingCheckRequest.Builder().checkOnlyVideo(true).build(), "POST");
        // Playable ads are on unless switched off, so only the explicit false removes the flag.
        MRGSMap notPlayable = part(new AdvertisingCheckRequest.Builder().checkOnlyVideo(true).enablePlayableAds(false).build(), "POST");
        MRGSMap noVideo = part(new AdvertisingCheckRequest.Builder().build(), "POST");

        assertEquals(1, playable.get("html5Supported"));
        assertFalse(notPlayable.containsKey("html5Supported"));
        assertFalse(noVideo.containsKey("html5Supported"));
        assertFalse(part(new AdvertisingCheckRequest.Builder().build(), "SENDING_PARAMS")
                .containsKey(AdvertisingCheckRequest.ADVERTISING_ID));
    }

    @Test
    public void testCheckAlwaysPostsTheCampaignId() {
        MRGSMap request = new AdvertisingTestCheckRequest.Builder().checkOnlyVideo(true).build();

        assertEquals(AdvertisingTestCheckRequest.ACTION, part(request, "GET").get("action"));
        // iuas_id is posted as 0 although no campaign was set, and unlike the check request there
        // is no DONT_RESEND.
        assertEquals(0, part(request, "POST").get("iuas_id"));
        assertEquals(1, part(request, "POST").get("html5Supported"));
        assertFalse(part(request, "SENDING_PARAMS").containsKey("DONT_RESEND"));
    }

    @Test
    public void clickAndCompleteLeaveOutEmptyValues() {
        // An empty sub_id and a null third argument are left out rather than sent as empty values.
        MRGSMap click = AdvertisingClickAction.createRequest("c1", "", null);
        assertEquals("c1", part(click, "POST").get("campaign_id"));
        assertFalse(part(click, "POST").containsKey("sub_id"));
        assertEquals(true, part(click, "SENDING_PARAMS").get("SEND_NOW"));

        MRGSMap complete = AdvertisingCompleteRequest.createRequest("c1", "s", true, null, "agent");
        MRGSMap post = part(complete, "POST");
        assertEquals(1, post.get("skipped"));
        assertEquals("s", post.get("sub_id"));
        // The queue date is a decimal string with exactly three fractional digits, such as
        // "12.345".
        assertTrue(((String) post.get(AdvertisingCompleteRequest.J_QUEUE_ADDING_DATE)).matches("\\d+\\.\\d{3}"));

        MRGSMap video = AdvertisingCompleteRequest.createVideoRequest("c2", false, "p")
                .setWatchedTill(1234).sentByTimer(true).numberOfPauses(2).build();
        MRGSMap videoPost = part(video, "POST");
        assertEquals("1.234", videoPost.get("watched_till"));
        assertEquals("1", videoPost.get("sent_by_timer"));
        assertFalse(videoPost.containsKey(AdvertisingCompleteRequest.J_QUEUE_ADDING_DATE));
    }
}
