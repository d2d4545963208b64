package com.drarilia.shendai.home;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import backend.User;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.R;
import com.drarilia.shendai.fragment.HomeFragment;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.location.BaiduLocationManager;

import org.junit.Before;

import java.util.function.Predicate;

/** What the home-area tests share: fragments inside a screen, rows of a list, a user's place. */
abstract class HomeAreaTest extends AppTest {
    /** Beijing, where the location stand-in puts the phone unless told otherwise. */
    static final double LNG = 116.3975, LAT = 39.9087;

    /** As after a fresh start of the app's process: no location fix yet and the location client not running. */
    @Before
    public void freshLocation() {
        BaiduLocationManager.getInstance(app()).release();
    }

    /** The home tab of a newly started main screen, once its feed has had the first answer. */
    static View home() {
        View home = fragment(start(MainActivity.class), HomeFragment.class).getView();
        ListView list = home.findViewById(R.id.listview);
        waitFor("the feed", () -> list.getAdapter() != null || home.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The first fragment of that type in the screen, at any depth. */
    static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> type) {
        return find(screen.getSupportFragmentManager(), type);
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            F inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The item the list shows that matches, or null. */
    static <T> T item(ListView list, Class<T> type, Predicate<T> which) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (type.isInstance(o) && which.test(type.cast(o))) return type.cast(o);
        }
        return null;
    }

    /** The row view the list builds for the matching item (its listeners bound as on screen). */
    static <T> View row(ListView list, Class<T> type, Predicate<T> which) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (type.isInstance(o) && which.test(type.cast(o))) return a.getView(i, null, list);
        }
        assertNotNull("no such row", null);
        return null;
    }

    /** Publishes a party of host through the party route (title, times, place; more keys and values after). */
    static int party(User host, String title, double lng, double lat, Object... more) {
        String day = java.time.LocalDate.now().plusDays(3).toString();
        Object[] base = {"title", title, "description", "一起来玩", "address", "三里屯", "start_time", day + " 19:00:00",
                "end_time", day + " 22:00:00", "longitude", lng, "latitude", lat};
        Object[] all = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        com.google.gson.JsonObject answer = api("api/party/create", host, all);
        org.junit.Assert.assertEquals(answer.toString(), 1, answer.get("status").getAsInt());
        return answer.getAsJsonObject("result").get("party_id").getAsInt();
    }

    /** Saves where the user is, as the profile's location row does. */
    static User at(User u, double lng, double lat) {
        u.profile.put("longitude", lng);
        u.profile.put("latitude", lat);
        return u;
    }
}
