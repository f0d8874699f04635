package games.my.mrgs;

import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.metrics.MetricsCenter;

import java.util.Locale;

/**
 * Class for simple metrics report.
 *
 * Example of custom metric:
 * <pre>{@code
 * #define VIEW_SHOW_CHALLENGE 12
 * MRGSMetrics.addMetric(VIEW_SHOW_CHALLENGE);
 * }</pre>
 */
public final class MRGSMetrics
{
    private static final String LOG_TAG = "[METRICS] ";
    /**
     * Base metric for all game run events
     */
    public static final int APP_RUN = -1;
    public static final int APP_RUN_REG_OBJECT = 1;
    public static final int APP_RUN_RESUME_OBJECT = 2;
    public static final int APP_RUN_CLEAN_START_OBJECT = 3;
    public static final int NOTIFICATION_SHOW = -6;
    public static final int NOTIFICATION_CLICK = -7;

    /**
     * Adds simple custom standard metric
     *
     * @param metricID custom metric id
     */
    public static void addMetric(final int metricID) {
            // Locale.US keeps the numbers in the log line in ASCII digits whatever the device
            // locale is.
            MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%d, 1, 0, 0)", metricID));
            MetricEvent event = MetricEvent.newEvent(metricID)
                    .setValue(1)
                    .setLevel(0)
                    .setObjectId(0)
                    .build();
            // The event reaches MetricsCenter before the dispatcher, so if the dispatcher throws,
            // the event has already been recorded.
            MetricsCenter.getInstance().addEvent(event);
            MRGSMobTrackingDispatcher.dispatchMetricEvent(metricID, 1, 0, 0);
    }

    /**
     * Adds simple named metric
     *
     * @param metricName custom metric name
     */
    public static void addMetric(final String metricName) {
            // A null name is printed as "null" in the log. What happens to it afterwards depends
            // on MetricEvent.
            MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%s, 1, 0, 0)", metricName));
            MetricEvent event = MetricEvent.newEvent(metricName)
                    .setValue(1)
                    .setLevel(0)
                    .setObjectId(0)
                    .build();
            MetricsCenter.getInstance().addEvent(event);
            MRGSMobTrackingDispatcher.dispatchMetricEvent(metricName, 1, 0, 0);
    }

    /**
     * Adds advanced metric
     *
     * @param metricID custom metric id
     * @param value    custom value
     */
    public static void addMetric(final int metricID, final int value) {
            MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%d, %d, 0, 0)", metricID, value));
            MetricEvent event = MetricEvent.newEvent(metricID)
                    .setValue(value)
                    .setLevel(0)
                    .setObjectId(0)
                    .build();
            MetricsCenter.getInstance().addEvent(event);
            MRGSMobTrackingDispatcher.dispatchMetricEvent(metricID, value, 0, 0);
    }

    /**
     * Adds advanced named metric
     *
     * @param metricName custom metric name
     * @param value      custom value
     */
    public static void addMetric(final String metricName, int value) {
        MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%s, %d, 0, 0)", metricName, value));
        MetricEvent event = MetricEvent.newEvent(metricName)
                .setValue(value)
                .setLevel(0)
                .setObjectId(0)
                .build();
        MetricsCenter.getInstance().addEvent(event);
        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricName, value, 0, 0);
    }

    /**
     * Adds advanced metric
     *
     * @param metricID   custom metric id
     * @param value      custom value
     * @param gameLevels custom level
     */
    public static void addMetric(final int metricID, final int value, final int gameLevels) {
        MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%d, %d, %d, 0)", metricID, value, gameLevels));
        MetricEvent event = MetricEvent.newEvent(metricID)
                .setValue(value)
                .setLevel(gameLevels)
                .setObjectId(0)
                .build();
        MetricsCenter.getInstance().addEvent(event);
        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricID, value, gameLevels, 0);
    }

    /**
     * Adds advanced named metric
     *
     * @param metricName custom metric name
     * @param value      custom value
     * @param gameLevels custom level
     */
    public static void addMetric(final String metricName, final int value, final int gameLevels) {
        MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%s, %d, %d, 0)", metricName, value, gameLevels));
        MetricEvent event = MetricEvent.newEvent(metricName)
                .setValue(value)
                .setLevel(gameLevels)
                .setObjectId(0)
                .build();
        MetricsCenter.getInstance().addEvent(event);
        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricName, value, gameLevels, 0);
    }

    /**
     * Adds advanced metric
     *
     * @param metricID   custom metric id
     * @param value      custom value
     * @param gameLevels custom level
     * @param objectID   internal game object id
     */
    public static void addMetric(final int metricID, final int value, final int gameLevels, final int objectID) {
        MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%d, %d, %d, %d)", metricID, value, gameLevels, objectID));
        MetricEvent event = MetricEvent.newEvent(metricID)
                .setValue(value)
                .setLevel(gameLevels)
                .setObjectId(objectID)
                .build();
        MetricsCenter.getInstance().addEvent(event);
        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricID, value, gameLevels, objectID);
    }

    /**
     * Adds advanced named metric
     *
     * @param metricName custom metric name
     * @param value      custom value
     * @param gameLevels custom level
     * @param objectID   internal game object id
     */
    public static void addMetric(final String metricName, final int value, final int gameLevels, final int objectID) {
        MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%s, %d, %d, %d)", metricName, value, gameLevels, objectID));
        MetricEvent event = MetricEvent.newEvent(metricName)
                .setValue(value)
                .setLevel(gameLevels)
                .setObjectId(objectID)
                .build();
        MetricsCenter.getInstance().addEvent(event);
        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricName, value, gameLevels, objectID);
    }

    /**
     * Only Google purchase events go to the dispatcher, with their SKU details, purchase data and
     * signature. Every event is queued for sending. Any Throwable is caught and logged, so the
     * caller never sees a failure. A null event fails at toRequest and is only logged.
     */
    public static void addPurchase(MRGSPurchaseEvent purchaseEvent) {
        MRGSLog.function();
        try {
            if (purchaseEvent instanceof MRGSPurchaseEvent.GooglePurchaseEvent) {
                MRGSPurchaseEvent.GooglePurchaseEvent googleEvent = (MRGSPurchaseEvent.GooglePurchaseEvent) purchaseEvent;
                MRGSMobTrackingDispatcher.dispatchPurchase(googleEvent.skuDetails, googleEvent.purchaseData, googleEvent.dataSignature);
            }
            MRGSTransferManager.addToSendingBuffer(purchaseEvent.toRequest());
            // The diagnostic purchase count is raised only after the request has been queued, so a
            // failed queue leaves the count unchanged.
            CoreDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class);
            diagnostic.addPurchase();
        } catch (Throwable throwable) {
            MRGSLog.error("MRGSMetrics.addPurchase(), exception: " + throwable);
        }
    }
}
