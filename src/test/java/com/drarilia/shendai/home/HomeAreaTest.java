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
    @SuppressWarnings("unchecked")
    static <T> T item(ListView list, Predicate<T> which) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o != null && which.test((T) o)) return (T) o;
        }
        return null;
    }

    /** The row view the list builds for the matching item (its listeners bound as on screen). */
    static <T> View row(ListView list, Predicate<T> which) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o != null && which.test((T) o)) return a.getView(i, null, list);
        }
        assertNotNull("no such row", null);
        return null;
    }

    /** Saves where the user is, as the profile's location row does. */
    static User at(User u, double lng, double lat) {
        u.profile.put("longitude", lng);
        u.profile.put("latitude", lat);
        return u;
    }
}
