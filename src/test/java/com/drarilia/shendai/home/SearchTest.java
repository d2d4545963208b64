/*
 * Tests the search screen reached from the main screen. A blank keyword is ignored. A keyword
 * unique to the test finds both a party and a user, and the user is followed from the results. A
 * search with no results shows the empty view. Keywords are saved in SharedPreferencesDB and shown
 * again, newest first, when the screen reopens, and the delete icon clears them. The saved history
 * is emptied at the start so the entry count is exact.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Store;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.SearchActivity;

import org.junit.Test;

public class SearchTest extends HomeAreaTest {
    private static void search(SearchActivity s, String keyword) {
        type(s, R.id.search_edit, keyword);
        click(s, R.id.search_text);
    }

    @Test
    public void searchFindsPartiesAndUsersKeepsHistoryAndFollows() {
        // Clears history left by earlier tests so the later two-entry check holds.
        SharedPreferencesDB.getInstance(app()).setHistorySearch("");
        User me = loginAs(newUser("搜索者"));
        // Appending the user's id makes the keyword match only what this test creates.
        String word = "寻宝" + me.id;
        User finder = newUser(word + "达人");
        int party = party(newUser("组织者"), word + "派对", LNG, LAT);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.search_box);
        Intent open = waitForStarted(SearchActivity.class);
        SearchActivity s = start(SearchActivity.class, open);

        // A blank keyword keeps the search box shown, shows no results, and saves nothing.
        search(s, "   ");
        assertEquals(View.VISIBLE, s.findViewById(R.id.search_box).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.content_box).getVisibility());
        assertEquals("", SharedPreferencesDB.getInstance(app()).getHistorySearch());

        search(s, word);
        ListView list = s.findViewById(R.id.listview);
        waitFor("the party", () -> item(list, ActivityModel.class, a -> a.id == party) != null);
        assertEquals(View.VISIBLE, s.findViewById(R.id.content_box).getVisibility());
        // The user tab reuses the same list view, now filled with UserModel items.
        click(s, R.id.user_tab);
        waitFor("the user", () -> item(list, UserModel.class, u -> u.id == finder.id) != null);
        row(list, UserModel.class, u -> u.id == finder.id).findViewById(R.id.collect_img).performClick();
        waitForToast("操作成功");
        assertTrue(Store.follows(me.id, finder.id));
        // After following, the list reloads and the user's is_followed is 1.
        waitFor("reloaded", () -> item(list, UserModel.class, u -> u.id == finder.id && u.is_followed == 1) != null);

        search(s, "无此人" + me.id);
        waitFor("nothing found", () -> s.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE);
        // With no results, the tabs are still shown beside the empty view.
        assertTrue(s.findViewById(R.id.activity_tab).isShown());

        // Reopening with the same intent reads the saved history: two entries, newest first.
        SearchActivity again = start(SearchActivity.class, open);
        ViewGroup history = again.findViewById(R.id.flow_layout);
        assertEquals(2, history.getChildCount());
        assertEquals("无此人" + me.id, ((android.widget.TextView) history.getChildAt(0)).getText().toString());
        assertEquals(word, ((android.widget.TextView) history.getChildAt(1)).getText().toString());
        // Tapping the older entry runs that search again.
        history.getChildAt(1).performClick();
        ListView again2 = again.findViewById(R.id.listview);
        waitFor("searched from history", () -> item(again2, ActivityModel.class, a -> a.id == party) != null);

        // Deleting hides the history box and empties the saved string.
        click(again, R.id.delete_img);
        assertEquals(View.GONE, again.findViewById(R.id.history_box).getVisibility());
        assertEquals("", SharedPreferencesDB.getInstance(app()).getHistorySearch());
    }
}
