/*
 * Checks what the static Device helper reports and does under Robolectric. Most tests first start
 * the app through TestApp, then set Android's shadowed services (memory info, Wi-Fi, file-system
 * stats, installed packages). Device's answers are then compared with those set values, so each
 * expectation is traced back to something the test arranged.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void describesTheDevice() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB in bytes; getMaxMemory must give 3072 for it, so the memory is reported in whole
        // mebibytes (3 × 1024).
        memory.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        activity.getSystemService(WifiManager.class).setWifiEnabled(true);

        assertEquals(Build.MODEL, Device.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, Device.getOSVersion());
        assertEquals("cocos2d-x stand-in", Device.getGlVendor());
        assertEquals("no GL surface", Device.getGlRenderer());
        assertEquals(3072, Device.getMaxMemory());
        assertTrue(Device.isNetworkAvailable());
        assertTrue(Device.isWiFiEnabled());
    }

    @Test
    public void freeSpaceIsInWholeMebibytesRoundedDown() {
        // Robolectric's ShadowStatFs blocks are 4096 bytes, so 262144 free blocks are exactly 1
        // GiB, that is 1024 MiB. One block fewer is 4096 bytes short of 1024 MiB, and rounding
        // down gives 1023.
        ShadowStatFs.registerStats("/data/a", 300000, 262144, 262144);
        ShadowStatFs.registerStats("/data/b", 300000, 262143, 262143);
        assertEquals(1024, Device.getFreeSpace("/data/a"));
        assertEquals(1023, Device.getFreeSpace("/data/b"));
    }

    @Test
    public void startsOtherAppsAndMakesFolders() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        ComponentName launcher = new ComponentName("com.other.game", "com.other.game.Main");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // The launcher activity is registered with a MAIN/LAUNCHER intent filter so that a launch
        // intent for the package can resolve to it; startApplication is then expected to start
        // exactly that component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        assertTrue(Device.isApplicationExist("com.other.game"));
        assertFalse(Device.isApplicationExist("com.missing.game"));
        Device.startApplication("com.other.game");
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        File folder = new File(activity.getFilesDir(), "a/b");
        assertTrue(Device.makeDir(folder.getPath()));
        assertTrue(folder.isDirectory());
        // Calling makeDir again on a folder that already exists must still give true.
        assertTrue(Device.makeDir(folder.getPath()));
    }
}
