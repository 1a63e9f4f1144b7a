// Stands in for Gmail's server: users.threads.list and users.threads.get of the Gmail API v1, answered from a mailbox file.
package standin.gmail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves GET {root}gmail/v1/users/{me|account}/threads[?maxResults=N&q=from:a OR to:b] and
 * GET {root}gmail/v1/users/{me|account}/threads/{id} in the Gmail API's JSON. The mailbox file is
 * re-read on every request: {"account": "...", "threads": [{"id", "messages": [{"id", "labelIds",
 * "from", "to", "subject", "date" (ISO-8601 with offset), "body" (text/plain), "attachments":
 * [{"filename", "mimeType", "size"}]}]}]}, messages oldest first.
 */
public class GmailStandInServer {
    /**
     * Answers Gmail API thread list and thread get requests over loopback HTTP, rebuilding each
     * reply from the mailbox JSON file, which is read afresh per request. handle checks the bearer
     * header and routes by path to list or thread. Both build threads through message, which gives
     * each stored message Gmail-shaped headers, a base64url text body and attachment parts. start
     * stops any running server before replacing the shared static server and mailbox.
     */
    private static final String PATH = "/gmail/v1/users/";
    private static HttpServer server;
    private static File mailbox;

    /** Starts on a free loopback port and returns the root URL to give the Gmail client. */
    public static synchronized String start(File mailboxFile) throws IOException {
        stop();
        mailbox = mailboxFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, GmailStandInServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] path = ex.getRequestURI().getPath().substring(PATH.length()).split("/");
        // Any non-empty bearer token is accepted, whereas the real service validates the token and
        // answers 401 for a bad one.
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            status = 401;
            out = error(401, "Request is missing required authentication credential. Expected OAuth 2 access token.",
                    "required", "UNAUTHENTICATED");
        } else {
            JsonObject box;
            try (Reader r = Files.newBufferedReader(mailbox.toPath(), UTF_8)) {
                box = JsonParser.parseReader(r).getAsJsonObject();
            }
            boolean user = path[0].equals("me") || path[0].equalsIgnoreCase(box.get("account").getAsString());
            JsonObject thread = path.length == 3 ? find(box.getAsJsonArray("threads"), path[2]) : null;
            if (!ex.getRequestMethod().equals("GET") || !user || path.length < 2 || !path[1].equals("threads")
                    || path.length > 3 || (path.length == 3 && thread == null)) {
                status = 404;
                out = error(404, "Requested entity was not found.", "notFound", "NOT_FOUND");
            } else if (thread != null) {
                // The format query parameter is ignored and the full format is always returned,
                // whereas Gmail also offers minimal, metadata and raw.
                out = thread(thread);
            } else {
                out = list(box.getAsJsonArray("threads"), params(ex.getRequestURI().getRawQuery()));
            }
        }
        byte[] bytes = out.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject list(JsonArray threads, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement t : threads) {
            if (matches(t.getAsJsonObject(), params.get("q")))
                found.add(thread(t.getAsJsonObject()));
        }
        // newest first, by the thread's latest message
        found.sort((a, b) -> Long.compare(latest(b), latest(a)));
        // No pageToken is read and no nextPageToken is returned, so threads past maxResults cannot
        // be reached, unlike Gmail.
        long max = params.containsKey("maxResults") ? Long.parseLong(params.get("maxResults")) : 100;
        JsonArray items = new JsonArray();
        for (JsonObject t : found) {
            if (items.size() >= max)
                break;
            JsonArray messages = t.getAsJsonArray("messages");
            JsonObject item = new JsonObject();
            item.addProperty("id", t.get("id").getAsString());
            item.add("snippet", messages.get(messages.size() - 1).getAsJsonObject().get("snippet"));
            item.add("historyId", t.get("historyId"));
            items.add(item);
        }
        JsonObject out = new JsonObject();
        if (items.size() > 0) // like Gmail, no "threads" key when nothing matches
            out.add("threads", items);
        out.addProperty("resultSizeEstimate", found.size());
        return out;
    }

    // The query is a list of from:<address> / to:<address> terms joined by OR; a thread matches when
    // any of its messages has the address in that header. No terms: every thread matches.
    private static boolean matches(JsonObject thread, String q) {
        // Terms are ORed even without the OR keyword, and a literal OR is skipped because it has
        // no colon; in Gmail, space-separated terms must all match, and many more operators exist.
        boolean anyTerm = false;
        for (String term : q == null ? new String[0] : q.trim().split("\\s+")) {
            String[] kv = term.toLowerCase().split(":", 2);
            if (kv.length < 2 || !(kv[0].equals("from") || kv[0].equals("to")))
                continue;
            anyTerm = true;
            for (JsonElement m : thread.getAsJsonArray("messages")) {
                if (m.getAsJsonObject().get(kv[0]).getAsString().toLowerCase().contains(kv[1]))
                    return true;
            }
        }
        return !anyTerm;
    }

    private static JsonObject thread(JsonObject t) {
        JsonArray messages = new JsonArray();
        long history = 0;
        for (JsonElement m : t.getAsJsonArray("messages")) {
            JsonObject msg = message(m.getAsJsonObject(), t.get("id").getAsString());
            history = Math.max(history, msg.get("historyId").getAsLong());
            messages.add(msg);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", t.get("id").getAsString());
        out.addProperty("historyId", String.valueOf(history));
        out.add("messages", messages);
        return out;
    }

    private static JsonObject message(JsonObject m, String threadId) {
        OffsetDateTime date = OffsetDateTime.parse(m.get("date").getAsString());
        long millis = date.toInstant().toEpochMilli();
        String text = m.get("body").getAsString();
        byte[] textBytes = text.getBytes(UTF_8);
        JsonArray headers = new JsonArray();
        header(headers, "Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(date));
        header(headers, "Subject", m.get("subject").getAsString());
        header(headers, "From", m.get("from").getAsString());
        header(headers, "To", m.get("to").getAsString());
        JsonObject textBody = new JsonObject();
        textBody.addProperty("size", textBytes.length);
        // As in Gmail, an empty body carries no data.
        if (textBytes.length > 0) textBody.addProperty("data", Base64.getUrlEncoder().encodeToString(textBytes));
        JsonObject payload;
        int size = textBytes.length;
        JsonArray attachments = m.getAsJsonArray("attachments");
        if (attachments == null) {
            payload = part("", "text/plain", "", headers, textBody);
        } else {
            JsonArray textHeaders = new JsonArray();
            header(textHeaders, "Content-Type", "text/plain; charset=\"UTF-8\"");
            JsonArray parts = new JsonArray();
            parts.add(part("0", "text/plain", "", textHeaders, textBody));
            for (int i = 0; i < attachments.size(); i++) {
                JsonObject a = attachments.get(i).getAsJsonObject();
                JsonArray partHeaders = new JsonArray();
                header(partHeaders, "Content-Type", a.get("mimeType").getAsString());
                header(partHeaders, "Content-Disposition", "attachment; filename=\"" + a.get("filename").getAsString() + "\"");
                JsonObject body = new JsonObject();
                body.addProperty("attachmentId", m.get("id").getAsString() + "-att" + (i + 1));
                body.addProperty("size", a.get("size").getAsInt());
                size += a.get("size").getAsInt();
                parts.add(part(String.valueOf(i + 1), a.get("mimeType").getAsString(), a.get("filename").getAsString(), partHeaders, body));
            }
            JsonObject empty = new JsonObject();
            empty.addProperty("size", 0);
            payload = part("", "multipart/mixed", "", headers, empty);
            payload.add("parts", parts);
        }
        String snippet = text.replaceAll("\\s+", " ").trim();
        JsonObject out = new JsonObject();
        out.addProperty("id", m.get("id").getAsString());
        out.addProperty("threadId", threadId);
        out.add("labelIds", m.get("labelIds"));
        out.addProperty("snippet", snippet.length() > 120 ? snippet.substring(0, 120) : snippet);
        // historyId is the message time in whole minutes, not Gmail's mailbox history counter.
        out.addProperty("historyId", String.valueOf(millis / 60000));
        out.addProperty("internalDate", String.valueOf(millis));
        out.add("payload", payload);
        out.addProperty("sizeEstimate", size);
        return out;
    }

    private static JsonObject part(String partId, String mimeType, String filename, JsonArray headers, JsonObject body) {
        JsonObject p = new JsonObject();
        p.addProperty("partId", partId);
        p.addProperty("mimeType", mimeType);
        p.addProperty("filename", filename);
        p.add("headers", headers);
        p.add("body", body);
        return p;
    }

    private static void header(JsonArray headers, String name, String value) {
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        h.addProperty("value", value);
        headers.add(h);
    }

    private static JsonObject find(JsonArray threads, String id) {
        for (JsonElement t : threads) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id))
                return t.getAsJsonObject();
        }
        return null;
    }

    private static long latest(JsonObject thread) {
        JsonArray messages = thread.getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject().get("internalDate").getAsLong();
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] p = kv.split("=", 2);
            out.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return out;
    }

    private static JsonObject error(int code, String message, String reason, String status) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("domain", "global");
        e.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        inner.add("errors", errors);
        inner.addProperty("status", status);
        JsonObject out = new JsonObject();
        out.add("error", inner);
        return out;
    }
}
