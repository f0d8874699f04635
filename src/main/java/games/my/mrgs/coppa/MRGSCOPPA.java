package games.my.mrgs.coppa;

import android.app.Activity;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.CoppaIml;

/**
 * Public entry point for the COPPA flow. The only instance this class creates is a CoppaIml, built
 * lazily by getInstance. Callers should go through getInstance rather than subclassing.
 */
public abstract class MRGSCOPPA {

    protected static final String TAG = "MRGSCOPPA";

    private static MRGSCOPPA instance;

    /**
     * @return instance of the MRGSCOPPA
     */
    public static MRGSCOPPA getInstance() {
        // Reads the field into a local so the common path touches it once. The lock is taken only
        // while no instance exists yet.
        MRGSCOPPA result = instance;
        if (result == null) {
            synchronized (MRGSCOPPA.class) {
                // Re-checked under the lock so that two threads racing here still create a single
                // CoppaIml.
                result = instance;
                if (result == null) {
                    instance = result = new CoppaIml();
                }
            }
        }
        return result;
    }

    /**
     * Get advanced parameters for service.
     *
     * @return parameters
     */
    public abstract MRGSCOPPAParameters getParameters();

    /**
     * Set up listener on display coppa already was handled.
     *
     * @param listener to display result
     */
    public abstract void setOnShowResultListener(OnShowResultListener listener);

    /**
     * Set up coppa environment.
     *
     * @param appId     identifier of application
     * @param appSecret password to access to service
     */
    public abstract void setUp(String appId, String appSecret);

    /**
     * Try to show an Coppa flow if need.
     *
     * @param activity the activity
     */
    public abstract void showCoppaFlowIfNeed(Activity activity);

    /**
     * Try to show an Coppa flow if need. Return result via callback.
     *
     * @param activity the activity
     * @param callback callback to handle result
     */
    public abstract void showCoppaFlowIfNeed(Activity activity, OnShowResultCallback callback);

    /**
     * Listener to handle an result of Coppa flow
     */
    public interface OnShowResultListener {
        /**
         * Called when flow was not handled.
         *
         * @param error details
         */
        void onShowFailed(MRGSError error);

        /**
         * Called when flow was successfully ended.
         *
         * @param result details
         */
        void onShowFinished(MRGSCOPPAShowResult result);
    }

    /**
     * Called when flow was handled.
     */
    public interface OnShowResultCallback {
        /**
         * Called when flow was handled.
         *
         * @param result is not null if everything is ok
         * @param error  is not null if not ok
         */
        void onShowResult(MRGSCOPPAShowResult result, MRGSError error);
    }
}
