// Stand-in for Google Play services' app set id (the device service is not here): a background
// thread completes the task with the id kept in the app's preferences (made on first use), or
// fails it while the service is missing.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class AppSetIdClient {

    private final Context context;

    AppSetIdClient(Context context) {
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        final Task<AppSetIdInfo> task = new Task<>();
        new Thread(() -> {
            if (AppSet.serviceMissing) {
                task.setException(new IllegalStateException("Google Play services are missing"));
            } else {
                task.setResult(new AppSetIdInfo(keptId(context)));
            }
        }).start();
        return task;
    }

    private static synchronized String keptId(Context context) {
        // The id lives in this app's preferences, so other apps of the same developer get a
        // different id, unlike Play services' app set id.
        SharedPreferences preferences = context.getSharedPreferences("gms.appset", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
