// Part of the backend stand-in (see Backend.java): the catalogue data of data.json
// (gifts, plans, member types, tags, requirement lists, rules texts, help entries, tasks, pages).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Data {
    private static JsonObject data;

    static void load() throws IOException {
        InputStream in = Data.class.getResourceAsStream("/backend/data.json");
        if (in == null) in = Files.newInputStream(Path.of("stubs/server/backend/data.json"));
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** A section of data.json ("base", "home", "circles", "parties", "money", "pages"); a fresh copy. */
    public static JsonObject section(String name) {
        return data.getAsJsonObject(name).deepCopy();
    }

    /** One entry of a section; a fresh copy, or null. */
    public static JsonElement get(String section, String key) {
        JsonElement e = data.getAsJsonObject(section).get(key);
        return e == null ? null : e.deepCopy();
    }

    /** Changes one value of an object in a section at run time, e.g. put("home", "version", "newversion", "1.0.1"). */
    public static void put(String section, String object, String key, Object value) {
        data.getAsJsonObject(section).getAsJsonObject(object).add(key, new com.google.gson.Gson().toJsonTree(value));
    }

    static String page(String name) {
        JsonElement e = data.getAsJsonObject("pages").get(name);
        return e == null ? null : e.getAsString();
    }
}
