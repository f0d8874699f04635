/*
 * Queues metric events for the server. addEvent stores the event and schedules a background send;
 * the send reads and clears the storage and, when anything was there, queues one request with the
 * action metrics whose events list holds a copy of each event's params. The storage is made from
 * the current app context and made again whenever that context changes.
 */
package games.my.mrgs.metrics;

import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each metric event in MetricEventStorage until it is handed to the transfer manager, which
 * sends the stored events to the server as one request.
 */
public final class MetricsCenter {
    private static final String ACTION = "metrics";
    private static final MetricsCenter instance = new MetricsCenter();

    private MetricEventStorage storage;
    /**
     * The context the storage was made from, compared by reference to decide when a new storage is
     * needed.
     */
    private Context storageContext;

    private MetricsCenter() {
    }

    public static MetricsCenter getInstance() {
        return instance;
    }

    /**
     * Without a started service there is nowhere to keep the event, so it is dropped with a log
     * line.
     */
    public void addEvent(MetricEvent event) {
        MetricEventStorage storage = storage();
        if (storage == null) {
            MRGSLog.error("MRGSMetrics: the service is not started, event dropped");
            return;
        }
        storage.addEvent(event);
        // Every event schedules its own send; a send that finds nothing stored returns without
        // making a request.
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                sendStoredEvents();
            }
        });
    }

    /**
     * synchronized, so two threads cannot make two storages at once for the same context.
     */
    private synchronized MetricEventStorage storage() {
        Context context = MRGService.getAppContext();
        if (context == null) {
            return null;
        }
        if (storage == null || storageContext != context) {
            storage = new MetricEventStorage(context);
            storageContext = context;
        }
        return storage;
    }

    private void sendStoredEvents() {
        MetricEventStorage storage = storage();
        // With no app context the list is empty, and nothing is sent.
        List<MetricEvent> events = storage != null ? storage.readAndClear() : new ArrayList<MetricEvent>();
        if (events.isEmpty()) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (MetricEvent event : events) {
            MRGSMap params = new MRGSMap();
            // Copied into a fresh MRGSMap, so the request does not hold the event's own params
            // map.
            params.putAll(event.params);
            list.add(params);
        }
        MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", ACTION));
        request.put("POST", new MRGSMap("events", list));
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
