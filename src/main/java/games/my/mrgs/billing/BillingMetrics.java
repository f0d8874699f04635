/*
 * Turns each step of a purchase into a named metric event and passes it to
 * MRGSMobTrackingDispatcher. The Facebook and Huawei billings log the purchased step when the
 * store reports a payment, before the receipt check.
 */
package games.my.mrgs.billing;

import games.my.mrgs.internal.MRGSMobTrackingDispatcher;

/**
 * The steps of a purchase flow, handed on to the app's trackers as metric events.
 */
final class BillingMetrics {
    private BillingMetrics() {
    }

    static void logPurchasingEvent() {
        log("billing_purchasing");
    }

    static void logPurchasedEvent() {
        log("billing_purchased");
    }

    static void logCanceledEvent() {
        log("billing_canceled");
    }

    static void logFailedEvent() {
        log("billing_failed");
    }

    private static void log(String event) {
        // All four events go out with the same number arguments; only the name differs.
        MRGSMobTrackingDispatcher.dispatchMetricEvent(event, 1, 0, 0);
    }
}
