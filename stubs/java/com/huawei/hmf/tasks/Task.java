// Stand-in for the Huawei HMS Task API (its services are not here): the state of an asynchronous
// call, made by the stand-in that starts the call.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
