/*
 * Seeds notices for the logged-in user, opens the Messages tab's notice list, and checks the
 * unread counts and the latest text per category. It then opens two categories through
 * openCategory, which taps the category row, checks the business_type extra, and waits for the
 * list. From an invitation it accepts the party and confirms that the statistics route reports
 * none new. From a circle notice it opens the circle screen with the id taken from the notice's
 * action.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.Store;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.fragment.MessageNoticeFragment;
import com.drarilia.shendai.model.NoticeModel;
import com.drarilia.shendai.model.NoticeMsgModel;
import com.drarilia.shendai.ui.ActivityDetailActivity;
import com.drarilia.shendai.ui.CircleDetailActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.MessageListActivity;

import com.google.gson.JsonElement;

import org.junit.Test;

public class NoticeTest extends HomeAreaTest {
    /** Opens the category's list from its row of the notice tab, and waits for its notices. */
    private static ListView openCategory(ListView categories, int type, int count) {
        row(categories, NoticeModel.class, n -> n.type == type).performClick();
        Intent open = waitForStarted(MessageListActivity.class);
        assertEquals(type, open.getIntExtra("business_type", 0));
        ListView list = start(MessageListActivity.class, open).findViewById(R.id.listview);
        // The adapter is expected to report one item more than the notices, so two notices make
        // the wait check for 3.
        waitFor("notices", () -> list.getAdapter().getCount() == count + 1);
        return list;
    }

    @Test
    public void noticeTabCountsUnreadAndAnInvitationIsAnsweredFromThere() {
        User me = loginAs(newUser("收信人")), fan = newUser("小粉"), host = newUser("小李");
        // Viewing the user's info as fan produces the type-30 notice whose text is checked below.
        api("api/user/otherInfo", fan, "user_id", me.id);
        Store.notify(me.id, 10, "受邀通知", "小王邀请你参加派对", "party=321");
        // A two-person party with me as invitee adds a second type-10 notice, so the category
        // shows "2" unread.
        int party = api("api/party/create", host, "title", "双人晚餐", "start_time", at(48), "end_time", at(48),
                "is_two_person_party", 1, "invitee_user_id", me.id).getAsJsonObject("result").get("party_id").getAsInt();
        Store.notify(me.id, 20, "圈子消息", "你已加入圈子", "circle=55");
        // no test sets the app's ad switch: the start stores it from the app's settings
        MainActivity main = launch();
        click(main, R.id.message_box);
        ListView categories = fragment(main, MessageNoticeFragment.class).getView().findViewById(R.id.listview);
        waitFor("categories", () -> categories.getAdapter().getCount() == 4);
        View invited = row(categories, NoticeModel.class, n -> n.type == 10);
        assertEquals("2", text(invited, R.id.num_text));
        assertEquals("小粉查看了你的主页", text(row(categories, NoticeModel.class, n -> n.type == 30), R.id.signature_text));

        ListView parties = openCategory(categories, 10, 2);
        // The invitation row is found by its action_url, "party=" followed by the new party id.
        View newest = row(parties, NoticeMsgModel.class, n -> n.action_url.equals("party=" + party));
        assertEquals("小李邀请您参加派对「双人晚餐」", text(newest, R.id.content_text));
        newest.findViewById(R.id.check_text).performClick();
        ActivityDetailActivity detail = start(ActivityDetailActivity.class, waitForStarted(ActivityDetailActivity.class));
        waitFor("the invitation", () -> detail.findViewById(R.id.invitation_buttons_layout).isShown());
        click(detail, R.id.accept_invitation_text);
        waitForToast("已接受邀请");
        // After accepting, the type-10 entry of the statistics must have new_notice 0.
        for (JsonElement e : api("api/notice/getNoticeStatistics", me).getAsJsonArray("result")) {
            if (e.getAsJsonObject().get("type").getAsInt() == 10) assertEquals(0, e.getAsJsonObject().get("new_notice").getAsInt());
        }

        ListView circles = openCategory(categories, 20, 1);
        row(circles, NoticeMsgModel.class, n -> true).findViewById(R.id.check_text).performClick();
        // The circle notice's action "circle=55" must open CircleDetailActivity with id 55.
        assertEquals(55, waitForStarted(CircleDetailActivity.class).getIntExtra("id", 0));
    }
}
