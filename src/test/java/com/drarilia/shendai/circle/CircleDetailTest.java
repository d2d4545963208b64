/*
 * Tests CircleDetailActivity and the screens it opens, checking both what each role sees and what
 * each tap changes on the server. Each test builds its own users and circles through the inherited
 * helpers, logs in with loginAs and opens the detail screen. It then taps views and checks the
 * outcome twice: on screen (texts, visibility, toasts, started intents) and through detailOf or
 * api queries. Results of a tap do not arrive within the tap itself, so waitFor and waitForToast
 * poll for them before the next step relies on them.
 */
package com.drarilia.shendai.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.CircleApi;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.CircleDetailActivity;
import com.drarilia.shendai.ui.CircleMemberActivity;
import com.drarilia.shendai.ui.MemberAuditActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Jobs 3, 4, 5, 7 and 8: the circle's screen, joining and leaving, the audit switch, members, the audit. */
public class CircleDetailTest extends CircleBase {
    /**
     * Reads one text field from the child at a given position of a strip such as the member or
     * party row. The cast assumes the id names a ViewGroup.
     */
    private static String strip(CircleDetailActivity a, int id, int position, int field) {
        return text(((ViewGroup) a.findViewById(id)).getChildAt(position), field);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailShowsTheCircleAndTheButtonsOfEachRole() {
        // The owner plus one joined member makes the "2成员" count checked below.
        User owner = newUser("老王"), member = newUser("小李");
        String name = newName("详情");
        int id = newCircle(owner, name, "音乐", 0, 0);
        api("api/circle/join", member, "circle_id", id);
        // The card added first is 读书会 and the one added second is 周末音乐会. The strip shows them
        // newest first, so 周末音乐会 is at position 0 and 读书会 at position 1.
        Map<String, Object> bare = partyCard(owner, 76, "读书会");
        ((Map<String, Object>) bare.get("party")).put("images", List.of()); // a party without pictures
        CircleApi.addMessage(id, bare);
        CircleApi.addMessage(id, partyCard(owner, 77, "周末音乐会"));

        loginAs(owner);
        CircleDetailActivity a = detail(id);
        assertEquals(name, text(a, R.id.circle_title_text));
        assertEquals("音乐", text(a, R.id.tag_text));
        assertEquals(name + "简介", text(a, R.id.signature_text));
        assertEquals("2成员", text(a, R.id.user_count_text));
        // On the owner's screen the member strip starts with an entry that the invite test taps to
        // open InviteMemberActivity, so the owner's own face sits at position 1. On a member's
        // screen it is at position 0.
        assertEquals("老王", strip(a, R.id.member_view, 1, R.id.name_text));
        assertEquals("圈主", strip(a, R.id.member_view, 1, R.id.state_text));
        assertEquals("成员", strip(a, R.id.member_view, 2, R.id.state_text));
        assertEquals("周末音乐会", strip(a, R.id.party_view, 0, R.id.name_text));
        assertEquals("读书会", strip(a, R.id.party_view, 1, R.id.name_text));
        // Only the owner gets the dismiss label, the edit image and the audit switch box;
        // shenfen_img stays hidden for a circle the user created.
        assertEquals("解散圈子", text(a, R.id.join_circle_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_img).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.wxsh_box).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.shenfen_img).getVisibility());

        // A member gets the quit label and quit_text, but no edit image.
        loginAs(member);
        a = detail(id);
        assertEquals("退出圈子", text(a, R.id.join_circle_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.quit_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.edit_img).getVisibility());
        assertEquals("老王", strip(a, R.id.member_view, 0, R.id.name_text));

