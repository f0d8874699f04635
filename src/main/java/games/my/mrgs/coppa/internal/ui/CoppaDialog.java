/*
 * Runs the COPPA flow in a dialog holding a web view. onCreate opens the pending page when emails
 * are saved, and the birthday page otherwise. The page's JavaScript calls arrive through Page,
 * which posts each one to the UI thread. onBirthday either ends the flow for an adult or loads the
 * email page. onEmail sends the address and saves the returned token, and onCheck asks the server
 * about every saved token. The flow ends through finish or, when a send fails, through dismiss and
 * sendError.
 */
package games.my.mrgs.coppa.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.CoppaIml;
import games.my.mrgs.coppa.internal.CoppaStorage;
import games.my.mrgs.coppa.internal.Email;
import games.my.mrgs.coppa.internal.OnResponseCallback;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The COPPA screens: a dialog whose web view shows one page of the assets at a time. The birthday
 * page comes first; a child then gives a parent's email, which stays pending until the parent
 * confirms it, and meanwhile sees the check page, or the restrict page when it is enabled. The
 * pages answer through the JavaScript object "coppa".
 */
public final class CoppaDialog extends Dialog {

    private static final String ASSETS_URL = "file:///android_asset/";
    private static final int ADULT_AGE = 13;

    private final CoppaOptions options;
    private final ResultHandler resultHandler;
    /**
     * The instance behind MRGSCOPPA must be a CoppaIml, or this cast throws ClassCastException
     * when the dialog is constructed.
     */
    private final CoppaIml coppa = (CoppaIml) MRGSCOPPA.getInstance();
    private WebView webView;

    private CoppaDialog(final Activity activity, final CoppaOptions options, final ResultHandler resultHandler) {
        super(activity);
        this.options = options;
        this.resultHandler = resultHandler;
        // The back button and outside touches cannot close the dialog, so it closes only through
        // the page's calls or a failed send.
        setCancelable(false);
    }

    public static void show(final Activity activity, final CoppaOptions options, final ResultHandler resultHandler) {
        // Posted because a Dialog is created and shown on the UI thread; show returns before the
        // dialog appears.
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CoppaDialog(activity, options, resultHandler).show();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Page(), "coppa");
        setContentView(webView);
        // A child with pending emails saved skips the birthday page and returns to the page where
        // the last flow stopped.
        load(coppa.getEmailStorage().hasSavedPendingEmails() ? getPendingFile() : options.getBirthdayFile());
    }

    private String getPendingFile() {
        return options.isRestrictEnabled() ? options.getRestrictFile() : options.getCheckFile();
    }

    private void load(final String file) {
        webView.loadUrl(ASSETS_URL + file);
    }

    private void finish(final MRGSCOPPAShowResult.Reason reason) {
        // The dialog is dismissed before notifying, and the listeners run in a later UI task, so
        // they see it already gone.
        dismiss();
        ResultHandler.sendResult(resultHandler, reason);
    }

    /**
     * A user who is 13 or older is kept as an adult and the flow ends; a child goes on to the
     * email page. A date that does not parse leaves the page as it is.
     */
    private void onBirthday(final String date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing rejects an impossible day or month instead of rolling it over into the
        // next one.
        format.setLenient(false);
        final Calendar adult = Calendar.getInstance();
        try {
            adult.setTime(format.parse(date));
        } catch (final ParseException e) {
            MRGSLog.d("CoppaDialog: not a birthday: " + date);
            return;
        }
        // The parsed birthday is at midnight. If the user was born thirteen years ago tomorrow,
        // this moment lies one day ahead, so after() is true and the email page loads. If the user
        // was born exactly thirteen years ago today, it is already past, so the user counts as
        // overaged.
        adult.add(Calendar.YEAR, ADULT_AGE);
        if (adult.after(Calendar.getInstance())) {
            load(options.getEmailFile());
        } else {
            coppa.getEmailStorage().trackAcceptedAdultUser();
            finish(MRGSCOPPAShowResult.Reason.USER_OVERAGED);
        }
    }

    private void onEmail(final String address) {
        coppa.sendEmail(address, new OnResponseCallback<MRGSSendEmailResult>() {
            @Override
            public void onSuccess(final MRGSSendEmailResult result) {
                final CoppaStorage storage = coppa.getEmailStorage();
                final List<Email> emails = storage.readEmails();
                // The new email is added to those already pending, so every address given keeps
                // its token and all of them are checked later.
                emails.add(Email.create(result.getEmail(), result.getToken()));
                storage.writeEmails(emails);
                load(getPendingFile());
            }

            @Override
            public void onFailure(final MRGSError error) {
                // A failed send closes the dialog and reports the error, which ends this flow.
                dismiss();
                ResultHandler.sendError(resultHandler, error);
            }
        });
    }

    /**
     * A parent's confirmation of any pending email ends the flow; otherwise the page says that
     * none came yet.
     */
    private void onCheck() {
        final CoppaStorage storage = coppa.getEmailStorage();
        // Every saved token is sent in one check; with none saved, the list is empty and the
        // server is still called.
        final List<String> tokens = new ArrayList<>();
        for (Email email : storage.readEmails()) {
            tokens.add(email.getToken());
        }
        coppa.checkEmails(tokens, new OnResponseCallback<MRGSCheckEmailResult>() {
            @Override
            public void onSuccess(final MRGSCheckEmailResult result) {
                if (result.isAccepted()) {
                    storage.trackAcceptedEmail();
                    storage.clearEmails();
                    finish(MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
                } else {
                    // The dialog stays open, so the page can offer another check or close.
                    webView.evaluateJavascript("notConfirmed()", null);
                }
            }

            @Override
            public void onFailure(final MRGSError error) {
                // A failed check is only logged and shown to the page like an unconfirmed one; the
                // flow does not end.
                MRGSLog.d("CoppaDialog: check failed: " + error);
                webView.evaluateJavascript("notConfirmed()", null);
            }
        });
    }

    /**
     * The pages' calls, made on the web view's own thread and handled on the UI thread.
     */
    final class Page {

        @JavascriptInterface
        public void birthday(final String date) {
            // Calls from the page arrive on a web view thread rather than the UI thread, so each
            // one is posted there before it touches the web view or the dialog.
            MRGSThreadUtil.runOnUiThread(() -> onBirthday(date));
        }

        @JavascriptInterface
        public void email(final String address) {
            MRGSThreadUtil.runOnUiThread(() -> onEmail(address));
        }

        @JavascriptInterface
        public void check() {
            MRGSThreadUtil.runOnUiThread(() -> onCheck());
        }

        /**
         * "Later" on the check page: the flow ends while the email stays pending.
         */
        @JavascriptInterface
        public void close() {
            // Ending with UNKNOWN leaves the saved emails untouched, unlike an accepted check,
            // which clears them.
            MRGSThreadUtil.runOnUiThread(() -> finish(MRGSCOPPAShowResult.Reason.UNKNOWN));
        }
    }
}
