/*
 * Static wrappers over android.util.Log with one fixed tag. function() takes the caller's short
 * class name and method name from a new stack trace.
 */
package games.my.mrgs;

import android.util.Log;

/**
 * The SDK's log. Every line goes to logcat under one tag; vp lines are the verbose ones that may
 * carry private data.
 */
public final class MRGSLog {
    private static final String TAG = "MRGS";

    private MRGSLog() {
    }

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null", so every call logs some text.
        Log.d(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void vp(String message) {
        // Gives the same output as v; the two methods differ only in name.
        Log.v(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Logs the name of the calling method, for example "GoogleBilling.buyItem".
     */
    public static void function() {
        Log.d(TAG, caller());
    }

    /**
     * The flag marks a call that came back from a server or store answer.
     */
    public static void function(boolean isCallback) {
        // Both function overloads call caller() directly, which keeps the frame depth that
        // caller() expects.
        Log.d(TAG, caller() + (isCallback ? " (callback)" : ""));
    }

    private static String caller() {
        // Frame 0 is caller(), frame 1 is function(), and frame 2 is the method that called
        // function(). This depth holds only while caller() is reached straight from a function
        // overload.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // With fewer than three frames there is no caller to name.
        if (trace.length < 3) {
            return "unknown";
        }
        String className = trace[2].getClassName();
        // Only the simple class name is kept: "games.my.mrgs.billing.GoogleBilling" gives
        // "GoogleBilling". A nested class keeps its $ part, for example
        // "MRGSPurchaseEvent$GooglePurchaseEvent".
        return className.substring(className.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
    }
}
