package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MRGSThreadUtil {
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static volatile Handler uiHandler;

    private MRGSThreadUtil() {
    }

    public static void invokeInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    /**
     * Always posts, so the runnable runs after the current UI task even when called on the UI
     * thread.
     */
    public static void invokeInUiThread(Runnable runnable) {
        uiHandler().post(runnable);
    }

    /**
     * Runs at once when called on the UI thread, and posts otherwise.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            invokeInUiThread(runnable);
        }
    }

    private static Handler uiHandler() {
        Handler handler = uiHandler;
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            uiHandler = handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
