package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

/**
 * A request to the SDK server: the GET part names the action, the POST part is the body, and the
 * sending params stay on this side as flags for the transfer and for whoever reads the answer.
 */
public class MRGSRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String SENDING_PARAMS = "SENDING_PARAMS";

    protected final MRGSMap mGet = new MRGSMap();
    public final MRGSMap mPost = new MRGSMap();
    public final MRGSMap mSendingParams = new MRGSMap();

    /**
     * The map holds the request's own three parts, not copies.
     */
    public MRGSMap build() {
        return new MRGSMap()
                .setObject(GET, mGet)
                .setObject(POST, mPost)
                .setObject(SENDING_PARAMS, mSendingParams);
    }
}
