/*
 * Builds the COPPA errors through two factory methods, each pairing a fixed code in the COPPA
 * domain with its message. Because the constructor is private, these two kinds are the only ones
 * that can be made.
 */
package games.my.mrgs.coppa;

import games.my.mrgs.MRGSError;

/**
 * Why the COPPA flow could not be shown.
 */
public final class MRGSCOPPAException extends MRGSError {

    public static final String DOMAIN = "games.my.mrgs.coppa";
    public static final int ACTIVITY_NOT_FOUND = 1;
    public static final int APP_ID_NOT_SET = 2;

    private MRGSCOPPAException(final int code, final String message) {
        super(DOMAIN, code, message);
    }

    public static MRGSCOPPAException activityNotFound() {
        return new MRGSCOPPAException(ACTIVITY_NOT_FOUND, "Activity cannot be null");
    }

    public static MRGSCOPPAException appIdNotSet() {
        return new MRGSCOPPAException(APP_ID_NOT_SET, "appId and secret are not set, call setUp first");
    }
}
