// Stand-in for the Facebook SDK's graph request (Facebook's servers are not here): holds the callback
// type of a request.
package com.facebook;

public class GraphRequest {

    /**
     * Cannot be built here, unlike the SDK's GraphRequest, which is constructed and then executed.
     */
    private GraphRequest() {
    }

    /**
     * Hears the outcome of a request.
     */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
