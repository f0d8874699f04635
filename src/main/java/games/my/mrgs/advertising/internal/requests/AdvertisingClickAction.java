/*
 * Builds the request map that reports a click on a cross-promo campaign. createRequest sets the
 * campaign id and the SEND_NOW flag, adds sub_id and userAgent only when they are non-empty, and
 * returns the inherited build() result.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSStringUtils;

public class AdvertisingClickAction extends MRGSRequest {

    public static final String ACTION = "iuas_click_campaign";
    private static final String USER_AGENT = "userAgent";

    private AdvertisingClickAction() {
        mGet.put("action", ACTION);
    }

    public static MRGSMap createRequest(String campaignId, @Nullable String subId, @Nullable String userAgent) {
        MRGSRequest request = new AdvertisingClickAction();
        // campaignId is put as given, with no emptiness check, unlike the optional fields below.
        request.mPost.put("campaign_id", campaignId);
        request.mSendingParams.put("SEND_NOW", true);
        if (MRGSStringUtils.isNotEmpty(subId)) {
            request.mPost.put("sub_id", subId);
        }
        if (!MRGSStringUtils.isEmpty(userAgent)) {
            request.mPost.put(USER_AGENT, userAgent);
        }
        return request.build();
    }
}
