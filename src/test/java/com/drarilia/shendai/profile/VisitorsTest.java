/*
 * Checks the two lists of people who came to a profile. Recent visitors is filled by other users
 * opening the profile page, and voice likes is filled by calls to the like API. The view helper
 * opens a user's OtherPersonalActivity by id and waits until that user's nickname shows, so each
 * page has loaded before the next login switches users.
 */
package com.drarilia.shendai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.RecentVisitActivity;
import com.drarilia.shendai.ui.VoiceLikeActivity;

import backend.User;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VisitorsTest extends ProfileBase {
    /**
     * The id is passed as the string extra userId, the same extra the lists put on the intents
     * they send when a row is tapped.
     */
    private static OtherPersonalActivity view(User who) {
        OtherPersonalActivity page = start(OtherPersonalActivity.class,
                new Intent(app(), OtherPersonalActivity.class).putExtra("userId", String.valueOf(who.id)));
        waitFor("profile of " + who.nickname(), () -> text(page.getWindow().getDecorView(), R.id.name_text).equals(who.nickname()));
        return page;
    }

    @Test
    public void recentVisitorsListsWhoOpenedMyProfileNewestFirst() {
        // Three visits are made, by first, second and me on my own page. The count must be exactly
        // 2, so my own visit is not listed, and second, the newest, is on top.
        User me = newUser("小韩"), first = newUser("先来"), second = newUser("后到");
        loginAs(first);
        view(me);
        loginAs(second);
        view(me);
        loginAs(me);
        view(me);

        RecentVisitActivity visits = start(RecentVisitActivity.class);
        ListView list = visits.findViewById(R.id.listview);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so rows are counted and built
        // from the wrapped adapter, which leaves header views out of positions.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor("visitors", () -> rows.getCount() == 2);
        View top = rows.getView(0, null, list);
        assertEquals("后到", text(top, R.id.name_text));
        assertEquals("先来", text(rows.getView(1, null, list), R.id.name_text));
        // Tapping the top row must open the page of that visitor, identified by the userId extra.
        assertTrue(top.performClick());
        assertEquals(String.valueOf(second.id), waitForStarted(OtherPersonalActivity.class).getStringExtra("userId"));
    }

    @Test
    public void voiceLikesListsWhoLikedMyVoice() {
        User me = newUser("小冯"), fan1 = newUser("喜欢一"), fan2 = newUser("喜欢二");
        fan1.profile.put("avatar", "http://127.0.0.1:18631/uploads/gift_1.png");
        me.profile.put("voice_sign", "http://127.0.0.1:18631/uploads/none.amr");
        // fan1 likes first and fan2 second, so fan2 heads the list. Only fan1 has an avatar.
        api("api/voiceLike/like", fan1, "user_id", me.id);
        api("api/voiceLike/like", fan2, "user_id", me.id);
        loginAs(me);
        OtherPersonalActivity home = view(me);
        click(home, R.id.voice_like_box);
        Intent sent = waitForStarted(VoiceLikeActivity.class);
        assertEquals(String.valueOf(me.id), sent.getStringExtra("userId"));

        VoiceLikeActivity likes = start(VoiceLikeActivity.class, sent);
        RecyclerView list = likes.findViewById(R.id.recycler_view);
        waitFor("likes", () -> list.getChildCount() == 2);
        assertEquals("喜欢二", text(list.getChildAt(0), R.id.name_text));
        // The row's date is printed as yyyy-MM-dd, and it is today's date because the like was
        // just made.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(list.getChildAt(0), R.id.time_text));
        assertEquals("喜欢一", text(list.getChildAt(1), R.id.name_text));
        assertTrue(list.getChildAt(1).performClick());
        assertEquals(String.valueOf(fan1.id), waitForStarted(OtherPersonalActivity.class).getStringExtra("userId"));

        // A row scrolled from the liker with an avatar to the one without shows the default picture.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list.getAdapter();
        // A holder of view type 0 is made outside the list. Binding it first to index 1 (fan1,
        // with an avatar) and then to index 0 (fan2) reuses the holder the way scrolling would.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
        ImageView avatar = row.itemView.findViewById(R.id.avatar_img);
        rows.bindViewHolder(row, 1);
        rows.bindViewHolder(row, 0);
        assertTrue(avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.mipmap.head_img);
    }
}
