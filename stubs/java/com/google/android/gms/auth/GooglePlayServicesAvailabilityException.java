// Stand-in for Google Play services' sign-in (its service is not here): Play services are missing or
// unusable; getConnectionStatusCode() gives their status.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int status;

    public GooglePlayServicesAvailabilityException(int status, String message, Intent intent) {
        super(message, intent);
        this.status = status;
    }

    public int getConnectionStatusCode() {
        return status;
    }
}
