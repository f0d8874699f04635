package games.my.mrgs.coppa.internal.api;

import games.my.mrgs.coppa.internal.AppIdProvider;
import games.my.mrgs.coppa.internal.AppSecretProvider;
import games.my.mrgs.internal.MRGSHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

/**
 * The COPPA calls as JSON POSTs to the SDK's server, each body with the app id and secret of
 * setUp.
 */
public final class CoppaApiImpl implements CoppaApi {

    private static final Charset UTF_8 = Charset.forName("utf-8");
    private static final int TIMEOUT_MS = 15000;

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
            emails = post("/coppa/email/check", new JSONObject().put("tokens", new JSONArray(tokens)))
                    .getJSONArray("emails");
        } catch (final IOException | JSONException e) {
            callback.onFailure(e);
            return;
        }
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
        body.put("appId", appIdProvider.get()).put("secret", appSecretProvider.get());
        final HttpURLConnection connection = (HttpURLConnection) new URL(host.getUrl() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            final OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(UTF_8));
            out.close();
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, n);
            }
            in.close();
            return new JSONObject(new String(bytes.toByteArray(), UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
