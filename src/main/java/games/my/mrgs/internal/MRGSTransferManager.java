/*
 * Keeps one shared buffer of request maps and sends it on a single background thread.
 * addToSendingBuffer adds a map and calls schedule, which plans a run of sendBuffer unless a run
 * is already due sooner. sendBuffer sends a snapshot of the buffer one request at a time. It
 * removes each request that succeeds or is dropped, tells the listener registered for its action,
 * and plans a resend when any failed request was kept. Listeners therefore always run on the
 * sender thread, one at a time.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSJson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends the SDK's requests to its server in the background. A request is a map whose GET part
 * names the action and goes into the address, whose POST part is the JSON body, and whose
 * SENDING_PARAMS stay on this side. The buffer is sent a moment after a request comes, or at once
 * for one with SEND_NOW. A request that fails is kept and sent again later, unless it has
 * DONT_RESEND, which drops it.
 */
public final class MRGSTransferManager {
    private static final String TAG = "[MRGSTransferManager] ";
    private static final long SEND_DELAY_MS = 1000;
    private static final long RESEND_DELAY_MS = 10000;
    private static final Charset UTF_8 = Charset.forName("utf-8");

    /**
     * Hears the answers to the requests of one action.
     */
    public interface OnTransferListener {
        void onTransferResult(MRGSMap request, MRGSMap answer);

        /**
         * The request could not be sent and was dropped.
         */
        void onTransferFail(MRGSMap request, String cause);
    }

    /**
     * The buffer's lock also guards sendAt.
     */
    private static final List<MRGSMap> buffer = new ArrayList<>();
    private static final Map<String, OnTransferListener> listeners = new ConcurrentHashMap<>();
    /**
     * A single thread, so runs of sendBuffer never overlap and listener calls come one after
     * another.
     */
    private static final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();
    private static final MRGSHost host = new MRGSHost();
    /**
     * Time in milliseconds of the earliest planned send, or Long.MAX_VALUE when none is planned.
     */
    private static long sendAt = Long.MAX_VALUE;

    private MRGSTransferManager() {
    }

    public static void setListener(String action, OnTransferListener listener) {
        listeners.put(action, listener);
    }

    public static void addToSendingBuffer(MRGSRequest request) {
        addToSendingBuffer(request.build());
    }

    public static void addToSendingBuffer(MRGSMap request) {
        synchronized (buffer) {
            buffer.add(request);
        }
        // The request is added before scheduling, so the planned run is sure to see it.
        schedule(hasFlag(request, "SEND_NOW") ? 0 : SEND_DELAY_MS);
    }

    /**
     * A send that is due sooner already covers this one.
     */
    private static void schedule(long delayMs) {
        long at = System.currentTimeMillis() + delayMs;
        synchronized (buffer) {
            // For example, with a run due at 1000 ms, a new request at 300 ms would be due at
            // 1300. That is later, so it waits for the earlier run, which takes the whole buffer.
            // A SEND_NOW request at 300 ms is due sooner and plans a second run.
            if (at >= sendAt) {
                return;
            }
            sendAt = at;
        }
        sender.schedule(new Runnable() {
            @Override
            public void run() {
                sendBuffer();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static void sendBuffer() {
        List<MRGSMap> requests;
        synchronized (buffer) {
            // Reset before the snapshot, so a request added during this run plans its own send
            // instead of being missed.
            sendAt = Long.MAX_VALUE;
            requests = new ArrayList<>(buffer);
        }
        boolean hasKept = false;
        for (MRGSMap request : requests) {
            // Looked up before sending; a request with no action looks up the key "null".
            OnTransferListener listener = listeners.get(String.valueOf(action(request)));
            MRGSMap answer;
            try {
                answer = send(request);
            } catch (IOException | RuntimeException e) {
                // Only a DONT_RESEND request is removed and reported on failure. Any other request
                // stays in the buffer, and its listener hears nothing until a later run succeeds.
                if (hasFlag(request, "DONT_RESEND")) {
                    MRGSLog.d(TAG + action(request) + " dropped, cause: " + e);
                    remove(request);
                    if (listener != null) {
                        tell(listener, request, null, e.toString());
                    }
                } else {
                    MRGSLog.d(TAG + action(request) + " kept to send again, cause: " + e);
                    hasKept = true;
                }
                continue;
            }
            remove(request);
            if (listener != null) {
                tell(listener, request, answer, null);
            }
        }
        if (hasKept) {
            // One resend run ten seconds later covers every kept request, unless an earlier send
            // is already planned.
            schedule(RESEND_DELAY_MS);
        }
    }

    /**
     * A listener that fails is logged, so the rest of the buffer is still sent.
     */
    private static void tell(OnTransferListener listener, MRGSMap request, MRGSMap answer, String cause) {
        try {
            if (answer != null) {
                listener.onTransferResult(request, answer);
            } else {
                listener.onTransferFail(request, cause);
            }
        } catch (RuntimeException e) {
            MRGSLog.error(TAG + action(request) + " answer failed", e);
        }
    }

    private static MRGSMap send(MRGSMap request) throws IOException {
        StringBuilder query = new StringBuilder();
        MRGSMap get = new MRGSMap();
        // Every request carries the app id next to its own GET entries.
        get.addObject("appId", MRGSApplication.getInstance().getAppId());
        Object getPart = request.get(MRGSRequest.GET);
        if (getPart instanceof Map<?, ?>) {
            get.putAll((Map<?, ?>) getPart);
        }
        // Keys and values are URL-encoded as UTF-8 and joined as ?k=v&k=v, for example
        // ?appId=7&action=country, in the map's iteration order.
        for (Map.Entry<Object, Object> entry : get.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(String.valueOf(entry.getKey()), "utf-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
        }
        Object postPart = request.get(MRGSRequest.POST);
        // A request without a POST map is sent with the empty JSON object {}.
        String body = postPart instanceof Map<?, ?> ? MRGSJson.stringWithMap((Map<?, ?>) postPart) : "{}";

        String text = post(host.getUrl() + "/" + query, body);
        MRGSMap answer = MRGSJson.mapWithString(text);
        if (answer == null) {
            // An answer that isn't a JSON object counts as a failed send, so it is resent or
            // dropped like a network error.
            throw new IOException("answer is not a JSON object: " + text);
        }
        return answer;
    }

    /**
     * Posts the JSON body to the address and gives the answer's text; an HTTP status other than 200
     * throws IOException.
     */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Limits of 15 seconds for connecting and for reading, so a server that stops
            // answering ends as an IOException within the run.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(UTF_8));
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            return read(connection.getInputStream());
        } finally {
            // disconnect runs on every path, including the throw for a status other than 200.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads in chunks of 4096 bytes until the end of the stream. The bytes are decoded as
        // UTF-8 only at the end, so a character split between two chunks stays whole.
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), UTF_8);
    }

    private static void remove(MRGSMap request) {
        synchronized (buffer) {
            buffer.remove(request);
        }
    }

    private static Object action(MRGSMap request) {
        Object get = request.get(MRGSRequest.GET);
        return get instanceof MRGSMap ? ((MRGSMap) get).get("action") : null;
    }

    private static boolean hasFlag(MRGSMap request, String flag) {
        Object params = request.get(MRGSRequest.SENDING_PARAMS);
        // Only a real Boolean true counts; a string "true", or a missing map, gives false.
        return params instanceof MRGSMap && Boolean.TRUE.equals(((MRGSMap) params).get(flag));
    }
}
