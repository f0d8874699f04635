/*
 * A call ends with either onSuccess and a result, or onFailure and the exception.
 */
package games.my.mrgs.coppa.internal.api;

/**
 * The answer of a COPPA server call, given on the thread that made it.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Exception exception);
}
