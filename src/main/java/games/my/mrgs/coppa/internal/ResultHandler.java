/*
 * Fans out the outcome of one flow to every listener. sendError and sendResult each post a single
 * task to the UI thread. That task walks the list given at construction and calls onShowFailed or
 * onShowFinished on each listener, in list order.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.List;

/**
 * The listeners of one COPPA flow; its result or error goes to each of them on the UI thread.
 */
public final class ResultHandler {

    private final List<MRGSCOPPA.OnShowResultListener> listeners;

    public ResultHandler(final List<MRGSCOPPA.OnShowResultListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Static, taking the handler as an argument; the listeners are called later, in the posted UI
     * task, not during this call.
     */
    public static void sendError(final ResultHandler handler, final MRGSError error) {
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MRGSCOPPA.OnShowResultListener listener : handler.listeners) {
                    listener.onShowFailed(error);
                }
            }
        });
    }

    public static void sendResult(final ResultHandler handler, final MRGSCOPPAShowResult.Reason reason) {
        // The result is built once before posting, so every listener receives the same object.
        final MRGSCOPPAShowResult result = new MRGSCOPPAShowResult(reason);
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MRGSCOPPA.OnShowResultListener listener : handler.listeners) {
                    listener.onShowFinished(result);
                }
            }
        });
    }
}
