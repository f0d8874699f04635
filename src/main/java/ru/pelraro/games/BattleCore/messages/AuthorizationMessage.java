package ru.pelraro.games.BattleCore.messages;

/**
 * The game's user is known: the id that StatisticsManager.authorize was given.
 */
public class AuthorizationMessage extends Message {
    private final int userId;

    public AuthorizationMessage(int userId) {
        super("CoreMessageType.USER_AUTHORIZED");
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
