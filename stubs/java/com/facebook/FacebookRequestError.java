// Stand-in for the Facebook SDK's request error (Facebook's servers are not here): why a request
// failed, its code and message.
package com.facebook;

public class FacebookRequestError {

    /**
     * The code of an error that has none of its own.
     */
    public static final int INVALID_ERROR_CODE = -1;

    private final int code;
    private final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public FacebookRequestError(String message) {
        this(INVALID_ERROR_CODE, message);
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Gives only the message; the SDK's also lists the error codes.
        return "FacebookRequestError: " + message;
    }
}
