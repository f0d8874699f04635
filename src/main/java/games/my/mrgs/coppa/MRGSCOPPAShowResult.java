/*
 * An immutable holder of one Reason, set at construction and read back through getReason.
 */
package games.my.mrgs.coppa;

/**
 * How the COPPA flow ended, or why it was not shown.
 */
public final class MRGSCOPPAShowResult {

    public enum Reason {
        /**
         * The dialog also gives UNKNOWN when the player closes the check page while the email is
         * still pending.
         */
        UNKNOWN,
        USER_OVERAGED,
        NO_AGREEMENT_UPDATES,
        AGREEMENT_ACCEPTED,
        OUTSIDE_SCOPE_COPPA
    }

    private final Reason reason;

    public MRGSCOPPAShowResult(final Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
