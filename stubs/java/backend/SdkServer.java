// Stand-in for the game-services SDK's server (its back end is not here): a plain HTTP server on
// 127.0.0.1 that keeps each request it receives and answers it in the form that the SDK reads.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import games.my.mrgs.internal.MRGSHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {

    /**
     * One request as it came: the path, the query parameters and the body.
     */
    public static final class Call {
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Call(String path, Map<String, String> query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String action() {
            return query.get("action");
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }

        @Override
        public String toString() {
            return path + " " + query + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Call> calls = new ArrayList<>();
    private final SupportDesk supportDesk = new SupportDesk();
    private volatile boolean isAvailable = true;
    private volatile boolean hasPushKey = true;
    private volatile String country = "US";
    private final Map<String, String> coppaEmails = new LinkedHashMap<>();
    private final Set<String> confirmedEmails = new HashSet<>();

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on a free port of 127.0.0.1 and points the SDK's host setting at it.
     */
    public static SdkServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final SdkServer sdkServer = new SdkServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sdkServer.handle(exchange);
            }
        });
        http.start();
        System.setProperty(MRGSHost.PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
        return sdkServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * While unavailable, every request is kept but answered with 503.
     */
    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * Whether the app's push server key was added in the app's settings on the server.
     */
    public void setHasPushKey(boolean hasKey) {
        hasPushKey = hasKey;
    }

    /**
     * The country that the server sees the user in.
     */
    public void setCountry(String code) {
        country = code;
    }

    /**
     * A parent confirms the letter that was sent to the email.
     */
    public void confirmEmail(String email) {
        synchronized (coppaEmails) {
            confirmedEmails.add(email);
        }
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /**
     * Waits for the first request of the action that has not been taken yet, and takes it. Gives
     * null when none comes in time.
     */
    public Call awaitCall(String action, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (calls) {
            while (true) {
                for (Iterator<Call> i = calls.iterator(); i.hasNext(); ) {
                    Call call = i.next();
                    if (action.equals(call.action())) {
                        i.remove();
                        return call;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                calls.wait(left);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestURI().getPath(),
                parseQuery(exchange.getRequestURI().getRawQuery()),
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        int code = 200;
        String answer;
        if (!isAvailable) {
            code = 503;
            answer = "{}";
        } else {
            try {
                answer = call.path.startsWith(SupportDesk.PATH) ? supportDesk.answer(call) : answer(call).toString();
            } catch (JSONException e) {
                code = 400;
                answer = "{\"status\":\"error\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(Call call) throws JSONException {
        JSONObject request = call.json();
        JSONObject answer = new JSONObject().put("status", "ok");
        if (call.path.startsWith("/coppa/")) {
            return coppa(call.path, request, answer);
        }
        String action = String.valueOf(call.action());
        switch (action) {
            case "checkIntegration":
                // The SDK reads a flag that is 1 when the push server key is missing.
                return answer.put("empty_notifications_certificate", hasPushKey ? 0 : 1);
            case "country":
                return answer.put("country", country);
            case "metrics":
                return answer.put("received", request.getJSONArray("events").length());
            case "bankCheckReceipt":
                return checkReceipt(request, answer);
            default:
                return answer;
        }
    }

    /**
     * A created email gets a token; a check tells for each token its email and whether a parent
     * confirmed it. Both need the app's id and secret.
     */
    private JSONObject coppa(String path, JSONObject request, JSONObject answer) throws JSONException {
        request.getString("appId");
        request.getString("secret");
        synchronized (coppaEmails) {
            if (path.equals("/coppa/email/create")) {
                String email = request.getString("email");
                String token = "token-" + (coppaEmails.size() + 1);
                coppaEmails.put(token, email);
                return answer.put("email", email).put("token", token);
            }
            JSONArray tokens = request.getJSONArray("tokens");
            JSONArray emails = new JSONArray();
            for (int i = 0; i < tokens.length(); i++) {
                String email = coppaEmails.get(tokens.getString(i));
                emails.put(new JSONObject().put("token", tokens.getString(i)).put("email", email)
                        .put("accepted", confirmedEmails.contains(email)));
            }
            return answer.put("emails", emails);
        }
    }

    /**
     * An external purchase is only recorded. Otherwise the purchase data must be a JSON object that
     * names the receipt's product (productId; Facebook's productID), and the signature must be there;
     * the answer names the product.
     */
    private static JSONObject checkReceipt(JSONObject request, JSONObject answer) throws JSONException {
        if (request.optInt("externalPurchase") == 1) {
            return answer;
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(request.optString("purchaseData"));
        } catch (JSONException e) {
            return answer.put("status", "error").put("code", 1).put("message", "purchase data is not JSON");
        }
        String productId = purchase.optString("productId", purchase.optString("productID"));
        if (productId.isEmpty() || !productId.equals(request.optString("productSku"))) {
            return answer.put("status", "error").put("code", 2).put("message", "purchase data names another product");
        }
        answer.put("productId", productId);
        if (request.optString("signature").isEmpty()) {
            return answer.put("status", "error").put("code", 3).put("message", "purchase is not signed");
        }
        return answer.put("orderId", purchase.optString("orderId"));
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toByteArray();
    }
}
