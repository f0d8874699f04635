/*
 * Gives the server's base address from one system property, falling back to DEFAULT_URL when the
 * property is not set.
 */
package games.my.mrgs.internal;

/**
 * The address of the SDK's server. It is one setting, the system property "mrgs.host", read here
 * and nowhere else; without it the SDK uses DEFAULT_URL.
 */
public final class MRGSHost {
    public static final String PROPERTY = "mrgs.host";
    public static final String DEFAULT_URL = "https://mrgs.example";

    /**
     * The base address without a trailing slash, for example "https://mrgs.example".
     */
    public String getUrl() {
        String url = System.getProperty(PROPERTY, DEFAULT_URL);
        // Only one trailing slash is cut, so a value ending in two slashes keeps one; callers add
        // their own slash after the address.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
