/*
 * Builds the request map for the test campaign check call, which asks for one specific campaign by
 * id. It follows the regular check request but uses a different action and sends no user agent, no
 * watch history and no DONT_RESEND flag. The Builder always adds the campaign id.
 */
package games.my.mrgs.advertising.internal.requests;

import android.os.Build;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRequest;

public class AdvertisingTestCheckRequest extends MRGSRequest {

    private static final String FULL_URL_SUPPORTED = "full_url_supported";
    private static final String MD5_HEADER = "md5_header";

    public static final String ACTION = "iuas_test_campaign";
    private static final String ADVERTISING_TYPE = "cross_promo";
    private static final String CAMPAIGN_ID = "iuas_id";
    private static final String ADVERTISING_ID = "advertisingid";
    private static final String ONLY_VIDEO = "forcevideo";
    private static final String HTML5_SUPPORTED = "html5Supported";

    private AdvertisingTestCheckRequest() {
        mGet.put("action", ACTION);

        mPost.put(FULL_URL_SUPPORTED, 1);
        mPost.put(MD5_HEADER, 1);

        mSendingParams.put(ADVERTISING_TYPE, 1);
        mSendingParams.put("SEND_NOW", true);

    }

    public static class Builder {
        private int advertId = -1;
        private boolean onlyVideo;
        /**
         * Defaults to 0 and is sent even if setCampaignId is never called.
         */
        private int campaignId;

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

        public Builder setCampaignId(int id) {
            campaignId = id;
            return this;
        }

        public MRGSMap build() {
            AdvertisingTestCheckRequest request = new AdvertisingTestCheckRequest();
            if (onlyVideo) {
                request.mPost.put(ONLY_VIDEO, 1);
                // Unlike the regular check, html5Supported is sent on API 21 and later whenever
                // onlyVideo is set, and nothing here turns it off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.mPost.put(HTML5_SUPPORTED, 1);
                }
            }
            // -1 means unset; any id of 0 or more is sent.
            if (advertId >= 0) {
                request.mSendingParams.put(ADVERTISING_ID, advertId);
            }

            request.mPost.put(CAMPAIGN_ID, campaignId);

            return request.build();
        }
    }

}
