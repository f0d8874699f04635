/*
 * Static queries and actions on the device for the game: model and OS strings, GL strings, memory,
 * network state, free storage, launching or checking other installed packages, and creating
 * directories. Methods that need a Context take it from BattleCoreActivity.getActivity(). Several
 * failures fall back to 0, false or a log line instead of throwing. The GL strings are read from
 * Cocos2dxRenderer fields as they stand at call time.
 */
package ru.pelraro.games.BattleCore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import games.my.mrgs.MRGSDevice;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class Device
{
    private static final String TAG = "Device";
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getGlVendor() {
        return Cocos2dxRenderer.glVendor;
    }

    public static String getGlRenderer() {
        return Cocos2dxRenderer.glRenderer;
    }

    /**
     * Parses the MRGS hardware memory value as an int. A null value, or one that Integer.parseInt
     * rejects such as "2048MB", yields 0.
     */
    public static int getMaxMemory() {
        int maxMemory = 0;
        try {
            String memoryValue = MRGSDevice.getInstance().getHwMemoryMax();
            if (memoryValue != null) {
                maxMemory = Integer.parseInt(memoryValue);
            }
        } catch (Exception ex) {
            maxMemory = 0;
        }
        return maxMemory;
    }

    /**
     * Returns false when there is no active network or it is not connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)BattleCoreActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static boolean isWiFiEnabled() {
        // Reports whether the Wi-Fi radio is switched on, not whether it is connected; any
        // exception gives false.
        boolean isWifiEnabled = false;
        try {
            WifiManager wifiManager = (WifiManager)BattleCoreActivity.getActivity().getSystemService(Context.WIFI_SERVICE);
            isWifiEnabled = wifiManager.isWifiEnabled();
        } catch (Exception ex) {
            Log.d(TAG, "isWiFiEnabled(): finish");
        }
        return isWifiEnabled;
    }

    public static long getFreeSpace(String path) {
        StatFs statFs = new StatFs(path);
        // Available blocks are divided by 1024*1024 first and then multiplied by block size,
        // giving megabytes. For example, 2,097,152 blocks of 4096 bytes give 2.0 * 4096 = 8192;
        // the cast drops any fraction.
        long appFreeSpaceInMb = (long) ((statFs.getAvailableBlocks() / 1024. / 1024.) * statFs.getBlockSize());
        return appFreeSpaceInMb;
    }

    public static void startApplication(String appName) {
        Activity activity = BattleCoreActivity.getActivity();

        // Launcher intent limited to the given package; the loop below narrows it to one concrete
        // activity when one resolves.
        Intent componentRequest = new Intent()
                .setPackage(appName)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(componentRequest, 0);

        // An empty list leaves the intent with only package, action and category set, and
        // startActivity resolves it itself.
        if (apps != null) {
            // only the first resolved activity is used
            for (ResolveInfo app : apps) {
                componentRequest.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                break;
            }
        } else {
            Log.e(TAG, String.format("Cannot resolve application '%s' activities", appName != null ? appName : "null"));
        }

        // A package with no launchable activity ends in ActivityNotFoundException, which is only
        // logged.
        try {
            activity.startActivity(componentRequest);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, ex.getMessage() != null ? ex.getMessage() : "null");
        }
    }

    public static boolean isApplicationExist(String packageName) {
        Activity activity = BattleCoreActivity.getActivity();
        Context context = activity.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException maps to false.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the path already exists; otherwise it returns the result of mkdirs, which
     * also creates any missing parent directories.
     */
    public static boolean makeDir(String path)
    {
        File dir = new File(path);
        if (dir.exists())
        {
            return true;
        }
        else
        {
            return dir.mkdirs();
        }
    }
}
