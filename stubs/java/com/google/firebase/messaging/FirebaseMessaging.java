// Stand-in for Firebase Cloud Messaging (its servers are not here): the registration token is made
// once for the device and kept in the app's preferences; a background thread completes the task.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        // This gives a new object on each call, unlike Firebase's single instance.
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        final Task<String> task = new Task<>();
        new Thread(() -> task.setResult(keptToken(context))).start();
        return task;
    }

    private static synchronized String keptToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("firebase.messaging", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
