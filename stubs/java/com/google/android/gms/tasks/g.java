// Stand-in for the Google Play services task (obfuscated name, the one the code calls; its services
// are not here): the result of an asynchronous call, completed by the stand-in that starts the call;
// a listener added before or after completion hears it once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class g<TResult> {

    private final List<c_2<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * Adds a listener; on a complete task it is called at once.
     */
    public g<TResult> a(c_2<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public synchronized Exception a() {
        return exception;
    }

    public synchronized TResult b() {
        return result;
    }

    public synchronized boolean e() {
        return complete && exception == null;
    }

    public void setResult(TResult value) {
        complete(value, null);
    }

    public void setException(Exception error) {
        complete(null, error);
    }

    private void complete(TResult value, Exception error) {
        List<c_2<TResult>> waiting;
        synchronized (this) {
            result = value;
            exception = error;
            complete = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (c_2<TResult> listener : waiting) {
            listener.onComplete(this);
        }
    }
}
