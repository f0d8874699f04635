package ru.pelraro.games.BattleCore.messages;

/**
 * A request from native code to the social networks. The request id comes back with the answer.
 */
public class SocialHelperMessage extends Message {
    private final int requestId;
    private final String payload;
    private final String sender;
    private final String path;

    public SocialHelperMessage(String type, int requestId, String payload) {
        this(type, requestId, payload, null, null);
    }

    /**
     * A picture to send: who sends it and the file's path.
     */
    public SocialHelperMessage(String type, int requestId, String sender, String path) {
        this(type, requestId, null, sender, path);
    }

    private SocialHelperMessage(String type, int requestId, String payload, String sender, String path) {
        super(type);
        this.requestId = requestId;
        this.payload = payload;
        this.sender = sender;
        this.path = path;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getPayload() {
        return payload;
    }

    public String getSender() {
        return sender;
    }

    public String getPath() {
        return path;
    }
}
