// Stand-in for the Facebook SDK's graph response (obfuscated name, the one the code calls;
// Facebook's servers are not here): the outcome of a request, with its error or none.
package com.facebook;

public class D extends GraphResponse {

    public D(FacebookRequestError error) {
        super(null, null, error);
    }

    /**
     * The error; null when the request succeeded.
     */
    public FacebookRequestError a() {
        return getError();
    }
}
