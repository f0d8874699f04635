// Stand-in for the game-services SDK's support server (its back end is not here): keeps the tickets
// that users open and the support's answers that they have not read, and shows a plain support page.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class SupportDesk {
    static final String PATH = "/support/";
    /**
     * How long, in seconds, a deletion request may be cancelled.
     */
    private static final long CANCEL_PERIOD = 14 * 24 * 3600;

    private static final class Ticket {
        final long id;
        final String user;
        final long dateline = System.currentTimeMillis() / 1000;
        boolean isCancelled;

        Ticket(long id, String user) {
            this.id = id;
            this.user = user;
        }

        boolean isOpen() {
            return !isCancelled && System.currentTimeMillis() / 1000 < dateline + CANCEL_PERIOD;
        }

        String mask() {
            return "DEL-" + id;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("mask", mask())
                    .put("dateline", dateline).put("cancel_to", dateline + CANCEL_PERIOD);
        }
    }

    private final List<Ticket> tickets = new ArrayList<>();
    /**
     * The support's answers not read yet, for each user (project and user id) that has written.
     */
    private final Map<String, Integer> unread = new HashMap<>();

    /**
     * The page is HTML; the other calls take and give JSON, an error as its "code" and "message".
     */
    synchronized String answer(SdkServer.Call call) throws JSONException {
        if (call.path.equals(PATH + "page")) {
            return page(call.query.get("projectId") + "/" + call.query.get("userId"), call.query.get("theme"));
        }
        JSONObject request = call.json();
        String user = request.optString("projectId") + "/" + request.optString("userId");
        if (request.optString("projectId").isEmpty() || request.optString("userId").isEmpty()) {
            return error(1021, "projectId and userId are needed");
        }
        switch (call.path.substring(PATH.length())) {
            case "unread":
                return new JSONObject().put("unread", unread.getOrDefault(user, 0))
                        .put("hasUser", unread.containsKey(user)).toString();
            case "deleteProfile":
                Ticket ticket = open(user);
                if (ticket == null) {
                    ticket = new Ticket(tickets.size() + 1, user);
                    tickets.add(ticket);
                    // The support answers that it took the request.
                    unread.merge(user, 1, Integer::sum);
                }
                return new JSONObject().put("ticket", ticket.toJson()).toString();
            case "cancelProfileDeletion":
                ticket = open(user);
                if (ticket == null || ticket.id != request.optLong("ticketId")) {
                    return error(1023, "no open deletion ticket " + request.optLong("ticketId"));
                }
                ticket.isCancelled = true;
                return "{}";
            default:
                return error(1020, "unknown call " + call.path);
        }
    }

    private Ticket open(String user) {
        for (Ticket ticket : tickets) {
            if (ticket.user.equals(user) && ticket.isOpen()) {
                return ticket;
            }
        }
        return null;
    }

    /**
     * Lists the user's tickets; the user has now read the support's answers.
     */
    private String page(String user, String theme) {
        StringBuilder html = new StringBuilder("<html><body style=\"")
                .append(String.valueOf(theme).startsWith("dark") ? "background:#222;color:#eee" : "background:#fff;color:#222")
                .append("\"><h1>Support</h1><ul>");
        for (Ticket ticket : tickets) {
            if (ticket.user.equals(user)) {
                html.append("<li>").append(ticket.mask()).append(": account deletion")
                        .append(ticket.isCancelled ? " cancelled" : " requested").append("</li>");
            }
        }
        unread.replace(user, 0);
        return html.append("</ul></body></html>").toString();
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).toString();
    }
}
