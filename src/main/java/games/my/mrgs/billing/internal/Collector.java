/*
 * collect hands its outcome to the callback, either as a result of type T or as an MRGSError.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSError;

/**
 * Gathers one kind of a store's data and reports it once.
 */
public interface Collector<T> {

    interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(MRGSError error);
    }

    void collect(ResultCallback<T> callback);
}
