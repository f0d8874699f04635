// Stand-in for Facebook Gaming's cloud login (the cloud player and Facebook's servers are not
// here): init signs the player in with a new access token that lasts a day, and the game then runs
// in the cloud.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.Date;
import java.util.UUID;

public class CloudGameLoginHandler {

    private static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    private static volatile boolean isRunningInCloud;

    private CloudGameLoginHandler() {
    }

    public static AccessToken init(Context context, int timeoutInSeconds) throws FacebookException {
        if (context == null) {
            throw new FacebookException("no context to sign in from");
        }
        // timeoutInSeconds is ignored and the token is made up here; the SDK waits up to that
        // timeout for the cloud's sign-in.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        isRunningInCloud = true;
        return token;
    }

    public static boolean isRunningInCloud() {
        return isRunningInCloud;
    }
}
