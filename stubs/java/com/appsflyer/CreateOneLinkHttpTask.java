// Stand-in for the AppsFlyer SDK (ad attribution; its service is not here): the listener that the
// asynchronous link generation answers through.
package com.appsflyer;

public class CreateOneLinkHttpTask {

    private CreateOneLinkHttpTask() {
    }

    public interface ResponseListener {

        void onResponse(String link);

        void onResponseError(String error);
    }
}
