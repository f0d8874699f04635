package games.my.mrgs.utils;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the SDK, under the app's private files folder.
 */
public final class MRGSFileManager {
    private MRGSFileManager() {
    }

    /**
     * The SDK's folder, with a trailing slash.
     */
    public static String getWritableAppPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mrgs/";
    }

    public static String getWritableAppPath() {
        return getWritableAppPath(MRGService.getAppContext());
    }

    /**
     * The folder of the values that outlive the app's own state, such as the push token.
     */
    public static String getPastboardPath() {
        return getWritableAppPath() + "pastboard/";
    }

    /**
     * Null when the file is missing or cannot be read.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager cannot read " + path, e);
            return null;
        }
    }

    /**
     * Makes the missing folders of the path, then replaces the file.
     */
    public static boolean writeFile(byte[] data, String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager cannot write " + path, e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
