/*
 * Holds the settings the service starts with. The id, secret and platform are fixed at creation
 * through init, which checks them first, while the two icon names can be set later.
 * MRGSApplication reads the app id from the instance that MRGService keeps.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.utils.Preconditions;

/**
 * Settings of the service: the app's id and secret, the platform, and the icons of notifications.
 */
public final class MRGServiceParams {
    private final String appId;
    private final String secret;
    private final MRGSPlatform platform;
    /**
     * The icon names are the only mutable fields and have no synchronization.
     */
    private String pushIcon;
    private String pushIconLarge;

    /**
     * The constructor is private, so every instance is made through init and passes its checks.
     */
    private MRGServiceParams(String appId, String secret, MRGSPlatform platform) {
        this.appId = appId;
        this.secret = secret;
        this.platform = platform;
    }

    public static MRGServiceParams init(@NonNull String appId, @NonNull String secret, @NonNull MRGSPlatform platform) {
        // Each argument is checked before the instance exists. The messages state the rules: the
        // id and secret must be non-empty, and the platform must be non-null.
        Preconditions.checkStringNotEmpty(appId, "appId cannot be null or empty.");
        Preconditions.checkStringNotEmpty(secret, "secret cannot be null or empty.");
        Preconditions.checkNotNull(platform, "platform cannot be null");
        return new MRGServiceParams(appId, secret, platform);
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }

    /**
     * Name of the drawable shown as the small icon of a notification; null means the app's icon.
     */
    public String getPushIcon() {
        return pushIcon;
    }

    public void setPushIcon(String pushIcon) {
        this.pushIcon = pushIcon;
    }

    /**
     * Name of the drawable for the large icon; null when it is not set.
     */
    public String getPushIconLarge() {
        return pushIconLarge;
    }

    public void setPushIconLarge(String pushIconLarge) {
        this.pushIconLarge = pushIconLarge;
    }
}
