/*
 * Process-wide singleton that gives out the app id from the parameters the service was started
 * with.
 */
package games.my.mrgs;

/**
 * The app as the SDK's server knows it.
 */
public final class MRGSApplication {
    private static final MRGSApplication instance = new MRGSApplication();

    private MRGSApplication() {
    }

    public static MRGSApplication getInstance() {
        return instance;
    }

    /**
     * Null until the service is started.
     */
    public String getAppId() {
        // The volatile field is read once into a local, so the null check and the call use the
        // same value even if the service starts in between.
        MRGServiceParams params = MRGService.serviceParams;
        return params != null ? params.getAppId() : null;
    }
}
