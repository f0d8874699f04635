/*
 * Handles Google account selection and OAuth token retrieval for the native game layer.
 * chooseAccountIntent opens the system account picker, and getToken starts a GetTokenTask. The
 * hosting activity must forward its results to onActivityResult, which passes them on to the
 * native setChoosenGoogleAccount, getToken or googleAuthTokenRequestCancelledByUser. Request code
 * 21429 marks the picker result, and 21428 marks a recovery screen launched by the task; a
 * successful recovery restarts getToken with the returned account. Token outcomes reach the native
 * setGoogleAuthToken, posted to the GL thread when an activity is present.
 */
package ru.pelraro.games.BattleCore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AuthorizationManager {
    /**
     * OAuth2 scope string passed to GoogleAuthUtil.getToken, limited to the user's email address.
     */
    private static final String SCOPE_USERNAME_EMAIL = "oauth2:https://www.googleapis.com/auth/userinfo.email";

    public static void chooseAccountIntent() {
        // Only accounts of type "com.google" are offered; the picker's result comes back through
        // onActivityResult under request code 21429.
        Intent chooseAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        BattleCoreActivity.getActivity().startActivityForResult(chooseAccountIntent, 21429);
    }

    public static String getAccounts() {
        AccountManager am = AccountManager.get(Cocos2dxActivity.getContext());
        Account[] accounts;
        try {
            accounts = am.getAccountsByType("com.google");
        } catch (Exception e) {
            Log.d(AccountManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean isFirstIteration = true;
        for (Account account : accounts) {
            if (isFirstIteration) {
                isFirstIteration = false;
            } else {
                sb.append(";");
            }
            sb.append(account.name);
        }
        return sb.toString();
    }

    /**
     * The AsyncTask is created and executed on the UI thread, so callers on any thread go through
     * runOnUiThread; the token itself is fetched in doInBackground.
     */
    public static void getToken(final String account) {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GetTokenTask(BattleCoreActivity.getActivity(), account, SCOPE_USERNAME_EMAIL).execute();
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        String account = "";
        // Request codes other than these two are ignored.
        switch (requestCode) {
            case 21428:
                if (resultCode == Activity.RESULT_CANCELED) {
                    googleAuthTokenRequestCancelledByUser();
                } else if (resultCode == Activity.RESULT_OK) {
                    // After a recovery screen succeeds, the token request is retried for the
                    // account name returned in the extras.
                    account = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    getToken(account);
                } else {
                    Log.d("AuthorizationManager", "Something wrong!");
                }
                break;
            case 21429:
                // account stays "" unless the picker returned RESULT_OK, so a cancelled pick still
                // reaches setChoosenGoogleAccount, as an empty email.
                if (resultCode == Activity.RESULT_OK) {
                    account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    Log.d("AuthorizationManager", "AccountManager 1 " + account);
                }
                Log.d("AuthorizationManager", "AccountManager 2 " + account);
                setChoosenGoogleAccount(account);
                break;
        }
    }

    public static void openAddAccount() {
        Cocos2dxActivity activity = BattleCoreActivity.getActivity();
        Intent dialogIntent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
        activity.startActivity(dialogIntent);
    }

    public static native void setGoogleAuthToken(String email, String token, String errMessage);

    private static native void setChoosenGoogleAccount(String email);

    public static native void googleAuthTokenRequestCancelledByUser();

    /**
     * Fetches one token off the UI thread for a fixed email and scope. Success and the IOException
     * and GoogleAuthException failures report through callSetGoogleAuthToken; the two recoverable
     * cases first involve the user.
     */
    static class GetTokenTask extends AsyncTask<Void, Void, Void> {
        private BattleCoreActivity activity;
        private String email;
        private String scope;

        GetTokenTask(BattleCoreActivity activity, String email, String scope) {
            this.activity = activity;
            this.scope = scope;
            this.email = email;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String token = GoogleAuthUtil.getToken(activity, this.email, this.scope);
                callSetGoogleAuthToken(this.email, token, "");
            } catch (final GooglePlayServicesAvailabilityException playEx) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(
                                playEx.getConnectionStatusCode(),
                                activity,
                                0,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        callSetGoogleAuthToken(email, "", "IOException");
                                    }
                                }
                        ).show();
                    }
                });
            } catch (UserRecoverableAuthException recEx) {
                // Launches the recovery screen; its result arrives in onActivityResult under 21428
                // rather than being reported here.
                Intent recoveryIntent = recEx.getIntent();
                activity.startActivityForResult(recoveryIntent, 21428);
            } catch (IOException ioEx) {
                StatisticsManager.sendGameErrorMetric(StatisticsManager.GET_GOOGLE_TOKEN_IO_EXCEPTION);
                callSetGoogleAuthToken(email, "", ioEx.getMessage());
            } catch (GoogleAuthException authEx) {
                StatisticsManager.sendGameErrorMetric(StatisticsManager.GET_GOOGLE_TOKEN_AUTH_EXCEPTION);
                callSetGoogleAuthToken(this.email, "", authEx.getMessage());
            }
            return null;
        }

        /**
         * Logs any null argument together with the current stack trace, then forwards all three
         * values to native code. With an activity, the native call is posted to the GL thread;
         * without one, it runs on the calling thread, here the background worker.
         */
        private void callSetGoogleAuthToken(final String email, final String token, final String message) {
            if (token == null || email == null || message == null) {
                Log.d("AuthorizationManager", "email = " + email + ", token = " + token + ", message = " + message);
                Log.d("AuthorizationManager", Arrays.toString(Thread.currentThread().getStackTrace()));
            }
            if (activity == null) {
                Log.e(BattleCoreActivity.TAG, "callSetGoogleAuthToken no activity");
                AuthorizationManager.setGoogleAuthToken(email, token, message);
            } else {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AuthorizationManager.setGoogleAuthToken(email, token, message);
                    }
                });
            }
        }
    }
}
