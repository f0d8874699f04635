/*
 * Buffers billing log lines in one shared instance. The static log method formats each step,
 * prints it and appends it under the list's lock. sendToServer then takes and clears every line
 * gathered so far and queues them with the reason for upload.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.internal.MRGSTransferManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The log of the billing's steps. The lines gathered since the last report go to the server with
 * the reason of the report, such as a failed purchase.
 */
public final class MRGSPayLog {
    public static final String ACTION = "billingPayLog";
    private static final MRGSPayLog instance = new MRGSPayLog();

    private final List<String> lines = new ArrayList<>();

    private MRGSPayLog() {
    }

    public static MRGSPayLog instance() {
        return instance;
    }

    public static void log(String step, String text, MRGSBillingProduct product) {
        // A null product leaves off the SKU suffix; for example step "buy", text "start" and SKU
        // "a" give "buy: start [sku a]".
        String line = step + ": " + text + (product != null ? " [sku " + product.getSku() + "]" : "");
        MRGSLog.d("[MRGSPayLog] " + line);
        synchronized (instance.lines) {
            instance.lines.add(line);
        }
    }

    public void sendToServer(String reason) {
        List<String> sent;
        synchronized (lines) {
            // The copy and the clear happen under the same lock, so a line logged meanwhile goes
            // into the next report instead of being lost.
            sent = new ArrayList<>(lines);
            lines.clear();
        }
        MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", ACTION));
        request.put("POST", new MRGSMap().addObject("reason", reason).addObject("log", sent));
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
