/*
 * Singleton that gathers facts about the device. Total memory, time zone and language come from
 * the platform. A generated id is stored through MRGS's user defaults and handed to a callback,
 * which runs on the caller's thread before getOpenUDID returns.
 */
package games.my.mrgs;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device that the SDK sends to its server.
 */
public final class MRGSDevice {
    private static final String OPEN_UDID_KEY = "MRGSDevice.OPEN_UDID";
    private static final MRGSDevice instance = new MRGSDevice();

    /**
     * Gets the id from getOpenUDID, on the same thread and before that call returns.
     */
    public interface CallbackOpenUDID {
        void result(String openUDID);
    }

    private MRGSDevice() {
    }

    public static MRGSDevice getInstance() {
        return instance;
    }

    /**
     * The device's memory in whole MiB, as text.
     */
    public String getHwMemoryMax() {
        ActivityManager manager = (ActivityManager) MRGService.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is counted in bytes, and the division by 1048576 truncates, so 3,000,000,000
        // bytes gives "2861".
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    /**
     * The time zone's id, for example "Europe/Moscow".
     */
    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The language code of the device's locale, for example "ru".
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device's id for the SDK: made on first use and kept in the user defaults, so it stays the
     * same for the app's life on the device.
     */
    public void getOpenUDID(CallbackOpenUDID callback) {
        String openUDID;
        // The lock makes the read, generate and store steps one unit within this process, so two
        // first-time callers cannot each make and store a different UUID.
        synchronized (this) {
            openUDID = MRGS.getUserDefaults(OPEN_UDID_KEY, null);
            if (openUDID == null) {
                openUDID = UUID.randomUUID().toString();
                MRGS.setUserDefaults(OPEN_UDID_KEY, openUDID);
            }
        }
        // The callback runs outside the lock, so a slow callback does not block other callers.
        callback.result(openUDID);
    }
}
