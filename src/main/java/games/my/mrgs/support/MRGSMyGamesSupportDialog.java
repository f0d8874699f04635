/*
 * Collects display texts into a MRGSMyGamesSupportParams through the setters; show() then opens a
 * dialog holding a WebView on the support page that pageUrl builds. A failed page load goes to
 * showError, whose button dismisses the whole dialog. When the page asks for a file, its
 * ValueCallback goes to the headless FileAccess fragment, which shares the same params. The
 * fragment runs the permission and picker flow, answers the callback and then removes itself.
 */
package games.my.mrgs.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.support.internal.api.MRGSSupportApiImpl;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The support screen: the support server's page for the project and the user, in the support's
 * theme and branch. When the page cannot load, it shows the error texts; when the page asks for a
 * file, it asks for file access with the rationale and settings texts.
 */
public class MRGSMyGamesSupportDialog {
    private final Activity activity;
    /**
     * One params object, passed by reference to every FileAccess this dialog starts, so setters
     * also change a file request already running.
     */
    private final MRGSMyGamesSupportParams params = new MRGSMyGamesSupportParams();

    public MRGSMyGamesSupportDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog that explains why file access is needed, shown before Android asks again.
     */
    public void setRequestRationalDialogParams(String header, String text, int theme) {
        params.setRequestRationalDialogHeader(header);
        params.setRequestRationalDialogText(text);
        params.setRequestRationalDialogTheme(theme);
    }

    /**
     * The dialog that leads to the app's settings once file access was refused for good; the toast
     * message is shown when the user does not go there.
     */
    public void setRequestSettingsDialogParams(String header, String text, String toastMessage, int theme) {
        params.setRequestSettingsDialogHeader(header);
        params.setRequestSettingsDialogText(text);
        params.setRequestSettingsToastMessage(toastMessage);
        params.setRequestSettingsDialogTheme(theme);
    }

    public void setErrorMessage(String errorMessage) {
        params.setErrorMessage(errorMessage);
    }

    public void setErrorTitle(String errorTitle) {
        params.setErrorTitle(errorTitle);
    }

    public void setErrorButton(String errorButton) {
        params.setErrorButton(errorButton);
    }

    public void setFullscreen(boolean fullscreen) {
        // Read when show() builds the Dialog, choosing the fullscreen theme or the dialog theme;
        // changing it later does not alter an open dialog.
        params.setFullscreen(fullscreen);
    }

