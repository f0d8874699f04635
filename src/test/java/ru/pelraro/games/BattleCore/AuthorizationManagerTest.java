/*
 * Tests the game's Google account handling: listing accounts, the account picker, the add-account
 * screen and OAuth token requests, each result checked as a native call that TestApp records.
 * Token requests finish off the main thread, so tests poll with TestApp.idle or wait with
 * awaitNative. The Play Services test sets GoogleAuthUtil.playServicesStatus and restores it in
 * finally, so other tests see the services present.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationManagerTest {
    /**
     * Scope of the token request; setAuthToken below stores the token under this same string so
     * the retried request finds it.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";

    /**
     * A picker result carries the chosen name under KEY_ACCOUNT_NAME.
     */
    private static Intent account(String name) {
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    }

    @Test
    public void theChosenAccountGoesToNativeCodeAndACancelledPickerGivesNone() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("a@x", "com.google"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("b@y", "com.google"));
        // Names are joined with ';' in the order the accounts were added.
        assertEquals("a@x;b@y", AuthorizationManager.getAccounts());

        AuthorizationManager.chooseAccountIntent();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started with request code 21429; the consent screen below uses 21428.
        assertEquals(21429, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, account("b@y"));
        AuthorizationManager.chooseAccountIntent();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker reaches native code with an empty name, after the earlier chosen one.
        assertTrue(TestApp.nativeCalls().endsWith("setChoosenGoogleAccount(b@y)\nsetChoosenGoogleAccount()\n"));

        AuthorizationManager.openAddAccount();
        assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aTokenComesAfterTheUsersConsentAndNotForAnUnknownAccount() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        Account held = new Account("a@x", "com.google");
        shadowOf(AccountManager.get(activity)).addAccount(held);

        AuthorizationManager.getToken("a@x");
        ShadowActivity.IntentForResult consent = null;
        // Polls for up to 5000 ms, running TestApp.idle so the background request can start the
        // consent screen.
        for (long end = System.currentTimeMillis() + 5000; consent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            TestApp.idle();
            consent = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(21428, consent.requestCode);
        // Cancelling consent is reported to native code as a user cancel, with no token.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        TestApp.awaitNative("googleAuthTokenRequestCancelledByUser()");

        AccountManager.get(activity).setAuthToken(held, SCOPE, "token-1");
        // With the token stored, an OK result on the same consent lets the request finish with
        // token-1 and an empty error.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, account("a@x"));
        TestApp.awaitNative("setGoogleAuthToken(a@x, token-1, )");

        // An unknown account gives an empty token with BadUsername and also sends a metric with
        // objectId 601.
        AuthorizationManager.getToken("z@z");
        TestApp.awaitNative("setGoogleAuthToken(z@z, , BadUsername)");
        TestApp.awaitMetric("\"objectId\":601");
    }

    @Test
    public void missingPlayServicesShowTheirDialog() throws Exception {
        TestApp.start();
        // A nonzero status makes the token request show the Play Services dialog instead of
        // fetching a token.
        GoogleAuthUtil.playServicesStatus = 1;
        try {
            AuthorizationManager.getToken("a@x");
            for (long end = System.currentTimeMillis() + 5000; org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                TestApp.idle();
            }
        } finally {
            GoogleAuthUtil.playServicesStatus = 0;
        }
        // Cancelling that dialog ends the request with IOException and no token.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        TestApp.awaitNative("setGoogleAuthToken(a@x, , IOException)");
    }
}
