// Stand-in for the AppsFlyer SDK (ad attribution; its service is not here): builds the invite link
// from the parameters that were set; the asynchronous call answers on a background thread.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {

    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String baseDeeplink = null;
    private String brandDomain = null;
    private String deeplinkPath = null;

    LinkGenerator() {
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public LinkGenerator addParameters(Map<String, String> parameters) {
        this.parameters.putAll(parameters);
        return this;
    }

    public LinkGenerator setBaseDeeplink(String baseDeeplink) {
        this.baseDeeplink = baseDeeplink;
        return this;
    }

    public LinkGenerator setBrandDomain(String brandDomain) {
        this.brandDomain = brandDomain;
        return this;
    }

    public LinkGenerator setDeeplinkPath(String deeplinkPath) {
        this.deeplinkPath = deeplinkPath;
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        return addParameter("c", campaign);
    }

    public LinkGenerator setChannel(String channel) {
        return addParameter("af_channel", channel);
    }

    public LinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        return addParameter("af_referrer_customer_id", referrerCustomerId);
    }

    public LinkGenerator setReferrerImageURL(String referrerImageURL) {
        return addParameter("af_referrer_image_url", referrerImageURL);
    }

    public LinkGenerator setReferrerName(String referrerName) {
        return addParameter("af_referrer_name", referrerName);
    }

    public LinkGenerator setReferrerUID(String referrerUID) {
        return addParameter("af_referrer_uid", referrerUID);
    }

    /**
     * The base deeplink, on the brand domain where one is set, with the deeplink path and every
     * parameter in its query; null while no base deeplink is set.
     */
    public String generateLink() {
        if (baseDeeplink == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(baseDeeplink).buildUpon();
        if (brandDomain != null) {
            builder.authority(brandDomain);
        }
        if (deeplinkPath != null) {
            builder.appendEncodedPath(deeplinkPath);
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Builds the long link locally, unlike the SDK, which asks AppsFlyer's server for a short
     * link.
     */
    public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener listener) {
        new Thread(() -> {
            String link = generateLink();
            if (link != null) {
                listener.onResponse(link);
            } else {
                listener.onResponseError("No base deeplink is set");
            }
        }).start();
    }
}
