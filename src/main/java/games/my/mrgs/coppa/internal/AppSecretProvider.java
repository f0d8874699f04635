/*
 * Asks the CoppaIml for the app secret at every get instead of keeping a copy of it.
 */
package games.my.mrgs.coppa.internal;

/**
 * The app secret given to setUp, read when a request is made.
 */
public final class AppSecretProvider {

    private final CoppaIml coppa;

    public AppSecretProvider(final CoppaIml coppa) {
        this.coppa = coppa;
    }

    public String get() {
        return coppa.getAppSecret();
    }
}
