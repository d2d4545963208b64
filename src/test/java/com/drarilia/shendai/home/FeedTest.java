/*
 * Tests the home feed of parties: its rows, pull-to-refresh, the gender filter, row recycling and
 * the nearby tab. It builds on HomeAreaTest for the party, home, item and row helpers and the
 * LNG/LAT position. The nearby test moves the phone's fix through the location.latitude and
 * location.longitude system properties. phoneBackInBeijing clears them after each test, so later
 * tests see the default position again.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import backend.Backend;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.fragment.HomeFragment;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.ui.ActivityDetailActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class FeedTest extends HomeAreaTest {
    @After
    public void phoneBackInBeijing() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    /**
     * item yields null when no ActivityModel in the list has that id, which makes this false.
     */
    private static boolean shows(PullToRefreshListView list, int party) {
        return item(list, ActivityModel.class, a -> a.id == party) != null;
    }

    /** Taps a label of a flow (tag row or drawer group). */
    private static void tap(View home, int flow, int index) {
        // Labels load after the page opens, so it waits until the requested index exists, taps it
        // and lets the resulting reload run.
        ViewGroup labels = home.findViewById(flow);
        waitFor("labels", () -> labels.getChildCount() > index);
        labels.getChildAt(index).performClick();
        idle();
    }

    @Test
    public void feedShowsPartiesRefreshesNarrowsByFilterAndOpensDetail() {
        loginAs(newUser("逛逛"));
        User host = newUser("东道主"), guest = newUser("报名者");
        // A women-only party (gender_limit 2) with two tags and one image. Its row shows two tag
        // labels and one picture.
        int forWomen = party(host, "桌游之夜", LNG, LAT, "gender_limit", 2, "tags", "桌游,聚餐",
                "images", Backend.BASE + "uploads/gift_1.png");
        // Setting the guest's sex to 2 lets the join succeed (status 1), which makes the row read
        // "1人参与".
        guest.profile.put("sex", 2);
        assertEquals(1, api("api/party/join", guest, "party_id", forWomen).get("status").getAsInt());
        View home = home();
        PullToRefreshListView list = home.findViewById(R.id.listview);
        waitFor("the party", () -> shows(list, forWomen));
        View row = row(list, ActivityModel.class, a -> a.id == forWomen);
        assertEquals("东道主", text(row, R.id.name_text));
        assertTrue(text(row, R.id.content_text).startsWith("#桌游之夜"));
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.flow)).getChildCount());
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.pic_box)).getChildCount());
        assertEquals("1人参与", text(row, R.id.count_text));
        assertEquals("三里屯", text(row, R.id.dist_text));

        // The men-only party appears only after the list is refreshed.
        int forMen = party(host, "篮球局", LNG, LAT, "gender_limit", 1);
        list.onRefresh();
        waitFor("refreshed", () -> shows(list, forMen));
        // In the filter drawer, sex_flow index 1 picks men, and subject_text applies the choice,
        // leaving forMen and removing forWomen.
        home.findViewById(R.id.filter_box).performClick();
        tap(home, R.id.sex_flow, 1);
        home.findViewById(R.id.subject_text).performClick();
        waitFor("men's parties only", () -> shows(list, forMen) && !shows(list, forWomen));

        // Location permissions are granted before the detail opens, so the tap leads straight to
        // ActivityDetailActivity with the party's id.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        row(list, ActivityModel.class, a -> a.id == forMen).performClick();
        assertEquals(forMen, waitForStarted(ActivityDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void aRecycledRowDropsTheEarlierHostsAvatar() {
        loginAs(newUser("翻看"));
        User pictured = newUser("有头像"), plain = newUser("无头像");
        // a picture the app ships, which Picasso loads from the app's own resources
        pictured.profile.put("avatar", "android.resource://" + app().getPackageName() + "/" + R.mipmap.bojue);
        int first = party(pictured, "看电影", LNG, LAT), second = party(plain, "喝咖啡", LNG, LAT);
        PullToRefreshListView list = home().findViewById(R.id.listview);
        waitFor("both parties", () -> shows(list, first) && shows(list, second));
        View row = row(list, ActivityModel.class, a -> a.id == first);
        ImageView avatar = row.findViewById(R.id.avatarImage);
        // Picasso hands finished loads over in batches after 200 ms of the device's clock
        waitFor("the avatar", () -> {
            // Each poll advances the main looper by 200 ms so a finished load can reach the
            // ImageView.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return avatar.getDrawable() != null;
        });
        ListAdapter a = list.getAdapter();
        // Finds the second party's position and binds it into the existing row as its convertView,
        // as a scrolling list would.
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof ActivityModel && ((ActivityModel) a.getItem(i)).id == second) a.getView(i, row, list);
        }
        assertEquals("无头像", text(row, R.id.name_text));
        assertNull(avatar.getDrawable());
    }

    @Test
    public void nearbyAsksForLocationAndListsPartiesAroundThePhone() {
        // Moves the phone to 29.65, 91.10. The near party, placed at longitude 91.11 and latitude
        // 29.655 (party takes longitude first), is about a kilometre away, while the far one is at
        // LNG/LAT.
        System.setProperty("location.latitude", "29.6500");
        System.setProperty("location.longitude", "91.1000");
        loginAs(newUser("旅人"));
        User host = newUser("拉萨向导");
        int near = party(host, "布达拉宫徒步", 91.1100, 29.6550, "gender_limit", 2);
        int far = party(host, "北京胡同游", LNG, LAT, "gender_limit", 2);
        MainActivity main = start(MainActivity.class);
        View home = fragment(main, HomeFragment.class).getView();
        PullToRefreshListView list = home.findViewById(R.id.listview);
        waitFor("the feed", () -> shows(list, far));

        // Tag index 1 is the nearby tab. On first use it asks through a HintDialog, and after
        // sure_btn and the granted permission it lists only parties around the fix. Index 0 brings
        // back all parties.
        tap(home, R.id.flow, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof HintDialog);
        assertTrue(ask.findViewById(R.id.sure_btn).performClick());
        grantAsked(main);
        waitFor("parties nearby", () -> shows(list, near) && !shows(list, far));
        tap(home, R.id.flow, 0);
        waitFor("all parties", () -> shows(list, far));
        tap(home, R.id.flow, 1);
        waitFor("parties nearby again", () -> shows(list, near) && !shows(list, far));

        // Filtering the nearby list to men leaves nothing, because both parties are women-only.
        // The list then hides and the empty box shows.
        home.findViewById(R.id.filter_box).performClick();
        tap(home, R.id.sex_flow, 1);
        home.findViewById(R.id.subject_text).performClick();
        waitFor("empty box", () -> home.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
