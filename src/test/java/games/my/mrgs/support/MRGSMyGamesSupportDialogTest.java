/*
 * Exercises the support dialog under Robolectric: the URL its WebView loads, the file-access
 * permission flow with its rationale and settings alerts, the file chooser result, and the error
 * alert that closes the screen. The main looper is idled after each step that posts work, because
 * alerts and toasts appear only once queued tasks run. A second test round-trips
 * MRGSMyGamesSupportParams through a Parcel.
 */
package games.my.mrgs.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.TestService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MRGSMyGamesSupportDialogTest {

    /**
     * Runs pending main-thread work so the alert exists, then checks the newest alert's title and
     * message and returns it for clicking.
     */
    private static AlertDialog alert(String title, String message) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(alert).getTitle());
        assertEquals(message, shadowOf(alert).getMessage());
        return alert;
    }

    @Test
    public void theSupportScreenShowsTheUsersPageWithItsDialogs() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        MRGSUsers.getInstance().setUserId("player");
        MRGSMyGamesSupport support = MRGSMyGamesSupport.getInstance();
        support.setCustomUserId("custom");
        support.setWidgetTheme(MRGSMyGamesSupport.WidgetTheme.DARK);
        support.setSupportBranch("amazon");
        support.addAuthentication(new MRGSMyGamesSupport.Credential(
                MRGSMyGamesSupport.Credential.SocialNetwork.FACEBOOK, "fb-token"));
        // As the app's StatisticsManager.openSupport does
        MRGSMyGamesSupportDialog dialog = new MRGSMyGamesSupportDialog(activity);
        int theme = android.R.style.Theme_Material_Light_Dialog_Alert;
        dialog.setRequestRationalDialogParams("Access", "Files for support", theme);
        // Besides title, message and theme, the settings alert takes the toast text shown when the
        // user declines, "Not allowed", checked below.
        dialog.setRequestSettingsDialogParams("Access", "Open settings", "Not allowed", theme);
        dialog.setErrorMessage("Could not load page");
        dialog.setErrorTitle("Connection error");
        dialog.setErrorButton("Ok");
        dialog.setFullscreen(true);
        dialog.show();
        Dialog screen = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The query is stripped and the parameters listed in a fixed order, so the check does not
        // depend on their order in the URL: the custom user id is sent rather than "player", DARK
        // becomes "dark-default", and the credential becomes JSON with network "fb".
        assertEquals(System.getProperty("mrgs.host") + "/support/page test-app custom dark-default amazon "
                + "[{\"network\":\"fb\",\"token\":\"fb-token\"}]", String.join(" ", url.buildUpon().clearQuery().toString(),
                url.getQueryParameter("projectId"), url.getQueryParameter("userId"), url.getQueryParameter("theme"),
                url.getQueryParameter("branch"), url.getQueryParameter("auth")));

        String permission = MRGSMyGamesSupportDialog.FileAccess.PERMISSION;
        // With rationale set to true, the first file request shows the rationale alert before
        // asking for the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        List<Uri[]> picked = new ArrayList<>();
        WebChromeClient.FileChooserParams chooser = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        // Each chooser call appends one result to picked through picked::add, null when no file
        // was chosen.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, picked::add, chooser);
        alert("Access", "Files for support").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Rationale is turned off before the denied result, which is the state in which the
        // fragment offers the settings alert.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        activity.getFragmentManager().findFragmentByTag(MRGSMyGamesSupportDialog.FileAccess.TAG)
                .onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        // Declining the settings alert shows the toast and completes the first chooser with null.
        alert("Access", "Open settings").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());
        assertNull(picked.get(0));

        // With the permission granted, the chooser starts the intent from createIntent at once,
        // with no alert.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, picked::add, chooser);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Uri file = Uri.parse("content://files/1");
        // Request code 1 was used above for the permission result and 2 here for the pick result;
        // the fragment handles both.
        activity.getFragmentManager().findFragmentByTag(MRGSMyGamesSupportDialog.FileAccess.TAG)
                .onActivityResult(2, Activity.RESULT_OK, new Intent().setData(file));
        // The picked Uri comes back as the only element of the second callback's array.
        assertEquals(file, picked.get(1)[0]);

        // A load error on the page's URL brings up the alert built from setErrorTitle,
        // setErrorMessage and setErrorButton.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", url.toString());
        AlertDialog error = alert("Connection error", "Could not load page");
        assertEquals("Ok", error.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error button closes the whole support screen, not only the alert.
        assertFalse(screen.isShowing());
    }

    @Test
    public void supportParamsGoThroughAParcel() {
        MRGSMyGamesSupportParams params = new MRGSMyGamesSupportParams();
        params.setCode("code");
        params.setRequestSettingsDialogTheme(7);
        // A null title stays null after the round trip, while the unset error message comes back
        // as its default "Fail to load page".
        params.setErrorTitle(null);
        params.setFullscreen(true);
        params.setLocalizationLanguage("de");
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        MRGSMyGamesSupportParams copy = MRGSMyGamesSupportParams.CREATOR.createFromParcel(parcel);
        assertEquals("code 7 null Fail to load page true de", String.join(" ", copy.getCode(),
                "" + copy.getRequestSettingsDialogTheme(), copy.getErrorTitle(), copy.getErrorMessage(),
                "" + copy.isFullscreen(), copy.getLocalizationLanguage()));
    }
}
