/*
 * Base for the per-part reports; logReport prints each non-empty result under results and each
 * non-empty recommendation under recommendations.
 */
package games.my.mrgs.internal.integration;

/**
 * What one part of the SDK reports in the integration check. Made once per part by
 * MRGSIntegrationCheck.getDiagnosticInfo.
 */
public abstract class DiagnosticInfo {

    public abstract String getIntegrationResult();

    /**
     * Empty when the part has nothing to advise.
     */
    public String getRecommendations() {
        return "";
    }
}
