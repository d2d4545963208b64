/*
 * Drives the Messages tab's three user lists against the test backend. Follows are set up through
 * the follow route, the main screen is started, and each list is found among the tab's child
 * fragments by its "position" argument. The lists fill from the backend after the tab opens, so
 * every check first waits for the expected set of ids. One test follows a fan back from the
 * followers list and expects the backend and the row to treat the fan as a friend. The other
 * rebinds a row to another user and expects the earlier avatar to be cleared.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import backend.Backend;
import backend.Store;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.fragment.MessageUserFragment;
import com.drarilia.shendai.model.FollowerModel;
import com.drarilia.shendai.ui.MainActivity;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

public class FollowListTest extends HomeAreaTest {
    /**
     * Collects the ids of the non-null items, so two rows for one user count once. Each item is
     * cast to FollowerModel, so any other item type makes this throw.
     */
    private static Set<Integer> ids(ListView list) {
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o != null) ids.add(((FollowerModel) o).id);
        }
        return ids;
    }

    /** The Messages tab's list of that type (1 friends, 2 following, 3 followers). */
    private static ListView messageList(MainActivity main, int type) {
        // Looks only at the direct children of the MessageFragment's child manager. A
        // MessageUserFragment without arguments would make getArguments() return null and this
        // line throw.
        for (Fragment f : fragment(main, com.drarilia.shendai.fragment.MessageFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof MessageUserFragment && f.getArguments().getInt("position") == type) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        // Reached when no child fragment has that position yet, for example before the tab has
        // created its lists.
        throw new AssertionError("no list of type " + type);
    }

    @Test
    public void messageTabListsFriendsFollowingFollowersAndFollowsBack() {
        User me = loginAs(newUser("我"));
        User friend = newUser("好友"), idol = newUser("偶像"), fan = newUser("粉丝");
        // friend and me follow each other, me follows idol, and fan follows me. So friend appears
        // in all three lists, idol only in following, and fan only in followers.
        api("api/user/follow", me, "user_id", friend.id);
        api("api/user/follow", friend, "user_id", me.id);
        api("api/user/follow", me, "user_id", idol.id);
        api("api/user/follow", fan, "user_id", me.id);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.message_box);
        ListView friends = messageList(main, 1), following = messageList(main, 2), followers = messageList(main, 3);
        waitFor("the three lists", () -> ids(friends).equals(Set.of(friend.id))
                && ids(following).equals(new TreeSet<>(Set.of(friend.id, idol.id)))
                && ids(followers).equals(new TreeSet<>(Set.of(friend.id, fan.id))));
        // A mutual follower gets no follow-back button; only the fan's row shows it.
        assertEquals(View.GONE, row(followers, FollowerModel.class, f -> f.id == friend.id).findViewById(R.id.collect_text).getVisibility());
        View fanRow = row(followers, FollowerModel.class, f -> f.id == fan.id);
        assertEquals("回关", text(fanRow, R.id.collect_text));
        assertEquals(View.VISIBLE, fanRow.findViewById(R.id.collect_text).getVisibility());

        // Following back goes through the row's own listener. The test then checks the store
        // directly and waits for the reloaded list to mark the fan with is_friend == 1.
        fanRow.findViewById(R.id.collect_text).performClick();
        waitForToast("关注成功");
        assertTrue(Store.follows(me.id, fan.id));
        waitFor("fan now a friend", () -> item(followers, FollowerModel.class, f -> f.id == fan.id && f.is_friend == 1) != null);
    }

    @Test
    public void aRecycledRowDropsTheEarlierUsersAvatar() {
        User me = loginAs(newUser("我"));
        User pictured = newUser("有头像"), plain = newUser("无头像");
        // Only this user gets an avatar URL, so only the first row has a picture to load.
        pictured.profile.put("avatar", Backend.BASE + "uploads/gift_1.png");
        api("api/user/follow", pictured, "user_id", me.id);
        api("api/user/follow", plain, "user_id", me.id);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.message_box);
        ListView followers = messageList(main, 3);
        waitFor("both fans", () -> ids(followers).equals(new TreeSet<>(Set.of(pictured.id, plain.id))));
        View row = row(followers, FollowerModel.class, f -> f.id == pictured.id);
        ImageView avatar = row.findViewById(R.id.avatarImage);
        avatar.setImageDrawable(new ColorDrawable(0xFFFF0000)); // the first user's avatar, loaded
        // Passes the pictured user's row as convertView while building the plain user's row, as a
        // ListView does when it recycles rows. The adapter must clear the image, or the red
        // drawable set above would remain.
        for (int i = 0; i < followers.getAdapter().getCount(); i++) {
            Object o = followers.getAdapter().getItem(i);
            if (o != null && ((FollowerModel) o).id == plain.id) followers.getAdapter().getView(i, row, followers);
        }
        assertNull(avatar.getDrawable());
    }
}
