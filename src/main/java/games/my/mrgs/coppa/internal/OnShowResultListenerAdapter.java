/*
 * Adapts the two-method listener to a single-method callback, so one function receives both
 * outcomes and tells them apart by which argument is null.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;

/**
 * Hands a flow's result or error to a callback, the other argument null.
 */
final class OnShowResultListenerAdapter implements MRGSCOPPA.OnShowResultListener {

    private final MRGSCOPPA.OnShowResultCallback callback;

    /**
     * The callback is not checked here, so a null callback fails only when an outcome arrives.
     */
    OnShowResultListenerAdapter(final MRGSCOPPA.OnShowResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onShowFailed(final MRGSError error) {
        callback.onShowResult(null, error);
    }

    @Override
    public void onShowFinished(final MRGSCOPPAShowResult result) {
        callback.onShowResult(result, null);
    }
}
