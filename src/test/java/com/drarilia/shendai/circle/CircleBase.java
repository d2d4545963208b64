package com.drarilia.shendai.circle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.User;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.CircleDetailActivity;
import com.google.gson.JsonElement;

import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** What the circle tests share: circles set up over HTTP, the detail screen, list rows and dialogs. */
abstract class CircleBase extends AppTest {
    static final String AVATAR = Backend.BASE + "uploads/circle_avatar_1.png";
    private static final java.util.concurrent.atomic.AtomicInteger NAMES = new java.util.concurrent.atomic.AtomicInteger((int) (System.nanoTime() % 9000));

    /** A circle name no other test uses: two characters and four digits (the form allows 6). */
    static String newName(String prefix) {
        return prefix + (1000 + NAMES.incrementAndGet() % 9000);
    }

    /** The owner creates a circle as CreateCircleActivity sends it; answers its id. */
    static int newCircle(User owner, String name, String tag, double lat, double lng) {
        assertTrue(api("api/circle/create", owner, "name", name, "description", name + "简介", "avatar", AVATAR,
                "tag", tag, "latitude", lat, "longitude", lng).get("status").getAsInt() == 1);
        for (JsonElement c : api("api/circle/myCircle", owner).getAsJsonObject("result").getAsJsonArray("created")) {
            if (c.getAsJsonObject().get("name").getAsString().equals(name)) return c.getAsJsonObject().get("id").getAsInt();
        }
        throw new AssertionError("circle not created");
    }

    static int newCircle(User owner, String name) {
        return newCircle(owner, name, "读书", 0, 0);
    }

    /** The owner turns on the audit of join requests, as the detail's switch sends it. */
    static void askForAudit(User owner, int id) {
        com.google.gson.JsonObject c = detailOf(id, owner);
        assertTrue(api("api/circle/updateCircle", owner, "id", id, "permission", 1, "name", c.get("name").getAsString(),
                "description", c.get("description").getAsString(), "avatar", c.get("avatar").getAsString(),
                "tag", c.get("tag").getAsString(), "longitude", 0.0, "latitude", 0.0).get("status").getAsInt() == 1);
    }

    /** A party card as the party code hands it to CircleApi.addMessage when the party is shared to a circle. */
    static Map<String, Object> partyCard(User by, int partyId, String title) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", by.id);
        user.put("nickname", by.nickname());
        user.put("avatar", AVATAR);
        Map<String, Object> party = new LinkedHashMap<>();
        party.put("id", partyId);
        party.put("title", title);
        party.put("images", List.of(AVATAR));
        party.put("user", user);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("chat_type", 2);
        row.put("user_id", by.id);
        row.put("title", title);
        row.put("party_id", partyId);
        row.put("party", party);
        return row;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The circle as the user's detail request gets it. */
    static com.google.gson.JsonObject detailOf(int id, User as) {
        return api("api/circle/detail", as, "circle_id", id).getAsJsonObject("result");
    }

    /** The detail screen as a circle row opens it, loaded. */
    static CircleDetailActivity detail(int id) {
        CircleDetailActivity a = start(CircleDetailActivity.class, new Intent(app(), CircleDetailActivity.class).putExtra("id", id));
        waitFor("circle detail", () -> !text(a, R.id.circle_title_text).isEmpty());
        return a;
    }

    /** The position of the matching item in the list, or -1. */
    @SuppressWarnings("unchecked")
    static <T> int indexOf(ListView list, Predicate<T> which) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o != null && which.test((T) o)) return i;
        }
        return -1;
    }

    /** The row view the list builds for the matching item (its listeners bound as on screen). */
    static <T> View row(ListView list, Predicate<T> which) {
        int i = indexOf(list, which);
        assertTrue("no such row", i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    /** The row view a RecyclerView builds and binds at that position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        assertNotNull(a);
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }
}
