/*
 * Writes each metric event, given by number or by code, and each purchase as one log line under
 * the same tag.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;

/**
 * Hands metric events and purchases on to the ad-attribution trackers of the app. This build has
 * no tracker, so each one is only logged.
 */
public final class MRGSMobTrackingDispatcher {
    private static final String TAG = "[MobTracking] ";

    private MRGSMobTrackingDispatcher() {
    }

    public static void dispatchMetricEvent(int metricId, int value, int level, int objectId) {
        MRGSLog.v(TAG + "metric " + metricId + " " + value + " " + level + " " + objectId);
    }

    public static void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {
        MRGSLog.v(TAG + "metric " + metricCode + " " + value + " " + level + " " + objectId);
    }

    public static void dispatchPurchase(String skuDetails, String purchaseData, String signature) {
        // Logs through MRGSLog.vp instead of v, and only the purchase JSON goes into the line.
        MRGSLog.vp(TAG + "purchase " + purchaseData);
    }
}
