/*
 * Drives the home screen's user list against the in-process backend. Users are placed at chosen
 * coordinates, the user tab is opened, and rows are found by their UserModel id before the follow
 * toggle and the sex filter are tried. A second test rebinds one row's view to another user and
 * checks that the earlier user's avatar is cleared.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import backend.Store;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.UserModel;

import org.junit.Test;

public class UsersTest extends HomeAreaTest {
    @Test
    public void usersListShowsDistanceFiltersAndTogglesFollow() {
        User me = loginAs(at(newUser("看客"), LNG, LAT));
        // 0.009 degrees of latitude is about 111 km × 0.009 ≈ 1.0 km, which is the distance text
        // asserted for her row; him stands at the viewer's own point.
        User her = at(newUser("小美"), LNG, LAT + 0.009);
        her.profile.put("sex", 2);
        User him = at(newUser("小帅"), LNG, LAT);
        him.profile.put("sex", 1);
        View home = home();
        home.findViewById(R.id.user_text).performClick();
        ListView list = home.findViewById(R.id.listview);
        // The list fills asynchronously, so her row view is looked up only after her model has
        // appeared in the adapter.
        waitFor("her row", () -> item(list, UserModel.class, m -> m.id == her.id) != null);
        View row = row(list, UserModel.class, m -> m.id == her.id);
        assertEquals("小美", text(row, R.id.name_text));
        assertEquals("1.0km", text(row, R.id.dist_text));

        row.findViewById(R.id.collect_img).performClick();
        waitForToast("关注成功");
        assertTrue(Store.follows(me.id, her.id));
        // Waiting on the model's is_followed flag, and not only on the Store, makes sure the list
        // itself was refreshed before her row is looked up and clicked again.
        waitFor("followed", () -> item(list, UserModel.class, m -> m.id == her.id && m.is_followed == 1) != null);
        row(list, UserModel.class, m -> m.id == her.id).findViewById(R.id.collect_img).performClick();
        waitForToast("已取消关注");
        assertFalse(Store.follows(me.id, her.id));
        waitFor("unfollowed", () -> item(list, UserModel.class, m -> m.id == her.id && m.is_followed == 0) != null);

        home.findViewById(R.id.filter_box).performClick();
        ViewGroup sexes = home.findViewById(R.id.sex_flow);
        waitFor("sex labels", () -> sexes.getChildCount() > 0);
        // Three sex labels are expected and index 1 is the male one, so once it is applied her row
        // (sex 2) must leave the list while his (sex 1) stays.
        assertEquals(3, sexes.getChildCount());
        assertEquals("男", ((android.widget.TextView) sexes.getChildAt(1)).getText().toString());
        sexes.getChildAt(1).performClick();
        home.findViewById(R.id.subject_text).performClick();
        // Both conditions must hold at once, so a list that still holds her, or that has lost him
        // too, keeps the wait going.
        waitFor("men only", () -> item(list, UserModel.class, m -> m.id == her.id) == null
                && item(list, UserModel.class, m -> m.id == him.id) != null);
    }

    @Test
    public void aRecycledRowDropsTheEarlierUsersAvatar() {
        loginAs(newUser("看客"));
        User pictured = newUser("有头像"), plain = newUser("无头像");
        // Only this user gets an avatar URL; plain has none, so a row bound to plain must show no
        // image.
        pictured.profile.put("avatar", Backend.BASE + "uploads/gift_1.png");
        View home = home();
        home.findViewById(R.id.user_text).performClick();
        ListView list = home.findViewById(R.id.listview);
        waitFor("both rows", () -> item(list, UserModel.class, m -> m.id == plain.id) != null);
        View row = row(list, UserModel.class, m -> m.id == pictured.id);
        ImageView avatar = row.findViewById(R.id.avatarImage);
        avatar.setImageDrawable(new ColorDrawable(0xFFFF0000)); // the first user's avatar, loaded
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Passing the pictured user's row as convertView makes the adapter reuse it for plain;
            // the assertion needs the red drawable cleared to null, not left in place.
            if (o instanceof UserModel && ((UserModel) o).id == plain.id) list.getAdapter().getView(i, row, list);
        }
        assertNull(avatar.getDrawable());
    }
}
