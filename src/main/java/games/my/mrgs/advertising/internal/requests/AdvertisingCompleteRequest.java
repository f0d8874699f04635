/*
 * Builds request maps that report a cross-promo campaign as shown or skipped. createRequest
 * produces a finished map in one call and stamps queue_adding_date with the current time.
 * createVideoRequest returns an unbuilt request that callers extend with chained setters; it sets
 * no timestamp, so queue_adding_date appears only if queueAddingDate is called. Every timestamp
 * passes through convertAndroidToIosTime.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Locale;

public class AdvertisingCompleteRequest extends MRGSRequest {

    public static final String ACTION = "iuas_show_campaign";
    public static final String J_QUEUE_ADDING_DATE = "queue_adding_date";
    private static final String USER_AGENT = "userAgent";

    private AdvertisingCompleteRequest() {
        mGet.put("action", ACTION);
    }

    public static MRGSMap createRequest(String campaignId, @Nullable String subId, boolean skipped, @Nullable String payload, @Nullable String userAgent) {
        MRGSRequest request = new AdvertisingCompleteRequest();
        request.mPost.put("campaign_id", campaignId);

        // skipped is sent as the integer 1 or 0, while sentByTimer below sends the strings "1" and
        // "0".
        request.mPost.put("skipped", skipped ? 1 : 0);

        request.mPost.put(J_QUEUE_ADDING_DATE, convertAndroidToIosTime(System.currentTimeMillis()));

        if (!MRGSStringUtils.isEmpty(payload)) {
            request.mPost.put("payload", payload);
        }
        if (MRGSStringUtils.isNotEmpty(subId)) {
            request.mPost.put("sub_id", subId);
        }
        if (!MRGSStringUtils.isEmpty(userAgent)) {
            request.mPost.put(USER_AGENT, userAgent);
        }
        request.mSendingParams.put("SEND_NOW", true);
        return request.build();
    }

    /**
     * Unlike createRequest, this sets neither sub_id nor userAgent; withUserAgent adds the latter
     * afterwards.
     */
    public static AdvertisingCompleteRequest createVideoRequest(String campaignId, boolean skipped, @Nullable String payload) {
        AdvertisingCompleteRequest request = new AdvertisingCompleteRequest();
        request.mPost.put("campaign_id", campaignId);

        request.mPost.put("skipped", skipped ? 1 : 0);
        if (!MRGSStringUtils.isEmpty(payload)) {
            request.mPost.put("payload", payload);
        }
        request.mSendingParams.put("SEND_NOW", true);

        return request;
    }

    public AdvertisingCompleteRequest withUserAgent(@Nullable String userAgent) {
        if (!MRGSStringUtils.isEmpty(userAgent)) {
            mPost.put(USER_AGENT, userAgent);
        }
        return this;
    }

    /**
     * Each setter overwrites any earlier value under its key and returns this, so calls can be
     * chained in any order.
     */
    public AdvertisingCompleteRequest setWatchedTill(long watchedTill) {
        mPost.put("watched_till", convertAndroidToIosTime(watchedTill));
        return this;
    }

    public AdvertisingCompleteRequest startWatchTime(long startWatchTime) {
        mPost.put("start_watch_time", convertAndroidToIosTime(startWatchTime));
        return this;
    }

    public AdvertisingCompleteRequest sentByTimer(boolean sentByTimer) {
        mPost.put("sent_by_timer", sentByTimer ? "1" : "0");
        return this;
    }

    public AdvertisingCompleteRequest queueAddingDate(long queueAddingDate) {
        mPost.put(J_QUEUE_ADDING_DATE, convertAndroidToIosTime(queueAddingDate));
        return this;
    }

    public AdvertisingCompleteRequest numberOfPauses(int pauses) {
        mPost.put("number_of_pauses", pauses);
        return this;
    }

    /**
     * Converts epoch milliseconds into seconds with exactly three decimals, and Locale.US keeps
     * the dot separator whatever the device locale. Example: 1500 gives "1.500", and zero or
     * negative input gives "0.000".
     */
    private static String convertAndroidToIosTime(long millis) {
        double time = 0;
        if (millis > 0) {
            time = millis * 0.001;
        }
        return String.format(Locale.US, "%.3f", time);
    }
}
