/*
 * Walks `CreatePartyActivity` through its pages the way a user would: typing fields, picking
 * dates, pictures and options, paying, and, in one test, choosing the place on the map. It then
 * checks the party stored in `PartyApi.PARTIES` and the host's coin balance. The private helpers
 * each fill one page and end by tapping that page's next or publish control, so they must be
 * called in page order. `newest` finds the party a test just created by scanning the shared
 * backend list for the host.
 */
package com.drarilia.shendai.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import backend.PartyApi;
import backend.User;

import com.baidu.mapapi.search.core.PoiInfo;
import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.CreatePartyActivity;
import com.drarilia.shendai.ui.LocationSelectActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.RechargeActivity;
import com.drarilia.shendai.ui.ShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.LocalDate;

/** Jobs 1–4: publish a group party, invite one user, save a draft, pick the place on the map. */
public class PublishTest extends PartyBase {
    /** The host's newest party on the backend. */
    private static PartyApi.Party newest(User host) {
        // Scans from the end of the list, so the most recently added party of that host is
        // returned; a host with no party fails the test.
        for (int i = PartyApi.PARTIES.size() - 1; i >= 0; i--) {
            if (PartyApi.PARTIES.get(i).hostId == host.id) return PartyApi.PARTIES.get(i);
        }
        throw new AssertionError("no party");
    }

