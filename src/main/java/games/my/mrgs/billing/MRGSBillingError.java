/*
 * Builds MRGSError values for billing failures. Each store has its own domain, so a caller can
 * tell which layer produced a code. The SDK's own failures use DOMAIN, with the codes seen in
 * StoreBilling: 0 for a cancel, 1 for an unavailable feature or an over-long payload, 2 for an
 * unknown user, and 3 for an invalid request or SKU.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

/**
 * Errors of the billing. A store's error text starts with "[Billing]"; the SDK's own texts that
 * start with "[MRGS]" carry it themselves.
 */
public final class MRGSBillingError {
    public static final String DOMAIN = "games.my.mrgs.billing";
    public static final String GOOGLE_DOMAIN = "com.android.billingclient";
    public static final String FACEBOOK_DOMAIN = "com.facebook.gamingservices";
    public static final String HUAWEI_DOMAIN = "com.huawei.hms.iap";

    private MRGSBillingError() {
    }

    /**
     * The message is used exactly as given, with no prefix added, unlike the store variants below.
     */
    public static MRGSError MRGSBillingError(int code, String message) {
        return new MRGSError(DOMAIN, code, message);
    }

    /**
     * The code is the store's response code.
     */
    public static MRGSError GoogleBillingError(int responseCode, String message) {
        return new MRGSError(GOOGLE_DOMAIN, responseCode, "[Billing] " + message);
    }

    public static MRGSError facebookError(int code, String message) {
        return new MRGSError(FACEBOOK_DOMAIN, code, "[Billing] " + message);
    }

    /**
     * The code is the store's OrderStatusCode.
     */
    public static MRGSError huaweiError(int statusCode, String message) {
        return new MRGSError(HUAWEI_DOMAIN, statusCode, "[Billing] " + message);
    }

    /**
     * A purchase needs the current user: MRGSUsers.setUserId.
     */
    public static MRGSError unknownUser() {
        // Uses code 2 in DOMAIN; StoreBilling.buyItem returns it when no current user id is
        // present.
        return MRGSBillingError(2, "[MRGS] BuyItem: user is unknown, set it with MRGSUsers.setUserId");
    }
}
