/*
 * Builds the integration check's request. The GET action names it and is also the key its answer
 * listener is registered under; two sending flags are set, and modules add POST params through
 * addPostParam.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.internal.MRGSRequest;

public final class CheckIntegrationRequest extends MRGSRequest {
    public static final String ACTION = "checkIntegration";

    CheckIntegrationRequest() {
        mGet.put("action", ACTION);
        mSendingParams.put("SEND_NOW", true);
        mSendingParams.put("DONT_RESEND", true);
    }

    public void addPostParam(String key, Object value) {
        mPost.put(key, value);
    }
}
