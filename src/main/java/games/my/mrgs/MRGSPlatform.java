/*
 * MRGServiceParams carries one of these values; the three-argument MRGService.service picks
 * GOOGLE.
 */
package games.my.mrgs;

/**
 * The store and services the app runs on; it picks the billing and the push messaging.
 */
public enum MRGSPlatform {
    GOOGLE,
    HUAWEI,
    FACEBOOK_CLOUD
}
