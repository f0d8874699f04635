/*
 * Builds a fixed integration summary for this module that always reports isEnabled as true,
 * without reading any state.
 */
package games.my.mrgs.support.internal;

import games.my.mrgs.internal.integration.DiagnosticInfo;

public final class SupportDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGSMyGamesSupport";

    private SupportDiagnostic() {}

    @Override
    public String getIntegrationResult() {
        // The resulting text is the module name and an opening brace, then a tab-indented
        // isEnabled: true line, then a closing brace on its own line.
        StringBuilder sb = new StringBuilder();
        sb.append("MRGSMyGamesSupport").append("{\n");
        sb.append("\tisEnabled: ").append(true).append('\n');
        sb.append("}");
        return sb.toString();
    }
}
