/*
 * Fetches the device's Google advertising ID and limit-ad-tracking flag once through the Play
 * services identifier client and caches them in one shared object. getClient hands out that single
 * instance, and getInfo does the fetch on first use and stores the result. getId and hasId only
 * read the cache and never start a fetch, so they report null or false until getInfo has
 * succeeded.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.identifier.IdClient;

public final class GoogleAdvertisingIdClient implements IdClient {

    /**
     * Volatile so that the unlocked first read in getClient sees a fully built instance without
     * taking the lock on every call.
     */
    private static volatile IdClient instance = null;

    public static IdClient getClient() {
        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (GoogleAdvertisingIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new GoogleAdvertisingIdClient();
                }
            }
        }
        return localInstance;
    }

    GoogleAdvertisingIdClient() {
    }

    /**
     * Written only by getInfo and never cleared; null means no fetch has succeeded yet.
     */
    private volatile Info info = null;

    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public Info getInfo(final Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        Info res = this.info;
        if (res == null) {
            synchronized (this) {
                res = this.info;
                // Rechecked under the lock so that two threads arriving together make only one
                // blocking SDK call. If that call throws, info stays null and the next getInfo
                // tries again.
                if (res == null) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    this.info = res = new GoogleInfo(adInfo);
                }
            }
        }
        return res;
    }

    @Override
    public boolean hasId() {
        // A cached result can still hold a null ID, so both checks are needed.
        return info != null && info.getId() != null;
    }

    private static final class GoogleInfo implements Info {

        private final String advertisingId;
        private final boolean isLimitAdTrackingEnabled;

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "GoogleAdvertising.Info{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

        private GoogleInfo(AdvertisingIdClient.Info adInfo) {
            this.advertisingId = adInfo.getId();
            this.isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
        }
    }
}
