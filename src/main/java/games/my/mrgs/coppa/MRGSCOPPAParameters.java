/*
 * Implementations return the four page file names and hold the restrict switch behind a getter and
 * setter pair.
 */
package games.my.mrgs.coppa;

/**
 * The pages of the COPPA flow (files in the app's assets) and whether the restrict page is shown
 * while a parent has not confirmed yet.
 */
public abstract class MRGSCOPPAParameters {

    public abstract String getBirthdayFile();

    public abstract String getEmailFile();

    public abstract String getCheckFile();

    public abstract String getRestrictFile();

    /**
     * Reports the value that was last given to setRestrictEnabled.
     */
    public abstract boolean isRestrictEnabled();

    /**
     * When enabled, a child whose parent has not confirmed yet sees the restrict page, which only
     * a parent's confirmation closes, instead of the check page.
     */
    public abstract void setRestrictEnabled(boolean enabled);
}
