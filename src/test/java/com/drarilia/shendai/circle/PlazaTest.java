/*
 * Tests the circle lists on the Plaza tab of MainActivity and in CircleListActivity under My. page
 * looks up a Plaza page fragment by its "position" argument, so each test can reach the official,
 * tag-filtered, joined/created and nearest lists. The tests read rows through the inherited
 * indexOf and row helpers, which match CircleModel items. They check ordering, filtering, tab
 * switching, pull-to-refresh and the login gate before a detail screen opens.
 */
package com.drarilia.shendai.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.fragment.PlazaFragment;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.ui.CircleDetailActivity;
import com.drarilia.shendai.ui.CircleListActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.view.PullToRefreshListView;

import org.junit.Test;

/** Jobs 1 and 2: circles on the Plaza tab and under My › circles. */
public class PlazaTest extends CircleBase {
    /** The Plaza tab's page at that position (0 官方, 1 圈子, 2 参与, 3 最近). */
    private static View page(MainActivity main, int position) {
        // Opens the Plaza tab first so that its PlazaFragment and child pages exist. It then
        // returns the view of the first child page whose "position" argument matches, and fails
        // the test if none does.
        click(main, R.id.plaza_box);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof PlazaFragment)) continue;
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p.getArguments().getInt("position") == position) return p.getView();
            }
        }
        throw new AssertionError("no plaza page " + position);
    }

    /**
     * Gives -1 when no row's circle has that name.
     */
    private static int indexOf(ListView list, String name) {
        return indexOf(list, (CircleModel c) -> c.getName().equals(name));
    }

    @Test
    public void officialAndTaggedCirclesOpenTheDetailAfterLogin() {
        User owner = newUser("圈主");
        String pets = newName("宠物"), photos = newName("摄影");
        int petsId = newCircle(owner, pets, "宠物", 0, 0);
        newCircle(owner, photos, "摄影", 0, 0);
        MainActivity main = start(MainActivity.class);

        // The official list holds the built-in official circles, not circles users create, and its
        // rows show shenfen_img.
        ListView official = page(main, 0).findViewById(R.id.listview);
        waitFor("official circles", () -> indexOf(official, "官方旅行团") >= 0);
        assertEquals(-1, indexOf(official, pets));
        View row = row(official, (CircleModel c) -> c.getName().equals("官方旅行团"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.shenfen_img).getVisibility());
        // Tapping a circle while logged out raises the "登录提醒" dialog instead of opening the
        // detail.
        row.performClick();
        idle();
        assertEquals("登录提醒", text(dialog().getWindow().getDecorView(), R.id.title_text));
        press(dialog(), R.id.cancle_btn);

        View circles = page(main, 1);
        ViewGroup tags = circles.findViewById(R.id.horizontal_listview);
        // Waits for more than eight tags so that index 8, 宠物 on this row, exists.
        waitFor("circle tags", () -> tags.getChildCount() > 8);
        assertEquals("宠物", ((TextView) tags.getChildAt(8)).getText().toString());
        tags.getChildAt(8).performClick();
        ListView tagged = circles.findViewById(R.id.listview);
        // Choosing 宠物 keeps that circle and drops the 摄影 one.
        waitFor("the 宠物 circles", () -> indexOf(tagged, pets) >= 0 && indexOf(tagged, photos) < 0);
        assertEquals(View.GONE, row(tagged, (CircleModel c) -> c.getName().equals(pets)).findViewById(R.id.shenfen_img).getVisibility());

        // After login, the same tap opens the detail with the circle's id.
        loginAs(newUser("游客"));
        row(tagged, (CircleModel c) -> c.getName().equals(pets)).performClick();
        assertEquals(petsId, waitForStarted(CircleDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void myCirclesAfterPullToRefreshAndTheNearestOnceTheStartLocatesThePhone() {
        // Releases the location manager so this launch locates the phone afresh.
        BaiduLocationManager.getInstance(app()).release(); // a fresh process
        User me = loginAs(newUser("我"));
        User other = newUser("别人");
        String near = newName("近处"), far = newName("远处"), own = newName("自建");
        // The near circle sits at the phone's fix, while the far one is about 0.06° of latitude
        // and 0.05° of longitude away, several kilometres.
        int nearId = newCircle(other, near, "运动", 39.9087, 116.3975);
        newCircle(other, far, "运动", 39.85, 116.35);
        MainActivity main = launch();
        grantAsked(main); // the phone's fix: the location stand-in's place in Beijing (39.9087, 116.3975)

        View mine = page(main, 2);
        PullToRefreshListView mineList = mine.findViewById(R.id.listview);
        // The new user has joined nothing yet, so the joined page shows its empty box.
        waitFor("empty box", () -> mine.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE);
        newCircle(me, own);
        api("api/circle/join", me, "circle_id", nearId);
        // The joined tab shows only joined circles. Tab 1 of the page's tabbar swaps to created
        // circles, so the user's own circle appears there and the joined one does not.
        mineList.onRefresh();
        waitFor("joined circle", () -> mineList.getVisibility() == View.VISIBLE && indexOf(mineList, near) >= 0);
        assertEquals(-1, indexOf(mineList, own));
        ((ViewGroup) mine.findViewById(R.id.tabbar)).getChildAt(1).performClick();
        assertTrue(indexOf(mineList, own) >= 0 && indexOf(mineList, near) < 0);

        PullToRefreshListView nearby = page(main, 3).findViewById(R.id.listview);
        // The nearest page lists circles by distance from the fix, so near comes before far.
        waitFor("nearest first", () -> indexOf(nearby, near) >= 0 && indexOf(nearby, near) < indexOf(nearby, far));
    }

    @Test
    public void myTabListsJoinedAndCreatedCirclesAndARefreshKeepsTheTab() {
        User me = loginAs(newUser("我"));
        String joined = newName("加入"), created = newName("创建");
        api("api/circle/join", me, "circle_id", newCircle(newUser("别人"), joined));
        newCircle(me, created);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.my_box);
        click(main, R.id.circle_box);
        CircleListActivity screen = start(CircleListActivity.class, waitForStarted(CircleListActivity.class));

        PullToRefreshListView list = screen.findViewById(R.id.listview);
        waitFor("joined circles", () -> indexOf(list, joined) >= 0);
        assertEquals(-1, indexOf(list, created));
        // buy_text switches the list from joined circles to created ones.
        click(screen, R.id.buy_text);
        assertTrue(indexOf(list, created) >= 0 && indexOf(list, joined) < 0);

        String later = newName("再建");
        newCircle(me, later);
        // A refresh reloads the tab that is showing, so the new circle appears and the joined one
        // stays out.
        list.onRefresh(); // pulled on the 我创建的 tab: it stays on the created circles
        waitFor("the created circles again", () -> indexOf(list, later) >= 0);
        assertEquals(-1, indexOf(list, joined));
    }
}
