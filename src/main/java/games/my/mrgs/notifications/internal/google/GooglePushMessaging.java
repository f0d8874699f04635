/*
 * Adapts Firebase Cloud Messaging to the PushMessaging interface. initialize registers the default
 * FirebaseApp from the given context. getToken then asks FirebaseMessaging for the registration
 * token asynchronously and passes the outcome to the caller's Consumer from the task's completion
 * listener. initialize has to run first, because FirebaseMessaging.getInstance looks up the
 * default FirebaseApp.
 */
package games.my.mrgs.notifications.internal.google;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

public class GooglePushMessaging implements PushMessaging {

    private static final String TAG = "GooglePushMessaging";

    @Override
    public void getToken(final Consumer<String> callback) {
        MRGSLog.function();
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed task never reaches the caller as an exception: the cause is
                        // only logged and the callback gets null, so callers must read a null
                        // token as failure.
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            MRGSLog.d(TAG + " getToken() failed, cause: " + e);
                            callback.accept(null);
                            return;
                        }
                        String token = task.getResult();
                        MRGSLog.vp(TAG + " getToken(), " + token);
                        callback.accept(token);
                    }
                });
    }

    @Override
    public void initialize(Context context) {
        MRGSLog.function();
        FirebaseApp.initializeApp(context);
    }

}
