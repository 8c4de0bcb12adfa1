// Stand-in for the notepad's sync server (outside code that can't be had here): keeps accounts and their notes in memory and answers SyncController's calls over HTTP on 127.0.0.1.
package info.weldanix.notepad.syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POST /registration {email, pwd, type}: type 0 signs in (code 1 with the hash, 0 wrong password,
 * 2 unknown user), type 1 registers (1 with the hash, 0 the user exists).
 * POST /sync {email, hash, notes}: takes each note it lacks or holds older (by dateEdit, keyed by
 * dateCreateAt) and answers {code, sent, notes} with the notes the client lacks or holds older.
 * POST /delete {email, hash}: forgets the account's notes. POST /reset {email}: sets a new password
 * (printed, as no mail can be sent). A wrong hash or an unknown email answers code 0.
 */
public class SyncServer {

    static class Account {
        String pwd;
        final String hash = UUID.randomUUID().toString();
        final Map<String, JsonObject> notes = new LinkedHashMap<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sync server on http://127.0.0.1:" + server.port() + "/");
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public SyncServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
            answer = answer(exchange.getRequestURI().getPath(), request);
            if (answer == null) {
                status = 404;
                answer = code(0);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = code(0);
            answer.addProperty("message", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // one request a connection: a kept-alive connection now and then went unanswered
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject request) {
        String email = text(request, "email");
        Account account = accounts.get(email);
        switch (path) {
            case "/registration":
                return registration(request, email, account);
            case "/sync":
                return signedIn(request, account) ? sync(request, account) : code(0);
            case "/delete":
                if (!signedIn(request, account)) return code(0);
                account.notes.clear();
                return code(1);
            case "/reset":
                if (account == null) return code(0);
                account.pwd = UUID.randomUUID().toString().substring(0, 8);
                System.out.println("SyncServer: new password for " + email + ": " + account.pwd);
                return code(1);
            default:
                return null;
        }
    }

    private JsonObject registration(JsonObject request, String email, Account account) {
        String pwd = text(request, "pwd");
        if ("1".equals(text(request, "type"))) {
            if (account != null) return code(0);
            account = new Account();
            account.pwd = pwd;
            accounts.put(email, account);
        } else if (account == null) {
            return code(2);
        } else if (!account.pwd.equals(pwd)) {
            return code(0);
        }
        JsonObject answer = code(1);
        answer.addProperty("hash", account.hash);
        return answer;
    }

    private JsonObject sync(JsonObject request, Account account) {
        Map<String, Long> clientEdits = new HashMap<>();
        int sent = 0;
        JsonArray notes = request.has("notes") ? request.getAsJsonArray("notes") : new JsonArray();
        for (JsonElement element : notes) {
            JsonObject note = element.getAsJsonObject();
            String key = text(note, "dateCreateAt");
            long edit = note.get("dateEdit").getAsLong();
            clientEdits.put(key, edit);
            JsonObject stored = account.notes.get(key);
            if (stored == null || stored.get("dateEdit").getAsLong() < edit) {
                account.notes.put(key, note);
                sent++;
            }
        }
        JsonArray down = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : account.notes.entrySet()) {
            Long clientEdit = clientEdits.get(entry.getKey());
            if (clientEdit == null || clientEdit < entry.getValue().get("dateEdit").getAsLong()) {
                down.add(entry.getValue());
            }
        }
        JsonObject answer = code(1);
        answer.addProperty("sent", sent);
        answer.add("notes", down);
        return answer;
    }

    private static boolean signedIn(JsonObject request, Account account) {
        return account != null && account.hash.equals(text(request, "hash"));
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }
}
