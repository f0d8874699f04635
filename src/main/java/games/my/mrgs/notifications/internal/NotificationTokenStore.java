/*
 * Keeps the push token in a single user-defaults entry: saving writes it, reading wraps it in an
 * Optional, and clearing writes null.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.optional.Optional;

/**
 * Keeps a push token that came while the app was not active, until the next registration takes it.
 */
final class NotificationTokenStore {
    private static final String PUSH_TOKEN_KEY = "MRGSPushNotifications.TOKEN";

    private NotificationTokenStore() {
    }

    static void savePushToken(String token) {
        MRGS.setUserDefaults(PUSH_TOKEN_KEY, token);
    }

    static Optional<String> getPushToken() {
        // The null default turns a missing entry into an empty Optional.
        return Optional.ofNullable(MRGS.getUserDefaults(PUSH_TOKEN_KEY, null));
    }

    static void clearPushToken() {
        MRGS.setUserDefaults(PUSH_TOKEN_KEY, null);
    }
}
