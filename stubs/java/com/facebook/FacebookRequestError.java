// Stand-in for the Facebook SDK's request error (Facebook's servers are not here): why a request
// failed.
package com.facebook;

public class FacebookRequestError {

    private final String message;

    public FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
