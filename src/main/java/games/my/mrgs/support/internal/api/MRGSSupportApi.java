/*
 * Both take the user id; deletion also sends the openUDID, cancellation the ticket's id.
 */
package games.my.mrgs.support.internal.api;

/**
 * The support server's calls about the user's profile. Each answer goes to MRGSMyGamesSupport.
 */
public interface MRGSSupportApi {
    void deleteProfile(String userId, String openUDID);

    void cancelProfileDeletion(String userId, long ticketId);
}
