// Stand-in for Google Play services' error dialog (its service is not here): a plain dialog that says Play
// services are unavailable, with their status.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int status, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        // requestCode is ignored, and no button offers to install or update, unlike Play services'
        // dialog.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable (status " + status + ").")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
