package games.my.mrgs.support.internal.api.requests;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.support.internal.api.Callback;
import games.my.mrgs.support.internal.api.MRGSSupportApiImpl;
import games.my.mrgs.support.internal.api.Response;
import games.my.mrgs.support.internal.api.data.UnreadMessages;
import games.my.mrgs.utils.MRGSThreadUtil;

import org.json.JSONObject;

/**
 * Asks the support server, on the service's host, how many of its answers the user has not read.
 */
public final class UnreadMessagesRequest {
    private final String projectId;
    private final String userId;

    private UnreadMessagesRequest(String projectId, String userId) {
        this.projectId = projectId;
        this.userId = userId;
    }

    public static UnreadMessagesRequest newRequest(String projectId, String userId) {
        return new UnreadMessagesRequest(projectId, userId);
    }

    /**
     * Sends the request in the background; the callback is called on that thread.
     */
    public void enqueue(final Callback<UnreadMessages> callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                UnreadMessages data;
                try {
                    JSONObject answer = MRGSSupportApiImpl.post(((MRGServiceImpl) MRGService.getInstance()).getHost(),
                            "unread", new JSONObject().put("projectId", projectId).put("userId", userId));
                    data = new UnreadMessages(answer.getInt("unread"), answer.getBoolean("hasUser"));
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(new Response<>(data));
            }
        });
    }
}