        loginAs(newUser("路人"));
        assertEquals("加入圈子", text(detail(id), R.id.join_circle_text));
        // Finds the official circle by name in the official list; if no entry matches, the id
        // stays 0.
        int official = 0;
        for (JsonElement c : api("api/info/circleList", null, "type", "official").getAsJsonArray("result")) {
            if (c.getAsJsonObject().get("name").getAsString().equals("官方美食家")) official = c.getAsJsonObject().get("id").getAsInt();
        }
        // An official circle shows shenfen_img even to a passer-by.
        assertEquals(View.VISIBLE, detail(official).findViewById(R.id.shenfen_img).getVisibility());
    }

    @Test
    public void joinThenQuitAndTheOwnerDismisses() {
        User owner = newUser("老王"), joiner = loginAs(newUser("小李"));
        int id = newCircle(owner, newName("进出"));
        CircleDetailActivity a = detail(id);
        // The audit switch starts on, so this join takes effect at once and the label turns to the
        // quit text.
        click(a, R.id.join_circle_text);
        waitForToast("加入成功");
        waitFor("member buttons", () -> text(a, R.id.join_circle_text).equals("退出圈子"));
        assertTrue(detailOf(id, joiner).get("is_joined").getAsBoolean());

        // Quitting and dismissing both go through a confirmation dialog whose title names the
        // action. Only sure_btn sends the request, and on success the screen finishes.
        click(a, R.id.join_circle_text);
        assertEquals("是否退出圈子", text(dialog().getWindow().getDecorView(), R.id.title_text));
        press(dialog(), R.id.sure_btn);
        waitForToast("已退出圈子");
        assertTrue(a.isFinishing());
        // A user_role of 0 means the user no longer belongs to the circle.
        assertEquals(0, detailOf(id, joiner).get("user_role").getAsInt());

        loginAs(owner);
        CircleDetailActivity b = detail(id);
        click(b, R.id.join_circle_text);
        assertEquals("是否解散圈子", text(dialog().getWindow().getDecorView(), R.id.title_text));
        press(dialog(), R.id.sure_btn);
        waitForToast("圈子已解散");
        assertTrue(b.isFinishing());
        // Once dismissed, the detail call answers "圈子不存在" instead of circle data.
        assertEquals("圈子不存在", api("api/circle/detail", owner, "circle_id", id).get("message").getAsString());

        // Opening the deleted circle directly shows the same message as a toast. Because no data
        // loaded, the join and member-count taps start no activity.
        CircleDetailActivity gone = start(CircleDetailActivity.class, new Intent(app(), CircleDetailActivity.class).putExtra("id", id));
        waitForToast("圈子不存在");
        click(gone, R.id.join_circle_text); // nothing loaded: the taps do nothing
        click(gone, R.id.user_count_text);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theOwnersSwitchMakesJoinsWaitForTheAudit() {
        User owner = loginAs(newUser("老王"));
        int id = newCircle(owner, newName("审核"));
        CircleDetailActivity a = detail(id);
        // The switch image starts as select_on, and permission is then 0 so joins go through
        // directly. One tap turns it to select_off and sets permission to 1.
        assertEquals(R.mipmap.select_on, shadowOf(a.findViewById(R.id.wxsh_img).getBackground()).getCreatedFromResId());
        click(a, R.id.wxsh_img);
        waitFor("switch off", () -> shadowOf(a.findViewById(R.id.wxsh_img).getBackground()).getCreatedFromResId() == R.mipmap.select_off);
        assertEquals(1, detailOf(id, owner).get("permission").getAsInt());

        User applicant = loginAs(newUser("小李"));
        CircleDetailActivity b = detail(id);
        click(b, R.id.join_circle_text);
        waitForToast("申请已提交，请等待圈主审核");
        // A pending applicant sees the quit label but no quit_text, is_joined stays false, and the
        // owner's detail lists the applicant first in pending_members.
        waitFor("pending", () -> text(b, R.id.join_circle_text).equals("退出圈子"));
        assertEquals(View.GONE, b.findViewById(R.id.quit_text).getVisibility());
        assertFalse(detailOf(id, applicant).get("is_joined").getAsBoolean());
        assertEquals(applicant.id, detailOf(id, owner).getAsJsonArray("pending_members").get(0).getAsJsonObject().get("user_id").getAsInt());

        loginAs(owner);
        CircleDetailActivity c = detail(id);
        // Turning the switch back on lets a new user join at once, shown by the "加入成功" message.
        click(c, R.id.wxsh_img);
        waitFor("switch on", () -> shadowOf(c.findViewById(R.id.wxsh_img).getBackground()).getCreatedFromResId() == R.mipmap.select_on);
        assertEquals("加入成功", api("api/circle/join", newUser("小张"), "circle_id", id).get("message").getAsString());
    }

    @Test
    public void membersListOpensAProfile() {
        User owner = newUser("老王"), member = loginAs(newUser("小李"));
        int id = newCircle(owner, newName("成员"));
        api("api/circle/join", member, "circle_id", id);
        // Tapping the member count opens CircleMemberActivity, which lists the owner at row 0 and
        // the member at row 1. Tapping a row passes that user's id, as a string extra "userId", to
        // OtherPersonalActivity.
        click(detail(id), R.id.user_count_text);
        CircleMemberActivity members = start(CircleMemberActivity.class, waitForStarted(CircleMemberActivity.class));
        assertEquals("圈子成员", text(members, R.id.title_text));
        ListView list = members.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("小李", text(list.getAdapter().getView(1, null, list), R.id.name_text));
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(String.valueOf(owner.id), waitForStarted(OtherPersonalActivity.class).getStringExtra("userId"));
    }

    @Test
    public void theOwnerApprovesOneRequestAndRefusesAnother() {
        User owner = newUser("老王"), ann = newUser("小安"), bob = newUser("小博");
        int id = newCircle(owner, newName("申请"));
        // With the audit on, both joins below wait as requests, which the audit screen then lists
        // in join order.
        askForAudit(owner, id);
        api("api/circle/join", ann, "circle_id", id);
        api("api/circle/join", bob, "circle_id", id);
        loginAs(owner);

        click(detail(id), R.id.member_audit_box);
        MemberAuditActivity audit = start(MemberAuditActivity.class, waitForStarted(MemberAuditActivity.class));
        ListView list = audit.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小安", text(row, R.id.name_text));
        // Agreeing on one request closes the audit screen and makes that user a member.
        row.findViewById(R.id.agree_text).performClick();
        waitForToast("已同意加入");
        assertTrue(audit.isFinishing());
        assertTrue(detailOf(id, ann).get("is_joined").getAsBoolean());

        // Reopening shows only the request still waiting, now at row 0.
        click(detail(id), R.id.member_audit_box);
        MemberAuditActivity again = start(MemberAuditActivity.class, waitForStarted(MemberAuditActivity.class));
        ListView rest = again.findViewById(R.id.listview);
        assertEquals("小博", text(rest.getAdapter().getView(0, null, rest), R.id.name_text));
        rest.getAdapter().getView(0, null, rest).findViewById(R.id.refuse_text).performClick();
        waitForToast("已拒绝加入");
        // Refused, 小博 has role 0, and the members array holds just two entries: the owner and 小安.
        assertEquals(0, detailOf(id, bob).get("user_role").getAsInt());
        assertEquals(2, detailOf(id, owner).getAsJsonArray("members").size());
    }
}
