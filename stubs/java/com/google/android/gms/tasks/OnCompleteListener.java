// Stand-in for the Google Play services task listener (its services are not here): hears that a task
// is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
