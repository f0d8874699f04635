/*
 * Wraps the AppsFlyer invite LinkGenerator behind the SDK's own type. The static factory creates
 * the underlying generator from a Context, and each setter forwards one value to it and returns
 * this for chaining. The link comes either synchronously from generateLink() or asynchronously
 * through a callback. Callers configure first and generate last, because every setter writes into
 * the one wrapped generator that both generateLink methods use.
 */
package games.my.mrgs.analytics;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.Map;

public final class MRGSAppsFlyerLinkGenerator {

    /**
     * All setters write into this object, and the wrapper keeps no state of its own.
     */
    private final LinkGenerator linkGenerator;

    /**
     * Private, so instances come only from generateInviteUrl.
     */
    private MRGSAppsFlyerLinkGenerator(@NonNull LinkGenerator linkGenerator) {
        this.linkGenerator = linkGenerator;
    }

    @NonNull
    public static MRGSAppsFlyerLinkGenerator generateInviteUrl(@NonNull Context context) {
        return new MRGSAppsFlyerLinkGenerator(ShareInviteHelper.generateInviteUrl(context));
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator addParameter(@NonNull String key, @NonNull String value) {
        linkGenerator.addParameter(key, value);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator addParameters(@NonNull Map<String, String> parameters) {
        linkGenerator.addParameters(parameters);
        return this;
    }

    @CheckResult
    @Nullable
    public String generateLink() {
        return linkGenerator.generateLink();
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setBaseDeeplink(@NonNull String baseDeeplink) {
        linkGenerator.setBaseDeeplink(baseDeeplink);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setBrandDomain(@NonNull String brandDomain) {
        linkGenerator.setBrandDomain(brandDomain);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setCampaign(@NonNull String campaign) {
        linkGenerator.setCampaign(campaign);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setChannel(@NonNull String channel) {
        linkGenerator.setChannel(channel);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setDeeplinkPath(@NonNull String deeplinkPath) {
        linkGenerator.setDeeplinkPath(deeplinkPath);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerCustomerId(@NonNull String referrerCustomerId) {
        linkGenerator.setReferrerCustomerId(referrerCustomerId);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerImageURL(@NonNull String referrerImageURL) {
        linkGenerator.setReferrerImageURL(referrerImageURL);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerName(@NonNull String referrerName) {
        linkGenerator.setReferrerName(referrerName);
        return this;
    }

    @NonNull
    public MRGSAppsFlyerLinkGenerator setReferrerUID(@NonNull String referrerUID) {
        linkGenerator.setReferrerUID(referrerUID);
        return this;
    }

    /**
     * Adapts the AppsFlyer CreateOneLinkHttpTask callback to ResponseListener and passes the link
     * or error through unchanged, so callers never implement the AppsFlyer listener type.
     */
    public void generateLink(@NonNull Context context, @NonNull final ResponseListener listener) {
        linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(String link) {
                listener.onResponse(link);
            }

            @Override
            public void onResponseError(String error) {
                listener.onResponseError(error);
            }
        });
    }

    /**
     * Either callback may receive null, as the annotations state.
     */
    public interface ResponseListener {

        void onResponse(@Nullable String link);

        void onResponseError(@Nullable String error);
    }
}
