// Stand-in for the app's backend (the real one can't be had): a plain HTTP server on the JDK's
// com.sun.net.httpserver, state in memory, catalogue data in data.json beside it. It listens on
// 127.0.0.1 at the port of R.string.base_url and answers {"status":1|0,"message":…,"result":…};
// the caller is the user of the "token" header. Run: java -cp <test-classes>:<gson> backend.Backend
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    public static final int PORT = 18631;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One answer of a route: the result object, or a failure with its message. */
    public interface Route {
        Object handle(Call call) throws Fail;
    }

    /** Thrown by a route to answer status 0 with the message. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static HttpServer server;
    static Path uploads;

    /** Registers a route under its path without leading slash, e.g. "api/user/login". */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            // A fresh temporary folder is made on each start, so uploads from an earlier run are
            // not served.
            uploads = Files.createTempDirectory("backend-uploads");
            Data.load();
            AccountApi.register();
            ProfileApi.register();
            HomeApi.register();
            CircleApi.register();
            PartyApi.register();
            MoneyApi.register();
            // The server binds only to the loopback address, so only this machine can reach it.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            log("backend stand-in listening on " + BASE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        ensureStarted();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/{2,}", "/");
        try {
            if (path.startsWith("uploads/") || path.startsWith("pages/")) {
                serveFile(ex, path);
                return;
            }
            Route route = ROUTES.get(path);
            Map<String, Object> answer = new LinkedHashMap<>();
            if (route == null) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(ex);
            try {
                Object result = route.handle(call);
                answer.put("status", 1);
                answer.put("message", call.message);
                answer.put("result", result);
            } catch (Fail f) {
                answer.put("status", 0);
                answer.put("message", f.getMessage());
                // On failure the message is sent twice, under both "message" and "info".
                answer.put("info", f.getMessage());
                answer.put("result", null);
            }
            log(path + " <- " + call.params + " -> " + answer.get("status") + " " + answer.get("message"));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("pages/")) {
            String page = Data.page(path.substring("pages/".length()));
            if (page == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Path file = uploads.resolve(path.substring("uploads/".length())).normalize();
        if (!file.startsWith(uploads) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
