/*
 * Carries the country code given by the server or read back from the device's prefs.
 */
package games.my.mrgs.gdpr.internal.data;

/**
 * The user's country as the server sees it: a two-letter code such as "US".
 */
public final class Country {
    public final String country;

    public Country(final String country) {
        this.country = country;
    }
}
