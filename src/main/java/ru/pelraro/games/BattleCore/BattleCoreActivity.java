package ru.pelraro.games.BattleCore;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine shows the game, and this side starts the SDK and serves native
 * code's requests that need an activity.
 */
public class BattleCoreActivity extends Cocos2dxActivity {
    public static final String TAG = "BattleCore";
    private static final int PERMISSIONS_REQUEST_CODE = 21430;

    private static BattleCoreActivity activity;

    private final SuperSonicHelper superSonicHelper = new SuperSonicHelper();
    private String permissionsCancelText;

    public static BattleCoreActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        new StatisticsManager().initMRGS(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JniBridge.onApplicationStopped();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthorizationManager.onActivityResult(requestCode, resultCode, data);
    }

    public SuperSonicHelper getSuperSonicHelper() {
        return superSonicHelper;
    }

    /**
     * The permissions of the manifest that are not granted yet.
     */
    public List<String> getPermissions() {
        List<String> permissions = new ArrayList<>();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPermissions: " + e);
        }
        return permissions;
    }

    /**
     * Explains the permissions with the text of descrId, then asks for them. When the user refuses
     * one, the text of cancelId follows. Native code hears when the check is over.
     */
    public void checkPermissions(final List<String> permissions, String descrId, String cancelId) {
        permissionsCancelText = Localization.tr(cancelId);
        new AlertDialog.Builder(this)
                .setTitle(Localization.tr("LID Android permissions header"))
                .setMessage(Localization.tr(descrId))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setTitle(Localization.tr("LID Android permissions header"))
                        .setMessage(permissionsCancelText)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                JniBridge.setCheckingAndroidPermissions(false);
                            }
                        })
                        .show();
                return;
            }
        }
        JniBridge.setCheckingAndroidPermissions(false);
    }

    /**
     * Copies the image file into the device's gallery.
     */
    public void sendPictureToGallery(String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.e(TAG, "sendPictureToGallery: the gallery refused " + path);
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("the gallery gave no stream for " + uri);
            }
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "sendPictureToGallery: " + e);
            getContentResolver().delete(uri, null, null);
        }
    }
}
