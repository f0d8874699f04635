// Stand-in for Google Play services' sign-in (its service is not here): gives the token that the device's
// AccountManager keeps for a Google account it holds and the scope; an account it does not hold is refused,
// and a held account without a token first needs the user's consent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String CONSENT_ACTION = "com.google.android.gms.auth.CONSENT";

    /**
     * Google Play services' status on the device, 0 when they work. Only a test sets another value.
     */
    public static volatile int playServicesStatus = 0;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (playServicesStatus != 0) {
            throw new GooglePlayServicesAvailabilityException(playServicesStatus, "GooglePlayServicesNotAvailable", null);
        }
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                // Only a token already stored on the device is given; Google's service issues
                // fresh tokens and refuses calls on the main thread.
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    Intent consent = new Intent(CONSENT_ACTION).putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
                    throw new UserRecoverableAuthException("NeedPermission", consent);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
