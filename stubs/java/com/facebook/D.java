// Stand-in for the Facebook SDK's graph response (obfuscated name, the one the code calls;
// Facebook's servers are not here): the outcome of a request, with its error or none.
package com.facebook;

public class D {

    private final FacebookRequestError error;

    public D(FacebookRequestError error) {
        this.error = error;
    }

    /**
     * The error; null when the request succeeded.
     */
    public FacebookRequestError a() {
        return error;
    }
}
