// Stand-in for Facebook Gaming cloud's requests to the cloud (the cloud and Facebook's servers are
// not here): holds the callback type that hears a request's answer.
package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

public class DaemonRequest {

    private DaemonRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
