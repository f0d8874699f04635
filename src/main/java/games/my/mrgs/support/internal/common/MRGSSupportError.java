package games.my.mrgs.support.internal.common;

import games.my.mrgs.MRGSError;

/**
 * Errors of the support module, in their own domain.
 */
public final class MRGSSupportError {
    public static final String DOMAIN = "games.my.mrgs.support";

    private MRGSSupportError() {
    }

    public static MRGSError newError(int code, String message) {
        return new MRGSError(DOMAIN, code, message);
    }
}
