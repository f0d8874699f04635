// Stand-in for the Google Play services task listener (obfuscated name, the one the code calls; its
// services are not here): hears that a task is complete.
package com.google.android.gms.tasks;

public interface c_2<TResult> {

    void onComplete(g<TResult> task);
}
