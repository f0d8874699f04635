// Stand-in for the Huawei HMS Task API (its services are not here): the state of an asynchronous
// call, made by the stand-in that starts the call, and the listeners that hear its outcome on the
// main thread.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {

    private final List<OnSuccessListener<TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        successListeners.add(listener);
        tell();
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        tell();
        return this;
    }

    /**
     * Hands the outcome of a complete task to the listeners added so far, on the main thread; the
     * stand-in that completes the task calls it, and each listener added later hears it at once.
     */
    protected synchronized void tell() {
        if (!isComplete()) {
            return;
        }
        final List<OnSuccessListener<TResult>> success = new ArrayList<>(successListeners);
        final List<OnFailureListener> failure = new ArrayList<>(failureListeners);
        successListeners.clear();
        failureListeners.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isSuccessful()) {
                for (OnSuccessListener<TResult> listener : success) {
                    listener.onSuccess(getResult());
                }
            } else {
                for (OnFailureListener listener : failure) {
                    listener.onFailure(getException());
                }
            }
        });
    }
}
