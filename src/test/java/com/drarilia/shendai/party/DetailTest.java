/*
 * Drives the party detail screen under Robolectric against the in-process backend. Each test sets
 * up users and parties through `api` calls or the `PartyBase` helpers, logs in as one role and
 * opens `ActivityDetailActivity` with `detail(id)`. It then checks the shown text, toasts, dialogs
 * and the stored `PartyApi` state. One party is often reopened under several logins in turn, and
 * the action button's label follows whoever is logged in when `detail` is called. Loads and
 * replies happen asynchronously, so they are awaited with `waitFor`, `waitForText` and
 * `waitForToast` rather than read at once.
 */
package com.drarilia.shendai.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.ui.ActivityDetailActivity;
import com.drarilia.shendai.ui.PartyActivity;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDateTime;

/** Jobs 5–9, 14, 15: detail, apply, answer an invitation, review, cancel, my parties, navigate. */
public class DetailTest extends PartyBase {
    /**
     * Searches the window's decor view, so any id in the activity's layout is found.
     */
    private static String shownText(ActivityDetailActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void detailShowsThePartyAndEachRolesButton() {
        // `person(name, sex, coins)`: sex 1 is 男 and 2 is 女; only the host gets coins, enough to
        // pay for the party's gifts.
        User host = person("详情主人", 1, 10);
        User pending = person("待审核者", 2, 0), approved = person("已通过者", 2, 0);
        pending.profile.put("education", "硕士");
        approved.profile.put("education", "本科");
        // `gender_limit` 2 and `education_limit` 本科 override the defaults; the screen shows them
        // as "女" and "本科" below.
        int id = party(host, "gender_limit", 2, "education_limit", "本科");
        ok(api("api/party/join", pending, "party_id", id));
        ok(api("api/party/join", approved, "party_id", id));
        // Only the second applicant is approved, so the two joined users show as one 待审核 row and
        // one 已通过 row, in join order.
        ok(api("api/party/checkUser", host, "party_id", id, "user_id", approved.id, "verify_status", 2));

        // A fourth user who has not joined sees the plain apply label.
        loginAs(person("访客", 2, 0));
        ActivityDetailActivity a = detail(id);
        assertEquals("周末聚餐", shownText(a, R.id.title_text));
        assertEquals("详情主人", shownText(a, R.id.name_text));
        assertEquals("一起吃火锅", shownText(a, R.id.desc_text));
        assertEquals("300元", shownText(a, R.id.budget_text));
        assertEquals("北京市东城区东长安街", shownText(a, R.id.address_text));
        // `LocalDateTime.toString` separates date and time with 'T'. Swapping it for a space and
        // keeping 16 characters compares "yyyy-MM-dd HH:mm", so the comparison is to the minute.
        assertEquals(stored(id).startTime.toString().replace('T', ' ').substring(0, 16),
                shownText(a, R.id.time_text).substring(0, 16));
        assertEquals("女", shownText(a, R.id.sex_text));
        assertEquals("18-40", shownText(a, R.id.fuyue_age));
        assertEquals("本科", shownText(a, R.id.xueli_text));
        assertEquals("不限", shownText(a, R.id.car_text));
        assertEquals("玫瑰", shownText(a, R.id.gift_text));
        assertEquals("2人参与", shownText(a, R.id.count_text));
        // The default tags string "聚餐, 桌游" yields two tag views.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.flow)).getChildCount());
        ViewGroup people = a.findViewById(R.id.join_user_box);
        assertEquals("待审核", text(people.getChildAt(0), R.id.type_text));
        assertEquals("已通过", text(people.getChildAt(1), R.id.type_text));
        assertEquals("申请赴约", shownText(a, R.id.apply_text));

        // The same party is reopened under each role; the button reads 取消派对 for the host, 已申请审核中
        // for the pending user and 报名成功 for the approved one.
        loginAs(host);
        a = detail(id);
        assertEquals("取消派对", shownText(a, R.id.apply_text));
        assertTrue(shown(a, R.id.apply_list_text));
        loginAs(pending);
        assertEquals("已申请审核中", shownText(detail(id), R.id.apply_text));
        loginAs(approved);
        assertEquals("报名成功", shownText(detail(id), R.id.apply_text));
    }

    @Test
    public void applyGivesTheContactsThePartyAsksForAndMeetsItsRequirements() {
        // The party asks applicants for a phone and admits only women (sex 2), and carries two
        // pictures.
        int id = party(person("申请主人", 1, 10), "require_telephone", 1, "gender_limit", 2, "images", PIC + "," + PIC);
        loginAs(person("男士", 1, 0));
        ActivityDetailActivity a = detail(id);
        click(a, R.id.apply_text);
        ((EditText) dialog().findViewById(R.id.telephone_edit)).setText("13900000001");
        press(dialog(), R.id.confirm_btn);
        waitForToast("性别不符合派对要求");

        User guest = loginAs(person("女士", 2, 0));
        a = detail(id);
        click(a, R.id.apply_text);
        Dialog info = dialog();
        // Confirming with the phone field empty is stopped with a toast before anything is sent;
        // the same dialog is reused for the second try.
        press(info, R.id.confirm_btn);
        waitForToast("请输入联系电话");
        ((EditText) info.findViewById(R.id.telephone_edit)).setText("13900000002");
        press(info, R.id.confirm_btn);
        waitForToast("申请成功，请等待发起人审核");
        assertEquals("派对申请成功", text(dialog(), R.id.title_text));
        waitForText(a, R.id.apply_text, "已申请审核中");
        // `performClick` returns false when the view has no click listener, so the pending label
        // does nothing when tapped.
        assertFalse("the pending button only shows the state", a.findViewById(R.id.apply_text).performClick());
        // The stored `verifyStatus` of 1 is the pending state that the screen labels 已申请审核中.
        assertEquals(1, stored(id).member(guest.id).verifyStatus);
        assertEquals("13900000002", stored(id).member(guest.id).telephone);
        // the reload shows the party's two pictures and two tags once
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.flow)).getChildCount());
        // Advances the main looper's clock by three seconds so delayed posts run before the
        // indicator's children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
    }

    @Test
    public void anApplicationOwingADepositWaitsForThePayment() {
        // Registers an app for the `alipays` scheme so the Alipay choice has a handler to open.
        install("alipays", "com.eg.android.AlipayGphone");
        int id = party(person("押金主人", 1, 10), "member_deposit_paid", 1, "deposit_amount", 1000);
        User guest = loginAs(person("押金访客", 2, 0));
        ActivityDetailActivity a = detail(id);
        click(a, R.id.apply_text);
        Dialog info = dialog();
        assertEquals("全额保证金1000元", text(info, R.id.deposit_amount_text));
        press(info, R.id.alipay_layout);
        press(info, R.id.confirm_btn);
        // The payment ends in 取消支付; the membership stays at `verifyStatus` 0, a deposit order
        // stays unpaid, and the button returns to 申请赴约.
        waitForToast("取消支付");
        assertEquals(0, stored(id).member(guest.id).verifyStatus);
        assertTrue(owesDeposit(guest, id));
        waitForText(a, R.id.apply_text, "申请赴约");
    }

    @Test
    public void answerAnInvitation() {
        User host = person("邀请主人", 1, 10), invitee = person("受邀者", 2, 0);
        // Two invitations from the same host to the same invitee: one is accepted and one is
        // rejected.
        int yes = invitation(host, invitee), no = invitation(host, invitee);
        loginAs(invitee);
        ActivityDetailActivity a = detail(yes);
        assertTrue(shown(a, R.id.invitation_buttons_layout));
        click(a, R.id.accept_invitation_text);
        waitForToast("已接受邀请");
        waitForText(a, R.id.apply_text, "已接受邀请");
        // Accepting moves the invitee straight to `verifyStatus` 2, the same value a host approval
        // gives.
        assertEquals(2, stored(yes).member(invitee.id).verifyStatus);

        ActivityDetailActivity b = detail(no);
        click(b, R.id.reject_invitation_text);
        waitForToast("已拒绝邀请");
        waitForText(b, R.id.apply_text, "已拒绝邀请");

        loginAs(host);
        // The host's view of the accepted invitation shows the invitee's answer on the action
        // button.
        assertEquals("已接受邀请", shownText(detail(yes), R.id.apply_text));
    }

    @Test
    public void reviewApplicants() {
        User host = person("审核主人", 1, 10), applicant = person("申请者", 2, 0);
        // `none` has no applicants, so its review list refuses to open with a toast.
        int id = party(host), none = party(host);
        ok(api("api/party/join", applicant, "party_id", id));
        loginAs(host);
        click(detail(none), R.id.apply_list_text);
        waitForToast("没有可以审核的人员");

        ActivityDetailActivity a = detail(id);
        click(a, R.id.apply_list_text);
        RecyclerView list = dialog().findViewById(R.id.recyclerView);
        // `row` builds and binds row 0 through the adapter, so the row's agree listener is live
        // without laying out the dialog.
        View row = row(list, 0);
        assertEquals("申请者", text(row, R.id.name_text));
        assertTrue(row.findViewById(R.id.agree_text).performClick());
        waitForToast("已同意");
        assertEquals(2, stored(id).member(applicant.id).verifyStatus);
        // Approval sends the applicant a type-11 notice whose `action_url` is "party=<id>".
        assertEquals("party=" + id, notices(applicant, 11).get(0));
        // The detail screen refreshes its member list after the approval, turning the first member
        // row into 已通过.
        waitFor("approved row", () -> "已通过".equals(text(((ViewGroup) a.findViewById(R.id.join_user_box)).getChildAt(0), R.id.type_text)));
    }

    @Test
    public void cancelBeforeTheStartGivesTheGiftsBack() {
        User host = loginAs(person("取消主人", 1, 10));
        int id = party(host), started = party(host);
        // The host starts with 10 coins and each default party costs 3, so 10 − 3 − 3 = 4.
        assertEquals(4, host.money);
        // Moving the stored start an hour into the past turns `started` into a party that has
        // begun.
        stored(started).startTime = LocalDateTime.now().minusHours(1);

        ActivityDetailActivity a = detail(id);
        click(a, R.id.apply_text);
        press(dialog(), R.id.sure_btn);
        waitForToast("派对已取消");
        assertTrue(a.isFinishing());
        assertTrue(stored(id).cancelled);
        // Cancelling before the start returns that party's 3 coins: 4 + 3 = 7.
        assertEquals(7, host.money);

        // once it has begun the host is offered sign-in, and the backend refuses a cancellation
        assertEquals("定位/确认到达", shownText(detail(started), R.id.apply_text));
        // The backend refuses the cancellation directly, and the balance stays at 7.
        assertEquals("派对开始后将不能取消", api("api/party/cancel", host, "party_id", started).get("message").getAsString());
        assertEquals(7, host.money);
    }

    @Test
    public void myPartiesCreatedAndJoined() {
        // Another host's party that `me` then joins, next to a party `me` hosts.
        int joined = party(person("别人", 1, 10), "title", "别人的派对");
        User me = loginAs(person("我自己", 2, 10));
        int mine = party(me, "title", "我的派对");
        ok(api("api/party/join", me, "party_id", joined));
        PartyActivity a = start(PartyActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // `PartyActivity` first lists the joined parties; `buy_text` switches the list to the
        // user's own parties.
        waitFor("joined parties", () -> titleAt(list, 0).equals("别人的派对"));
        click(a, R.id.buy_text);
        assertEquals("我的派对", titleAt(list, 0));
        int row = list.getHeaderViewsCount();
        // Taps the first row after the header views; it opens the detail screen with the party id
        // as the "id" extra.
        assertTrue(list.getAdapter().getView(row, null, list).performClick());
        assertEquals(mine, waitForStarted(ActivityDetailActivity.class).getIntExtra("id", 0));
    }

    private static String titleAt(ListView list, int i) {
        int row = list.getHeaderViewsCount() + i;
        // Returns "" when there is no adapter or the row is out of range, so `waitFor` can poll
        // this before the list has loaded.
        return list.getAdapter() == null || list.getAdapter().getCount() <= row ? "" : ((ActivityModel) list.getAdapter().getItem(row)).title;
    }

    @Test
    public void navigateToTheAddress() {
        int id = party(person("导航主人", 1, 10));
        loginAs(person("导航访客", 2, 0));
        ActivityDetailActivity a = detail(id);
        click(a, R.id.navigation_img);
        // With no map app installed, tapping the navigation icon only shows a toast.
        waitForToast("请安装百度地图、高德地图或腾讯地图");

        install("qqmap", "com.tencent.map");
        install("androidamap", "com.autonavi.minimap");
        // With both the `qqmap` and `androidamap` handlers present, the link sent uses the
        // `androidamap` scheme with a keyword search.
        click(a, R.id.navigation_img);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertTrue(sent.getDataString(), sent.getDataString().startsWith("androidamap://poi?sourceApplication=shendai&keywords="));
    }
}