    /**
     * Shows the page. As the user may write to the support there, the next tickets check asks the
     * server again.
     */
    public void show() {
        MRGSMyGamesSupport support = MRGSMyGamesSupport.getInstance();
        // Without the support instance nothing is shown; the call is only logged as an error.
        if (support == null) {
            MRGSLog.error("MRGSMyGamesSupportDialog show called but MRGSMyGamesSupportModule not initialized");
            return;
        }
        support.setUserHasInSupport();
        // Fullscreen uses the device's fullscreen no-action-bar theme, otherwise its dialog theme;
        // both have no action bar.
        final Dialog dialog = new Dialog(activity, params.isFullscreen()
                ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On newer Android, WebViewClient's default onReceivedError(request, error)
                // forwards to this older overload only for main-frame failures, so a failed image
                // or script does not close the page.
                showError(dialog);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Only the page itself counts: a 404 for the page shows the error, a 404 for an
                // icon on it does not.
                if (request.isForMainFrame()) {
                    showError(dialog);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> files, FileChooserParams chooser) {
                FileAccess.start(activity, params, files, chooser.createIntent());
                // Returning true tells the WebView that the callback will be answered;
                // FileAccess.finish does that.
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Loaded last, after both clients are set, so errors of this very load reach showError.
        webView.loadUrl(pageUrl(support));
    }

    /**
     * The page is the support server's, for the project, the user (the custom one first), the
     * theme, the branch and the user's social network credentials.
     */
    private static String pageUrl(MRGSMyGamesSupport support) {
        // A non-empty custom user id wins over the current user's; a null result is sent as an
        // empty userId.
        String userId = MRGSStringUtils.isNotEmpty(support.getCustomUserId())
                ? support.getCustomUserId() : MRGSUsers.getInstance().getCurrentUserId();
        JSONArray credentials = new JSONArray();
        for (MRGSMyGamesSupport.Credential credential : support.getAuthentications()) {
            // Each credential becomes one JSON object, and the array is sent as a single JSON
            // string in "auth".
            credentials.put(new JSONObject(credential.toMRGSMap()));
        }
        // The address is the host's URL, then PATH, then "page"; appendQueryParameter
        // percent-encodes each value, including the JSON in "auth".
        return Uri.parse(((MRGServiceImpl) MRGService.getInstance()).getHost().getUrl() + MRGSSupportApiImpl.PATH + "page")
                .buildUpon()
                .appendQueryParameter("projectId", support.getProjectId())
                .appendQueryParameter("userId", userId == null ? "" : userId)
                .appendQueryParameter("theme", support.getWidgetTheme().themeName)
                .appendQueryParameter("branch", support.getSupportBranch())
                .appendQueryParameter("auth", credentials.toString())
                .build().toString();
    }

    private void showError(final Dialog dialog) {
        // The alert cannot be cancelled, so only its button closes it, and that button dismisses
        // the support dialog too.
        new AlertDialog.Builder(activity)
                .setTitle(params.getErrorTitle())
                .setMessage(params.getErrorMessage())
                .setPositiveButton(params.getErrorButton(), (alert, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    /**
     * Gets the file that the page asks for: asks for read access first (explaining why when Android
     * advises it, and leading to the app's settings when access was refused for good), then lets
     * the user pick the file. One that Android makes again after the app was killed has no page
     * waiting and removes itself.
     */
    public static final class FileAccess extends Fragment {
        /**
         * Tag under which start() adds the fragment.
         */
        static final String TAG = "MRGSMyGamesSupportFileAccess";
        /**
         * From API 33 the image permission is asked for, below it external storage read access.
         */
        static final String PERMISSION = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        /**
         * Request codes of the permission request and of the picker.
         */
        private static final int REQUEST_PERMISSION = 1;
        private static final int REQUEST_FILE = 2;

        /**
         * Set only by start() and not saved, so a fragment Android makes again has all three null.
         */
        private MRGSMyGamesSupportParams params;
        private ValueCallback<Uri[]> files;
        private Intent chooser;

        static void start(Activity activity, MRGSMyGamesSupportParams params, ValueCallback<Uri[]> files, Intent chooser) {
            FileAccess fileAccess = new FileAccess();
            fileAccess.params = params;
            fileAccess.files = files;
            fileAccess.chooser = chooser;
            // The fragment has no view; commitAllowingStateLoss lets the add go through even after
            // the activity saved its state, where commit would throw.
            activity.getFragmentManager().beginTransaction().add(fileAccess, TAG).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // files is null only in a fragment Android made again; finish(null) then answers
            // nothing and just removes it.
            if (files == null) {
                finish(null);
            } else if (getActivity().checkPermission(PERMISSION, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED) {
                // Access already granted goes straight to the picker.
                pick();
            } else if (shouldShowRequestPermissionRationale(PERMISSION)) {
                // The rationale dialog's OK asks for the permission, its Cancel gives the page no
                // file.
                new AlertDialog.Builder(getActivity(), params.getRequestRationalDialogTheme())
                        .setTitle(params.getRequestRationalDialogHeader())
                        .setMessage(params.getRequestRationalDialogText())
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> requestPermissions(new String[]{PERMISSION}, REQUEST_PERMISSION))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish(null))
                        .setCancelable(false)
                        .show();
            } else {
                // No rationale is advised, so Android's own prompt is shown directly.
                requestPermissions(new String[]{PERMISSION}, REQUEST_PERMISSION);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The results array is empty when the request was interrupted, which counts as
            // refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pick();
            } else if (shouldShowRequestPermissionRationale(PERMISSION)) {
                // Rationale still advised after a refusal means the user may be asked again later,
                // so this request just ends without a file.
                finish(null);
            } else {
                new AlertDialog.Builder(getActivity(), params.getRequestSettingsDialogTheme())
                        .setTitle(params.getRequestSettingsDialogHeader())
                        .setMessage(params.getRequestSettingsDialogText())
                        .setPositiveButton(text(params.getRequestSettingsPositiveButton(), android.R.string.ok),
                                (dialog, which) -> {
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getActivity().getPackageName(), null)));
                                    // finish runs right after opening the settings, so this
                                    // request ends without a file even if the user grants access
                                    // there.
                                    finish(null);
                                })
                        .setNegativeButton(text(params.getRequestSettingsNegativeButton(), android.R.string.cancel),
                                (dialog, which) -> {
                                    Toast.makeText(getActivity(), params.getRequestSettingsToastMessage(),
                                            Toast.LENGTH_LONG).show();
                                    finish(null);
                                })
                        .setCancelable(false)
                        .show();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the single returned Uri is used; a cancelled picker (RESULT_CANCELED) or an
            // empty result gives null.
            boolean isPicked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            finish(isPicked ? new Uri[]{data.getData()} : null);
        }

        private CharSequence text(String text, int defaultText) {
            // Only null falls back; an empty string is kept as it is.
            return text != null ? text : getText(defaultText);
        }

        private void pick() {
            try {
                startActivityForResult(chooser, REQUEST_FILE);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the chooser intent, the page gets null.
                finish(null);
            }
        }

        private void finish(Uri[] picked) {
            if (files != null) {
                files.onReceiveValue(picked);
                // Cleared after the answer, so the callback is answered at most once; a later
                // finish only removes the fragment.
                files = null;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
