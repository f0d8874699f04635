/*
 * Carries either a result of type T or an MRGSError back to the caller.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.MRGSError;

/**
 * The answer to a COPPA request, given on the UI thread.
 */
public interface OnResponseCallback<T> {

    void onSuccess(T result);

    void onFailure(MRGSError error);
}
