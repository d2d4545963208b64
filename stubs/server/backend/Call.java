// Part of the backend stand-in (see Backend.java): one request, its parameters and its caller.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    /** Every parameter: query, JSON body or form fields, multipart text parts. */
    public final Map<String, Object> params = new LinkedHashMap<>();
    /** Multipart file parts: field name to the file's bytes; names in fileNames. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    /** The token header, or null. */
    public final String token;
    /** The message that a successful answer carries. */
    public String message = "成功";

    Call(HttpExchange ex) throws IOException {
        token = ex.getRequestHeaders().getFirst("token");
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = Backend.readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) return;
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json") || body[0] == '{') {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                json.getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(), plain(e.getValue())));
            }
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static Object plain(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            return e.getAsJsonPrimitive().isNumber() ? (Object) e.getAsNumber() : e.getAsString();
        }
        return e.toString();
    }

    private void parseQuery(String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(k, v);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = between(head, "name=\"", "\"");
            String fileName = between(head, "filename=\"", "\"");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                files.put(name, bytes);
                fileNames.put(name, fileName);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) return null;
        int j = s.indexOf(end, i + start.length());
        return j < 0 ? null : s.substring(i + start.length(), j);
    }

    public boolean has(String key) {
        Object v = params.get(key);
        return v != null && !String.valueOf(v).isEmpty();
    }

    public String str(String key) {
        Object v = params.get(key);
        return v == null ? "" : v instanceof Number ? trimNumber((Number) v) : String.valueOf(v);
    }

    /** A required text parameter: status 0 with the message when it is blank. */
    public String need(String key, String message) throws Backend.Fail {
        if (str(key).trim().isEmpty()) throw new Backend.Fail(message);
        return str(key).trim();
    }

    public int integer(String key, int def) {
        try {
            return has(key) ? (int) Double.parseDouble(str(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double dbl(String key, double def) {
        try {
            return has(key) ? Double.parseDouble(str(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String trimNumber(Number n) {
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** The caller, from the token header; status 0 when not logged in. */
    public User user() throws Backend.Fail {
        User u = optUser();
        if (u == null) throw new Backend.Fail("请先登录");
        return u;
    }

    public User optUser() {
        return token == null ? null : Store.byToken(token);
    }
}
