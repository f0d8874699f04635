/*
 * Fetches the push token, queues it for the MRGS server, and keeps it encoded in a file.
 * runService starts obtainTokenAndSend, which asks MRGSPushMessaging for a token on a background
 * thread. If that token is empty, it falls back to the token held in NotificationTokenStore, then
 * sends it and saves it. The callback body and sendTokenToServerAsync both lock on
 * MRGSPushNotificationHandler.class, so registrations from the two paths are sent one at a time.
 * readToken undoes saveToken with the same key and returns an empty string when the file is
 * missing or decoding fails.
 */
package games.my.mrgs.notifications.internal;

import android.os.Build;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.nio.charset.Charset;

public final class NotificationHandler {
    private static final String TAG = "[" + MRGSPushNotificationHandler.class.getSimpleName() + "] ";

    static String getTokenPath() {
        // readToken and saveToken both resolve the file through here, so they always address the
        // same file.
        return MRGSFileManager.getPastboardPath() + "token.dat";
    }

    private static void obtainTokenAndSend() {
        // The token request starts off the calling thread; a failure thrown while starting it is
        // caught below and only logged.
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                MRGSPushMessaging.getInstance().getToken((String token) -> {
                    // Shares this lock with sendTokenToServerAsync, so the send-and-save steps
                    // here never overlap a send from that path.
                    synchronized (MRGSPushNotificationHandler.class) {
                        try {
                            MRGSLog.d(TAG + " obtainToken() result: " + token);
                            // An empty fetched token falls back to the stored one, which is then
                            // cleared so that it is used only once.
                            if (MRGSStringUtils.isEmpty(token)) {
                                Optional<String> storedToken = NotificationTokenStore.getPushToken();
                                if (!(storedToken.isPresent() && !MRGSStringUtils.isEmpty(storedToken.get()))) {
                                    MRGSLog.d(TAG + " obtainToken() failed, cause:  token is null");
                                } else {
                                    token = storedToken.get();
                                    MRGSLog.d(TAG + " obtainToken() result from settings: " + token);
                                    NotificationTokenStore.clearPushToken();
                                }
                            }
                            // Sends first and then saves. When both the fetched and the stored
                            // token are empty, nothing is sent or written.
                            if (!MRGSStringUtils.isEmpty(token)) {
                                sendRegistrationToServer(token);
                                saveToken(token);
                            }
                        } catch (Throwable t) {
                            MRGSLog.d(TAG + " obtainToken() failed, cause: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                MRGSLog.d(TAG + " obtainToken() failed, cause: " + t);
            }
        });
    }

    static String readToken() {
        byte[] tokenByte = MRGSFileManager.readFile(getTokenPath());
        // A missing or unreadable token file yields an empty string rather than null, and so does
        // a failed decode below.
        if (tokenByte == null) {
            return "";
        }

        byte[] decoded = MRGS.decode(
                tokenByte,
                MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes()
        );

        if (decoded == null) {
            return "";
        }

        // saveToken encodes with token.getBytes(), which also uses the default charset, so the
        // text round-trips on the same device.
        return new String(decoded, Charset.defaultCharset());
    }

    public static void runService() {
        // Below API level 9 it only logs an error and returns, so no token is fetched or sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            MRGSLog.error(TAG + "GCM is not supported on API level < 9");
            return;
        }

        obtainTokenAndSend();
    }

    static void saveToken(String token) {
        // Must use the same key as readToken; changing either one leaves existing token files
        // unreadable.
        byte[] encryptedToken = MRGS.encode(token.getBytes(),
                MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes()
        );

        MRGSFileManager.writeFile(encryptedToken, getTokenPath());
    }

    private static void sendRegistrationToServer(String token) {
        // The diagnostic is marked when the request is queued, not when the server confirms it.
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class).sendPushTokenToServer();

        MRGSMap jGet = new MRGSMap();
        // The GET part names the action, and the POST part carries the token, time zone,
        // test-device flag and language.
        jGet.put("GET", new MRGSMap("action", "deviceToken"));

        MRGSMap jPost = new MRGSMap();
        jPost.addObject("deviceToken", token);
        jPost.addObject("timeZone", MRGSDevice.getInstance().getTimeZone());
        jPost.addObject("testDevice", DeviceUtils.isTestDevice());
        jPost.addObject("language", MRGSDevice.getInstance().getLanguage());
        jGet.put("POST", jPost);

        MRGSTransferManager.addToSendingBuffer(jGet);

        MRGSLog.d(TAG + "Token has been sent to MRGS server");
    }

    static void sendTokenToServerAsync(final String token) {
        // Unlike obtainTokenAndSend, this path does not save the token to file, and exceptions are
        // only logged.
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                synchronized (MRGSPushNotificationHandler.class) {
                    sendRegistrationToServer(token);
                }
            } catch (Exception e) {
                MRGSLog.error(TAG + "Fail to register GCM", e);
            }
        });
    }
}
