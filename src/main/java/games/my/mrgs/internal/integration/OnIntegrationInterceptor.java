/*
 * checkIntegration calls onInterceptRequest on every such module before sending, and calls
 * onIntegrationResult only when the server answers.
 */
package games.my.mrgs.internal.integration;

/**
 * A module that adds to the integration check's request and reads its answer.
 */
public interface OnIntegrationInterceptor {
    void onInterceptRequest(CheckIntegrationRequest request);

    void onIntegrationResult(CheckIntegrationResult result);
}
