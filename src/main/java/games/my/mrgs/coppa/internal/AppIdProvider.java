/*
 * Asks the CoppaIml for the app id at every get instead of keeping a copy.
 */
package games.my.mrgs.coppa.internal;

/**
 * The app id given to setUp, read when a request is made.
 */
public final class AppIdProvider {

    private final CoppaIml coppa;

    public AppIdProvider(final CoppaIml coppa) {
        this.coppa = coppa;
    }

    public String get() {
        return coppa.getAppId();
    }
}
