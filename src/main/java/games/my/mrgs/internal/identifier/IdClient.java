/*
 * Lets callers treat every id provider alike; Info pairs the id that was fetched with whether the
 * user limits ad tracking.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

/**
 * A device id from one provider. getInfo fetches it, blocking, and keeps it; getId and hasId tell
 * what was kept.
 */
public interface IdClient {

    String getId();

    Info getInfo(Context context) throws Exception;

    boolean hasId();

    interface Info {

        String getId();

        boolean isLimitAdTrackingEnabled();
    }
}
