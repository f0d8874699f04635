/*
 * Builds the request map for the cross-promo campaign check call. The private constructor fills
 * the fixed action, the capability flags and the send options. The nested Builder collects
 * optional settings and copies only those that were set into a new request, then returns the
 * inherited build() result. Each Builder.build() call creates a fresh request, so one Builder can
 * produce several independent maps.
 */
package games.my.mrgs.advertising.internal.requests;

import android.os.Build;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.history.WatchHistory;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSStringUtils;

public class AdvertisingCheckRequest extends MRGSRequest {

    private static final String FULL_URL_SUPPORTED = "full_url_supported";
    private static final String MD5_HEADER = "md5_header";
    private static final String WATCH_HISTORY = "watch_history";
    private static final String USER_AGENT = "userAgent";
    private static final String HTML5_SUPPORTED = "html5Supported";
    private static final String ONLY_VIDEO = "forcevideo";
    private static final String USER_AGENT_SUPPORTED = "userAgentSupported";

    public static final String ACTION = "iuas_check_campaign";
    public static final String ADVERTISING_TYPE = "cross_promo";
    public static final String ADVERTISING_ID = "advertisingid";

    /**
     * Every check request carries these values: the GET map holds the action, POST holds the
     * capability flags, and mSendingParams holds the cross_promo type and the DONT_RESEND and
     * SEND_NOW flags.
     */
    private AdvertisingCheckRequest() {
        mGet.put("action", ACTION);

        mPost.put(USER_AGENT_SUPPORTED, 1);
        mPost.put(FULL_URL_SUPPORTED, 1);
        mPost.put(MD5_HEADER, 1);

        mSendingParams.put(ADVERTISING_TYPE, 1);
        mSendingParams.put("DONT_RESEND", true);
        mSendingParams.put("SEND_NOW", true);
    }

    public static class Builder {
        /**
         * -1 means unset; build() adds the advertising id only for values of 0 or more, so an id
         * of 0 is still sent.
         */
        private int advertId = -1;
        private boolean onlyVideo;
        /**
         * Defaults to true, but it only counts when onlyVideo is set and the device runs API 21
         * (Lollipop) or later.
         */
        private boolean html5supported = true;
        private String userAgent = "";
        private WatchHistory watchHistory;

        public Builder() {

        }

        public Builder addAdvertisingId(int id) {
            advertId = id;
            return this;
        }

        public Builder checkOnlyVideo(boolean onlyVideo) {
            this.onlyVideo = onlyVideo;
            return this;
        }

        public Builder enablePlayableAds(boolean enabled) {
            html5supported = enabled;
            return this;
        }

        public Builder setUserAgent(@Nullable String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setWatchHistory(WatchHistory watchHistory) {
            this.watchHistory = watchHistory;
            return this;
        }

        public MRGSMap build() {
            AdvertisingCheckRequest request = new AdvertisingCheckRequest();
            // Example: with onlyVideo true and playable ads on, an API 19 device sends
            // forcevideo=1 without html5Supported, while an API 21 device sends both.
            if (onlyVideo) {
                request.mPost.put(ONLY_VIDEO, 1);
                MRGSLog.vp("AdvertisingCheckRequest android version: " + Build.VERSION.SDK_INT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (html5supported) {
                        request.mPost.put(HTML5_SUPPORTED, 1);
                    }
                }
            }
            if (advertId >= 0) {
                request.mSendingParams.put(ADVERTISING_ID, advertId);
            }

            // The history is converted with toMRGSMap at build time, so changes made before
            // build() are included.
            if (watchHistory != null) {
                request.mPost.put(WATCH_HISTORY, watchHistory.toMRGSMap());
            }

            // The userAgent key is added only when isEmpty reports false, so the default "" leaves
            // it out.
            if (!MRGSStringUtils.isEmpty(userAgent)) {
                request.mPost.put(USER_AGENT, userAgent);
            }

            return request.build();
        }
    }
}
