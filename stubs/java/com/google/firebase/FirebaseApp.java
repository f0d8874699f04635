// Stand-in for Firebase's app (its services are not here): keeps the app context that the
// Firebase stand-ins work in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // This always replaces the app; Firebase keeps the first one and gives null when its keys
        // are missing.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /**
     * Throws while initializeApp has not been called.
     */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
