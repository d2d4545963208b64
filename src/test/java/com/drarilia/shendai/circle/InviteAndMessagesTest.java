/*
 * Tests how an owner invites friends into a circle and how a member reads the circle's messages.
 * Follow links and circles are set up directly through Store, CircleApi and api calls. The tests
 * then walk from the detail screen into InviteMemberActivity or CircleJoinListActivity and back.
 * The results are checked in the lists' adapters and rows and in the invited user's notices.
 */
package com.drarilia.shendai.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import backend.CircleApi;
import backend.Store;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.CircleDetailActivity;
import com.drarilia.shendai.ui.CircleJoinListActivity;
import com.drarilia.shendai.ui.InviteMemberActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Jobs 9 and 10: inviting friends into a circle, and the circle's messages. */
public class InviteAndMessagesTest extends CircleBase {
    @Test
    public void theOwnerInvitesATickedFriendWhoGetsANotice() {
        User owner = loginAs(newUser("老王")), friend = newUser("好友"), fan = newUser("粉丝");
        // The owner and 好友 follow each other, while 粉丝 only follows the owner. The invite list
        // shows only 好友, so it holds mutual follows alone.
        Store.toggleFollow(owner.id, friend.id);
        Store.toggleFollow(friend.id, owner.id);
        Store.toggleFollow(fan.id, owner.id);
        int id = newCircle(owner, newName("邀请"));
        ((ViewGroup) detail(id).findViewById(R.id.member_view)).getChildAt(0).performClick();
        Intent sent = waitForStarted(InviteMemberActivity.class);
        assertEquals(id, sent.getIntExtra("circle_id", 0));
        InviteMemberActivity invite = start(InviteMemberActivity.class, sent);
        RecyclerView friends = invite.findViewById(R.id.recycler_view);
        waitFor("my friends", () -> friends.getAdapter().getItemCount() > 0);
        assertEquals(1, friends.getAdapter().getItemCount());
        assertEquals("好友", text(row(friends, 0), R.id.name_text));

        // Confirming with nobody ticked only toasts. Tapping a row ticks that friend, and the
        // second confirm sends the invite and closes the screen.
        click(invite, R.id.confirm_btn);
        waitForToast("请选择要邀请的好友");
        row(friends, 0).performClick();
        click(invite, R.id.confirm_btn);
        waitForToast("邀请已发送");
        assertTrue(invite.isFinishing());
        // The friend's type-20 notices start with one whose action_url is "circle=" followed by
        // the circle id.
        JsonObject notice = api("api/notice/getNoticeList", friend, "type", 20).getAsJsonObject("result")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("circle=" + id, notice.get("action_url").getAsString());
    }

    @Test
    public void aMemberOpensTheCirclesMessagesFromItsScreenAndGoesBack() {
        User owner = newUser("老王"), member = loginAs(newUser("小李"));
        int id = newCircle(owner, newName("消息"));
        api("api/circle/join", member, "circle_id", id);
        // The feed then holds two messages: the member's own join notice and this party card.
        CircleApi.addMessage(id, partyCard(owner, 88, "周末读书会"));
        click(detail(id), R.id.circle_info_box);
        Intent sent = waitForStarted(CircleJoinListActivity.class);
        assertEquals(id, sent.getIntExtra("id", 0));

        CircleJoinListActivity feed = start(CircleJoinListActivity.class, sent);
        ListView list = feed.findViewById(R.id.listview);
        waitFor("messages", () -> list.getAdapter().getCount() == 2);
        // The current user's own message is drawn on the right and named "我". Messages from others
        // use the left side.
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.right_box).getVisibility());
        assertEquals("我", text(mine, R.id.name_text_right));
        assertEquals("小李加入了圈子", text(mine, R.id.text_message_right));
        // A party card shows the party view and hides the plain-text view in the same row.
        View card = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, card.findViewById(R.id.left_box).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.party_message_left).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.text_message_left).getVisibility());

        // more_img leads back to the circle's detail, carrying the same "id".
        click(feed, R.id.more_img);
        assertEquals(id, waitForStarted(CircleDetailActivity.class).getIntExtra("id", 0));

        // For a user outside the circle, tapping the messages box starts nothing.
        loginAs(newUser("路人"));
        click(detail(id), R.id.circle_info_box);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
