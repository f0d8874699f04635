package ru.pelraro.games.BattleCore.messages;

public class TutorialCompleteMessage extends Message {
    public TutorialCompleteMessage() {
        super("CoreMessageType.TUTORIAL_COMPLETED");
    }
}
