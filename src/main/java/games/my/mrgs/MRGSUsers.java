/*
 * Singleton that holds the current user id in a volatile field, so a value set on one thread is
 * seen by readers on any other. sendPlayerStatistics queues a request that carries this id for
 * MRGSTransferManager.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.optional.Optional;

/**
 * The game's current user, whose id goes with purchases and support requests.
 */
public final class MRGSUsers {
    private static final MRGSUsers instance = new MRGSUsers();

    /**
     * Null means no user is set; setUserId(null) has the same effect as logoutCurrentUser.
     */
    private volatile String currentUserId;

    private MRGSUsers() {
    }

    public static MRGSUsers getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        currentUserId = userId;
    }

    /**
     * Null while no user is set.
     */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public Optional<String> getCurrentUserIdOptional() {
        return Optional.ofNullable(currentUserId);
    }

    public void logoutCurrentUser() {
        currentUserId = null;
    }

    /**
     * Sends the game's statistics of a player, its id and country, to the server beside the
     * current user.
     */
    public void sendPlayerStatistics(int playerId, int countryId) {
        MRGSMap request = new MRGSMap();
        // The request has two parts: the GET part names the action, and the POST part holds the
        // values.
        request.put("GET", new MRGSMap("action", "playerStatistics"));
        // The id is read when the request is built, so a later logout does not change a request
        // that is already queued; the id is null when no user is set.
        request.put("POST", new MRGSMap()
                .addObject("userId", currentUserId)
                .addObject("playerId", playerId)
                .addObject("countryId", countryId));
        // The request is only queued; this method neither waits for delivery nor reports it.
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
