// Stand-in for Facebook Gaming's app-to-user notifications (Facebook's servers, which deliver them,
// are not here): checks the request as the server would and answers the callback with its outcome.
package com.facebook.gamingservices.cloudgaming;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

public class AppToUserNotificationSender {

    private AppToUserNotificationSender() {
    }

    /**
     * Schedules the notification to reach the signed-in player after the interval (seconds).
     */
    public static void scheduleAppToUserNotification(String title, String body, Bitmap media, int timeInterval,
                                                     String payload, GraphRequest.Callback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String problem = null;
        if (token == null || token.isExpired()) {
            problem = "no signed-in player";
        } else if (title == null || title.isEmpty() || body == null || body.isEmpty()) {
            problem = "title and body are required";
        } else if (media == null) {
            problem = "media is required";
        } else if (timeInterval < 0) {
            problem = "time interval cannot be negative";
        }
        // The callback runs at once on the calling thread and nothing is delivered; the SDK posts
        // a request and answers later.
        callback.onCompleted(new GraphResponse(null, null, problem == null ? null : new FacebookRequestError(problem)));
    }
}
