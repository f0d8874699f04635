/*
 * Sends each COPPA call as one synchronous POST. The two public methods build a JSON body, and
 * post adds the app id and secret and parses the reply. Each method then hands either the useful
 * part of the reply or the caught exception to the callback. The callback therefore runs before
 * the method returns.
 */
package games.my.mrgs.coppa.internal.api;

import games.my.mrgs.coppa.internal.AppIdProvider;
import games.my.mrgs.coppa.internal.AppSecretProvider;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSTransferManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * The COPPA calls as JSON POSTs to the SDK's server, each body with the app id and secret of
 * setUp.
 */
public final class CoppaApiImpl implements CoppaApi {

    private final AppIdProvider appIdProvider;
    private final AppSecretProvider appSecretProvider;
    private final MRGSHost host;

    public CoppaApiImpl(final AppIdProvider appIdProvider, final AppSecretProvider appSecretProvider, final MRGSHost host) {
        this.appIdProvider = appIdProvider;
        this.appSecretProvider = appSecretProvider;
        this.host = host;
    }

    @Override
    public void checkEmail(final List<String> tokens, final Callback<JSONArray> callback) {
        final JSONArray emails;
        try {
            // Only the reply's "emails" array is passed on; a reply without it throws
            // JSONException and is reported as a failure.
            emails = post("/coppa/email/check", new JSONObject().put("tokens", new JSONArray(tokens)))
                    .getJSONArray("emails");
        } catch (final IOException | JSONException e) {
            callback.onFailure(e);
            return;
        }
        // Called outside the try, so an exception thrown by the callback itself is not caught and
        // reported again through onFailure.
        callback.onSuccess(emails);
    }

    @Override
    public void createEmail(final String email, final Callback<JSONObject> callback) {
        final JSONObject answer;
        try {
            answer = post("/coppa/email/create", new JSONObject().put("email", email));
        } catch (final IOException | JSONException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(answer);
    }

    private JSONObject post(final String path, final JSONObject body) throws IOException, JSONException {
        // The credentials are read on every call and written into the caller's body object,
        // overwriting any appId or secret it already held.
        body.put("appId", appIdProvider.get()).put("secret", appSecretProvider.get());
        return new JSONObject(MRGSTransferManager.post(host.getUrl() + path, body.toString()));
    }
}
