/*
 * Collects notification integration status for the diagnostic report: whether initialization ran,
 * whether a push token was queued for the server, and whether the server reported a certificate.
 * initialized(), sendPushTokenToServer() and onIntegrationResult() set the state,
 * getIntegrationResult prints it, and getRecommendations turns the certificate state into advice.
 * The certificate state has three values, with null meaning no integration result has arrived yet.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.integration.DiagnosticInfo;

public final class NotificationDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGSNotifications";

    private static final String J_EMPTY_CERTIFICATE = "empty_notifications_certificate";
    private static final int FALSE_DEFAULT = 0;

    private boolean isInitialized;
    /**
     * Boxed so that null can mean no result yet; that case prints as unknown and yields the
     * connectivity advice.
     */
    private Boolean hasNotificationCertificate;
    private boolean isPushTokenSentToServer;

    private NotificationDiagnostic() {
        // can't be instantiated other way than as a diagnostic info
    }

    @Override
    public String getIntegrationResult() {
        String certificateStatus = "unknown";
        if (hasNotificationCertificate != null) {
            certificateStatus = Boolean.toString(hasNotificationCertificate);
        }

        // The isEnabled line is fixed text and does not depend on any field.
        return TAG
                + "{"
                + "\n\t"
                + "isEnabled: true"
                + "\n\t"
                + "isInitialized: " + isInitialized
                + "\n\t"
                + "isPushTokenSentToServer: " + isPushTokenSentToServer
                + "\n\t"
                + "isCertificateUpToDate: " + certificateStatus
                + "\n"
                + "}";
    }

    @Override
    public String getRecommendations() {
        // No integration result has arrived, so the certificate could not be checked either way.
        if (hasNotificationCertificate == null) {
            return TAG + ": " + "Couldn't validate certificate. Make sure you have a stable internet connection and try aging." + "\n";
        }

        if (!hasNotificationCertificate) {
            return TAG + ": Push notification server key was not added to https://console.example. We can't send push notifications without it. Please add a valid push notification server key in app settings at https://console.example. Learn more: https://console.example/Doc/ru/notification/add-keys/#android" + "\n";
        }

        // An empty string means nothing to recommend: the certificate is known to be present.
        return "";
    }

    public void initialized() {
        isInitialized = true;
    }

    void onIntegrationResult(MRGSMap result) {
        // A missing key falls back to 0, which counts as having a certificate; any other value,
        // for example 1, sets hasNotificationCertificate to false.
        int hasCertificate = (int) result.get(J_EMPTY_CERTIFICATE, FALSE_DEFAULT);
        hasNotificationCertificate = hasCertificate == FALSE_DEFAULT;
    }

    public void sendPushTokenToServer() {
        isPushTokenSentToServer = true;
    }
}
