/*
 * Lets the COPPA tests start from a new MRGSCOPPA and run its flow one step at a time. show closes
 * a dialog left open, asks for the flow, and runs the main looper until the callback answers or a
 * dialog with a WebView is showing. await bounds every wait and reports whether the condition
 * finally held.
 */
package games.my.mrgs.coppa.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.TestService;
import games.my.mrgs.coppa.MRGSCOPPA;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * A fresh COPPA for each test, and a flow run until it ends or its dialog shows.
 */
public final class CoppaFlow {

    /**
     * Starts the service and forgets the COPPA of an earlier test.
     */
    public static Activity start() throws Exception {
        Activity activity = TestService.start(MRGSPlatform.GOOGLE);
        // The singleton is cleared after the service starts, so the next getInstance builds a
        // COPPA for this service.
        Field instance = MRGSCOPPA.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return activity;
    }

    /**
     * The result's reason, the error's code, or the page that the dialog opened on.
     */
    public static Object show(Activity activity) {
        // A dialog still showing from an earlier step would satisfy the wait below at once, so it
        // is dismissed first.
        if (webView() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        Object[] outcome = new Object[1];
        MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity,
                (result, error) -> outcome[0] = result != null ? result.getReason() : error.getErrorCode());
        await(() -> outcome[0] != null || webView() != null);
        return outcome[0] != null ? outcome[0] : page();
    }

    public static WebView webView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WebView is taken as the first child of the dialog's content view; a missing or
        // closed dialog gives null.
        return dialog != null && dialog.isShowing()
                ? (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) : null;
    }

    public static String page() {
        String url = webView() == null ? null : shadowOf(webView()).getLastLoadedUrl();
        // Only the part after the last slash is kept, so "a/b/c.html" gives "c.html".
        return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean await(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms, about five seconds plus looper work; the final check tells
        // the caller whether the condition held at the end.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }
}
