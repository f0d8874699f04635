package ru.pelraro.games.BattleCore.messages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers the game's messages to the listeners registered with it, in the order they registered,
 * on the caller's thread.
 */
public class SharedMessageDispatcher {

    public interface Listener {
        void onMessage(Message message);
    }

    private static final SharedMessageDispatcher instance = new SharedMessageDispatcher();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static SharedMessageDispatcher getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers a message that carries only its type.
     */
    public void dispatch(String type) {
        dispatchCustomMessage(new Message(type));
    }

    public void dispatchCustomMessage(Message message) {
        for (Listener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
