/*
 * Supplies fixed asset paths for the four COPPA pages and keeps the restrict switch in a volatile
 * field.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.MRGSCOPPAParameters;

/**
 * The pages shipped in the SDK's assets; the restrict page is off until the app enables it.
 */
final class COPPAParameters extends MRGSCOPPAParameters {

    /**
     * Volatile, so a change made on one thread is seen by reads on another; the switch starts out
     * false.
     */
    private volatile boolean restrictEnabled;

    @Override
    public String getBirthdayFile() {
        return "coppa/birthday.html";
    }

    @Override
    public String getEmailFile() {
        return "coppa/email.html";
    }

    @Override
    public String getCheckFile() {
        return "coppa/check.html";
    }

    @Override
    public String getRestrictFile() {
        return "coppa/restrict.html";
    }

    @Override
    public boolean isRestrictEnabled() {
        return restrictEnabled;
    }

    @Override
    public void setRestrictEnabled(final boolean enabled) {
        restrictEnabled = enabled;
    }
}
