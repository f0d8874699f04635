package ru.pelraro.games.BattleCore.messages;

/**
 * A message that SharedMessageDispatcher delivers to its listeners; the type names what happened.
 */
public class Message {
    private final String type;

    public Message(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
