// Stand-in for the Google Play services Task API (its services are not here): the state of an
// asynchronous call, made by the stand-in that starts the call.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
