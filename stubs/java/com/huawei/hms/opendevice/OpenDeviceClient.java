// Stand-in for Huawei HMS Core's open device id (ODID; the device service is not here): a
// background thread completes the task with the id kept in the app's preferences (made on first
// use), or fails it while the service is missing.
package com.huawei.hms.opendevice;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

import java.util.UUID;

public class OpenDeviceClient {

    private final Context context;

    OpenDeviceClient(Context context) {
        this.context = context;
    }

    public Task<OdidResult> getOdid() {
        final IdTask task = new IdTask();
        new Thread(() -> {
            if (OpenDevice.serviceMissing) {
                task.exception = new IllegalStateException("HMS Core is missing");
            } else {
                task.result = new OdidResult(keptId(context));
            }
            task.complete = true;
        }).start();
        return task;
    }

    /**
     * The id lives in this app's own preferences, so clearing the app's data or reinstalling makes
     * a new one, whereas HMS Core's ODID is shared by the same developer's apps on the device.
     */
    private static synchronized String keptId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("hms.opendevice", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    private static final class IdTask extends Task<OdidResult> {

        private volatile boolean complete = false;
        private OdidResult result;
        private Exception exception;

        @Override
        public boolean isComplete() {
            return complete;
        }

        @Override
        public boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public OdidResult getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
