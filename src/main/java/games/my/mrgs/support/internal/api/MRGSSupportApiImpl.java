/*
 * Sends the profile calls as JSON posts carrying the project id and the user id, each on a
 * background thread through MRGSThreadUtil. post() turns the server's answer into a JSONObject or
 * throws, and toError maps whatever was thrown to an MRGSError code. Each call then reports its
 * ticket or ticket id, together with that error, to MRGSMyGamesSupport. post is public and static,
 * usable with any host.
 */
package games.my.mrgs.support.internal.api;

import games.my.mrgs.MRGSError;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.support.MRGSMyGamesSupportTicket;
import games.my.mrgs.support.internal.common.MRGSSupportError;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The support server's calls, under the SDK server's address at PATH. Each is sent in the
 * background with the project and the user, and its answer goes to MRGSMyGamesSupport.
 */
public final class MRGSSupportApiImpl implements MRGSSupportApi {
    public static final String PATH = "/support/";

    /**
     * The server's own error: its answer has a "code" (one of MRGSMyGamesSupport's) and a
     * "message".
     */
    public static final class ServerError extends Exception {
        /**
         * The code from the answer, kept by toError as the error's code.
         */
        final int code;

        ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String projectId;
    private final MRGSHost host;

    public MRGSSupportApiImpl(String projectId, MRGSHost host) {
        this.projectId = projectId;
        this.host = host;
    }

    /**
     * Posts the body as JSON to the call and gives the answer. A failed connection throws
     * IOException, an answer that is no JSON object JSONException, an error answer ServerError.
     */
    public static JSONObject post(MRGSHost host, String call, JSONObject body)
            throws IOException, JSONException, ServerError {
        // The call's URL is the host's URL, then PATH, then the call, e.g.
        // ".../support/deleteProfile"; an answer that is no JSON object makes the JSONObject
        // constructor throw JSONException.
        JSONObject answer = new JSONObject(MRGSTransferManager.post(host.getUrl() + PATH + call, body.toString()));
        // Any answer with a "code" key is an error, whatever else it holds; e.g.
        // {"code":3,"message":"x"} throws ServerError 3, while a "code" that is not a number makes
        // getInt throw JSONException.
        if (answer.has("code")) {
            throw new ServerError(answer.getInt("code"), answer.optString("message"));
        }
        return answer;
    }

    @Override
    public void deleteProfile(final String userId, final String openUDID) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                MRGSMyGamesSupportTicket ticket = null;
                // On success error stays null; on any failure ticket stays null, even when the
                // server did answer.
                MRGSError error = null;
                try {
                    // Body: projectId, userId and openUDID.
                    JSONObject answer = post(host, "deleteProfile", request(userId).put("openUDID", openUDID));
                    // An answer without a "ticket" object throws here and ends as UNKNOWN_ERROR.
                    ticket = MRGSMyGamesSupportTicket.from(answer.getJSONObject("ticket"));
                } catch (Exception e) {
                    error = toError(e);
                }
                // Called on the background thread, with either the ticket or the error.
                MRGSMyGamesSupport.getInstance().onRequestAccountDeletion(ticket, error);
            }
        });
    }

    @Override
    public void cancelProfileDeletion(final String userId, final long ticketId) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                MRGSError error = null;
                try {
                    // The answer's content is not used; only success or failure matters.
                    post(host, "cancelProfileDeletion", request(userId).put("ticketId", ticketId));
                } catch (Exception e) {
                    error = toError(e);
                }
                // The ticket id is passed back so the result can be matched to its request.
                MRGSMyGamesSupport.getInstance().onCancelAccountDeletion(ticketId, error);
            }
        });
    }

    private JSONObject request(String userId) throws JSONException {
        // Base body of both calls; each call adds its own field.
        return new JSONObject().put("projectId", projectId).put("userId", userId);
    }

    /**
     * A failed connection is a NETWORK_ERROR, an answer that cannot be read (such as a ticket
     * without one of its fields) an UNKNOWN_ERROR.
     */
    private static MRGSError toError(Exception e) {
        // A ServerError keeps the server's code, e.g. 5 stays 5; an IOException, such as a
        // timeout, becomes NETWORK_ERROR; anything else, such as a JSONException, becomes
        // UNKNOWN_ERROR. The message may be null.
        int code = e instanceof ServerError ? ((ServerError) e).code
                : e instanceof IOException ? MRGSMyGamesSupport.NETWORK_ERROR : MRGSMyGamesSupport.UNKNOWN_ERROR;
        return MRGSSupportError.newError(code, e.getMessage());
    }
}
