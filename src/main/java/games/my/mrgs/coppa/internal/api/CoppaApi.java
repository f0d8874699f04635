package games.my.mrgs.coppa.internal.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The COPPA server calls. Each one runs on the calling thread.
 */
public interface CoppaApi {

    /**
     * Asks whether a parent has confirmed the emails of the tokens; the answer holds one object
     * per token: its email and whether it was accepted.
     */
    void checkEmail(List<String> tokens, Callback<JSONArray> callback);

    /**
     * Asks the server to send the confirmation letter to a parent's email; the answer holds the
     * email and the token that checks it.
     */
    void createEmail(String email, Callback<JSONObject> callback);
}