    /**
     * Taps the view by id and drains the main looper so the screen's state is updated before the
     * next step.
     */
    private static void check(CreatePartyActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * `DatePickerDialog` months are zero-based, hence `getMonthValue() - 1`. Days 1, 2 and 3 set
     * the sign-up cutoff, start and end in that order; the start is stored at midnight of its day.
     */
    private static void date(CreatePartyActivity a, int icon, int days) {
        click(a, icon);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Option groups may fill asynchronously, so this waits until the group has more than `index`
     * children before tapping one.
     */
    private static void tapChild(CreatePartyActivity a, int flow, int index) {
        ViewGroup g = a.findViewById(flow);
        waitFor("options", () -> g.getChildCount() > index);
        assertTrue(g.getChildAt(index).performClick());
    }

    /** Page 1: name, description, budget, place (typed unless null), dates, pictures, two tags. */
    private static void pageOne(CreatePartyActivity a, String address, int pictures) throws IOException {
        // `pageOne` fills every required field; a missing one stops the page with a toast instead
        // of advancing.
        type(a, R.id.party_name_edit, "周末聚餐");
        type(a, R.id.party_desc_edit, "一起吃火锅");
        type(a, R.id.party_budget_edit, "300");
        // Passing null keeps whatever the address field already holds, such as a place picked on
        // the map.
        if (address != null) type(a, R.id.party_address_edit, address);
        type(a, R.id.party_address_detail_edit, "9号楼");
        date(a, R.id.cut_off_time, 1);
        date(a, R.id.begin_date_img, 2);
        date(a, R.id.end_date_img, 3);
        addPictures(a, pictures);
        // The first two tag options are chosen, giving the two tags the stored party later
        // reports.
        tapChild(a, R.id.flow, 0);
        tapChild(a, R.id.flow, 1);
        click(a, R.id.one_next_text);
    }

    private static void addPictures(CreatePartyActivity a, int pictures) throws IOException {
        ViewGroup box = a.findViewById(R.id.add_image_box);
        // Each picture waits until the box holds exactly `i` images before the next pick. `n` is
        // an effectively final copy that the lambda can capture.
        for (int i = 1; i <= pictures; i++) {
            click(a, R.id.add_img);
            pickPhoto(a);
            int n = i;
            waitFor("picture " + n, () -> box.getChildCount() == n);
        }
    }

    /** Page 2: 男, 26-30岁, 3 people, 本科, 互联网, 10-20万, any car. */
    private static void pageTwo(CreatePartyActivity a) {
        // These option indexes map to what the test reads back: sex 0 is stored as `genderLimit`
        // 1, age 1 as `ageMin` 26, and education 2 as 本科.
        tapChild(a, R.id.sex_flow, 0);
        tapChild(a, R.id.age_flow, 1);
        type(a, R.id.party_people_edit, "3");
        tapChild(a, R.id.education_flow, 2);
        tapChild(a, R.id.industry_flow, 0);
        tapChild(a, R.id.income_flow, 2);
        tapChild(a, R.id.car_flow, 0);
        click(a, R.id.two_next_text);
    }

    /** Page 3: the host's phone made public, the host deposit as given, applicants give a phone. */
    private static void pageThree(CreatePartyActivity a, boolean hostDeposit) {
        check(a, R.id.participant_contact_yes);
        type(a, R.id.host_phone_edit, "13800000001");
        click(a, hostDeposit ? R.id.faqi_participant_deposit_no : R.id.faqi_participant_deposit_yes);
        check(a, R.id.participant_phone_yes);
        check(a, R.id.participant_wechat_no);
        check(a, R.id.participant_qq_no);
        check(a, R.id.participant_deposit_no);
        click(a, R.id.three_next_text);
    }

    /** Page 4: picks the gift and publishes. */
    private static void publish(CreatePartyActivity a, int gift) {
        GridView grid = a.findViewById(R.id.gift_gridview);
        // Builds the gift cell at that grid position and taps it, selecting that gift before
        // publishing.
        assertTrue(grid.getAdapter().getView(gift, null, grid).performClick());
        click(a, R.id.publish_text);
    }

    private static void payAndWaitFor(String title) {
        press(dialog(), R.id.pay_now_btn);
        // Waits until the latest dialog is showing and carries the given title, which marks the
        // result dialog after payment.
        waitFor(title, () -> ShadowDialog.getLatestDialog().isShowing() && title.equals(text(ShadowDialog.getLatestDialog(), R.id.title_text)));
    }

    @Test
    public void publishGroupParty() throws IOException {
        User host = loginAs(person("派对主人", 1, 10));
        CreatePartyActivity a = start(CreatePartyActivity.class);
        waitForText(a, R.id.money_text, "神币余额：10");
        // Pressing next on an empty first page only shows the missing-name toast.
        click(a, R.id.one_next_text);
        waitForToast("请输入派对名称");
        pageOne(a, "北京市东城区东长安街", 3);
        // A filled first page reveals the second page's box.
        assertTrue(shown(a, R.id.two_box));
        pageTwo(a);
        pageThree(a, false);
        publish(a, 0);
        payAndWaitFor("派对发布成功");

        PartyApi.Party p = newest(host);
        assertTrue(p.published);
        // Publishing with gift 0 for 3 people takes 3 of the host's 10 coins, leaving 7.
        assertEquals(7, host.money);
        assertEquals(3, p.images.size());
        assertEquals(2, p.tags.size());
        assertEquals(1, p.genderLimit);
        assertEquals(26, p.ageMin);
        assertEquals(3, p.maxMembers);
        assertEquals("本科", p.educationLimit);
        // The start date picked two days ahead is stored as midnight of that day.
        assertEquals(LocalDate.now().plusDays(2).atStartOfDay(), p.startTime);
        assertEquals("13800000001", p.telephone);
        assertEquals(1, p.requireTelephone);
        // The success dialog's share button opens `ShareActivity` with the new party's id.
        press(dialog(), R.id.share_btn);
        assertEquals(p.id, waitForStarted(ShareActivity.class).getIntExtra("party_id", 0));
    }

    @Test
    public void aFourthPictureIsRefused() throws IOException {
        loginAs(person("图片主人", 1, 0));
        CreatePartyActivity a = start(CreatePartyActivity.class);
        addPictures(a, 3);
        click(a, R.id.add_img);
        // A fourth tap on the add icon is refused, and the box keeps three pictures.
        waitForToast("派对图片最多可以上传3张");
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.add_image_box)).getChildCount());
    }

    @Test
    public void giftsBeyondTheBalanceOpenRechargeAndAnUnpaidHostDepositLeavesThePartyUnpublished() throws IOException {
        install("alipays", "com.eg.android.AlipayGphone");
        // The host has only 3 coins: gift 1 costs more than that and opens `RechargeActivity`,
        // while gift 0 is affordable.
        User host = loginAs(person("保证金主人", 1, 3));
        CreatePartyActivity a = start(CreatePartyActivity.class);
        waitForText(a, R.id.money_text, "神币余额：3");
        pageOne(a, "北京市东城区东长安街", 1);
        pageTwo(a);
        pageThree(a, true);
        publish(a, 1);
        waitForStarted(RechargeActivity.class);
        publish(a, 0);
        // The host-deposit payment is started and cancelled, so the party stays unpublished. It
        // keeps an unpaid deposit order of 1000, and the balance is untouched at 3.
        press(dialog(), R.id.pay_now_btn);
        waitForToast("取消支付");

        PartyApi.Party p = newest(host);
        assertFalse(p.published);
        assertEquals(1000, p.depositAmount);
        assertTrue(owesDeposit(host, p.id));
        assertEquals(3, host.money);
    }

    @Test
    public void inviteOneUserFromTheirProfile() throws IOException {
        User invitee = person("被邀请人", 2, 0);
        User host = loginAs(person("邀请人", 1, 10));
        OtherPersonalActivity profile = start(OtherPersonalActivity.class,
                new Intent(app(), OtherPersonalActivity.class).putExtra("userId", String.valueOf(invitee.id)));
        click(profile, R.id.invite_box);
        // Opens the very intent the profile's invite box started, so the screen comes up in
        // invitation mode titled 派对邀请.
        CreatePartyActivity a = start(CreatePartyActivity.class, waitForStarted(CreatePartyActivity.class));
        assertEquals("派对邀请", text(a.getWindow().getDecorView(), R.id.title_text));
        waitForText(a, R.id.money_text, "神币余额：10");
        pageOne(a, "北京市东城区东长安街", 1);
        // In invitation mode the first page leads straight to the third, skipping the member
        // requirements.
        assertTrue(shown(a, R.id.three_box));
        pageThree(a, false);
        publish(a, 0);
        // An invitation needs a typed gift count; with 2 gifts the host pays 2 coins, 10 − 2 = 8.
        waitForToast("请输入礼物数量");
        type(a, R.id.party_gift_edit, "2");
        publish(a, 0);
        payAndWaitFor("派对邀请成功");

        PartyApi.Party p = newest(host);
        assertEquals(1, p.twoPerson);
        // The invitee is stored at `verifyStatus` 1 and receives a type-10 notice "party=<id>".
        assertEquals(1, p.member(invitee.id).verifyStatus);
        assertEquals(8, host.money);
        assertEquals("party=" + p.id, notices(invitee, 10).get(0));
    }

    @Test
    public void aSavedDraftIsOfferedBack() {
        loginAs(person("草稿主人", 1, 0));
        CreatePartyActivity a = start(CreatePartyActivity.class);
        type(a, R.id.party_name_edit, "未完成的派对");
        type(a, R.id.party_budget_edit, "500");
        // Saving the draft shows a toast and closes the screen.
        click(a, R.id.drafts_text);
        waitForToast("草稿已保存");
        assertTrue(a.isFinishing());

        CreatePartyActivity again = start(CreatePartyActivity.class);
        // On the next start the screen offers the draft in an `AlertDialog`; accepting it refills
        // the typed fields.
        assertTrue(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        idle();
        waitForToast("草稿数据已加载");
        assertEquals("未完成的派对", text(again.getWindow().getDecorView(), R.id.party_name_edit));
        assertEquals("500", text(again.getWindow().getDecorView(), R.id.party_budget_edit));
    }

    @Test
    public void pickThePlaceOnTheMap() throws IOException {
        // The position must be set before the screen starts; the `finally` block clears it so
        // later tests do not inherit it.
        deviceAt("39.9087", "116.3975", "北京市东城区东长安街");
        try {
            User host = loginAs(person("地图主人", 1, 10));
            launch();
            CreatePartyActivity a = start(CreatePartyActivity.class);
            // The address field is filled from the device's reported address once the location
            // arrives.
            waitFor("the device's address", () -> !text(a.getWindow().getDecorView(), R.id.party_address_edit).isEmpty());
            click(a, R.id.location_img);
            ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
            // Robolectric does not start the map screen on its own, so it is started here from the
            // captured intent and its result is handed back by hand below.
            LocationSelectActivity map = start(LocationSelectActivity.class, sent.intent);
            ListView list = map.findViewById(R.id.search_listview);
            waitFor("places near the device", () -> list.getAdapter().getCount() > 0);
            type(map, R.id.search_edit, "咖啡");
            // Searching "咖啡" near the device lists three places with 长安咖啡馆 first.
            waitFor("cafés nearest first", () -> list.getAdapter().getCount() == 3
                    && ((PoiInfo) list.getAdapter().getItem(0)).name.equals("长安咖啡馆"));
            tapRow(list, 0);
            click(map, R.id.confirm_text);
            assertTrue(map.isFinishing());
            shadowOf(a).receiveResult(sent.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            idle();
            // The chosen place's address replaces the field's text.
            assertEquals("北京市东城区东长安街9号", text(a.getWindow().getDecorView(), R.id.party_address_edit));

            pageOne(a, null, 1);
            pageTwo(a);
            pageThree(a, false);
            publish(a, 0);
            payAndWaitFor("派对发布成功");
            PartyApi.Party p = newest(host);
            assertEquals("北京市东城区东长安街9号", p.address);
            // The stored coordinates are the chosen place's, not the device's (39.9087, 116.3975).
            assertEquals(39.9083, p.latitude, 1e-6);
            assertEquals(116.4012, p.longitude, 1e-6);
        } finally {
            resetDevice();
        }
    }
}
