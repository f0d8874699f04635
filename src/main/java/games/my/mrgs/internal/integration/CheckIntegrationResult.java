/*
 * Wraps the server's answer to the integration check so that modules get it through
 * onIntegrationResult; only its own package can make one.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSMap;

public final class CheckIntegrationResult {
    private final MRGSMap originalResponse;

    CheckIntegrationResult(MRGSMap originalResponse) {
        this.originalResponse = originalResponse;
    }

    /**
     * The server's answer as it came.
     */
    public MRGSMap getOriginalResponse() {
        return originalResponse;
    }
}
