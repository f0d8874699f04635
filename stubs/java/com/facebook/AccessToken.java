// Stand-in for the Facebook SDK's access token (Facebook's servers are not here): the token of the
// signed-in player and its expiry.
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    /**
     * The token of the signed-in player; null while nobody is signed in.
     */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only stores the token; the SDK also caches it and tells AccessTokenTracker listeners.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * True once the expiry has passed.
     */
    public boolean isExpired() {
        return !new Date().before(expires);
    }

    public String getToken() {
        return token;
    }
}
