/*
 * Gets either the thrown error or a Response holding the typed result.
 */
package games.my.mrgs.support.internal.api;

/**
 * The answer to a request of the support server, called on a background thread.
 */
public interface Callback<T> {
    void onFailure(Throwable error);

    void onResponse(Response<T> response);
}
