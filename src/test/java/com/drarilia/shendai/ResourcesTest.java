/*
 * Checks each id listed in src/main/res/values/public.xml three ways: it must equal the generated
 * R field, and the runtime resources must map it back to the same type and entry name.
 */
package com.drarilia.shendai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every R.java field that res/ defines resolves to a resource of that name and type. */
public class ResourcesTest extends AppTest {
    @Test
    public void rJavaIdsResolveToTheirResources() throws Exception {
        String pub = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"([\\w.]+)\" id=\"0x([0-9a-f]+)\"").matcher(pub);
        Resources res = app().getResources();
        int count = 0;
        while (m.find()) {
            // R fields use underscores where resource names have dots, so a name a.b is field a_b,
            // while the entry-name check keeps the dots.
            String type = m.group(1), name = m.group(2).replace('.', '_');
            int id = (int) Long.parseLong(m.group(3), 16);
            Class<?> rClass = Class.forName("com.drarilia.shendai.R$" + type);
            assertEquals(type + "/" + name, id, rClass.getField(name).getInt(null));
            assertEquals(type + "/" + name, type, res.getResourceTypeName(id));
            assertEquals(type + "/" + name, m.group(2), res.getResourceEntryName(id));
            count++;
        }
        // Stops the test from passing when the pattern matches nothing.
        assertTrue(count > 500);
    }
}
