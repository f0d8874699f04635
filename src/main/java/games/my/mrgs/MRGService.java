/*
 * The SDK's entry point. Static methods start the service through MRGServiceImpl and give access
 * to the shared state, while the instance methods are answered by the implementation. appContext
 * and serviceParams are static and volatile, so any thread sees them once they are set. MRGS,
 * MRGSDevice and the billings read the context through getAppContext.
 */
package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGServiceImpl;

/**
 * The SDK's service. The app starts it once with service(); the modules of the SDK start with it.
 */
public abstract class MRGService {
    /**
     * Set by the service, or earlier by a push that wakes the process before the app starts it.
     */
    protected static volatile Context appContext;
    /**
     * Null until the service is started.
     */
    protected static volatile MRGServiceParams serviceParams;

    /**
     * Starts the service on the Google platform.
     */
    public static void service(@NonNull Activity activity, @NonNull String appId, @NonNull String secret) {
        // Builds the params with MRGServiceParams.init for GOOGLE, which checks the id and the
        // secret, and then calls the two-argument overload.
        service(activity, MRGServiceParams.init(appId, secret, MRGSPlatform.GOOGLE));
    }

    public static void service(@NonNull Activity activity, @NonNull MRGServiceParams params) {
        MRGServiceImpl.start(activity, params);
    }

    /**
     * The one service; before it is started it holds no activity and the app counts as not active.
     */
    public static MRGService getInstance() {
        return MRGServiceImpl.getService();
    }

    public static Context getAppContext() {
        // Null until it is set; MRGS's user defaults and the billings' store clients need it to be
        // set.
        return appContext;
    }

    /**
     * The activity that the app shows now, or the one it showed last.
     */
    public abstract Activity getCurrentActivity();

    /**
     * True while an activity of the app is started.
     */
    public abstract boolean isAppActive();

    /**
     * Sends the integration check to the server and logs what each module reports.
     */
    public abstract void checkIntegration();
}
