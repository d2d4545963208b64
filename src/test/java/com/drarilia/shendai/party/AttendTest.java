/*
 * Covers what guests and hosts do once a party is under way: signing in with the device position,
 * confirming the end and the gift payout, viewing contacts and reporting, and sharing to circles
 * and friends. Parties are set up through the PartyBase api helpers. Their stored start, end or
 * attendance times are then moved into the past so the detail screen offers the next step. Each
 * test taps apply_text or apply_list_text and checks the resulting dialog together with the stored
 * party state.
 */
package com.drarilia.shendai.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import backend.MoneyApi;
import backend.PartyApi;
import backend.Store;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.ActivityDetailActivity;
import com.drarilia.shendai.ui.ReportActivity;
import com.drarilia.shendai.ui.ShareActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.util.Map;

/** Jobs 10–13: sign in, confirm the end, contacts, share. */
public class AttendTest extends PartyBase {
    /** A two-person party the invitee accepted (with a phone), started an hour ago. */
    private static int started(User host, User invitee, Object... keysAndValues) {
        int id = invitation(host, invitee, keysAndValues);
        // verify_status 2 accepts the invitation; the phone given here is the one the host's
        // contacts dialog later shows.
        ok(api("api/party/agreeToInvitation", invitee, "party_id", id, "verify_status", 2, "telephone", "13900000003"));
        // Moving the start an hour back opens sign-in on the detail screen.
        stored(id).startTime = LocalDateTime.now().minusHours(1);
        return id;
    }

    private static void waitForDialog(String title) {
        // Polls until the newest dialog is showing with the given title, because the replies to
        // sign-in and to the end confirmation arrive asynchronously.
        waitFor(title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog(), R.id.title_text)));
    }

    @Test
    public void signInAfterTheStartWithTheDevicesPosition() {
        // The faked position is reset in finally, so later tests never inherit it.
        deviceAt("39.9125", "116.4020", "北京市东城区南池子大街12号");
        try {
            User invitee = person("签到者", 2, 0);
            int id = started(person("签到主人", 1, 10), invitee);
            loginAs(invitee);
            launch();
            ActivityDetailActivity a = detail(id);
            waitForText(a, R.id.apply_text, "定位/确认到达");
            click(a, R.id.apply_text);
            waitForDialog("签到成功");
            PartyApi.Member m = stored(id).member(invitee.id);
            assertTrue(m.attendTime > 0);
            // The stored coordinates must equal the faked position within 1e-6 degrees.
            assertEquals(39.9125, m.latitude, 1e-6);
            assertEquals(116.4020, m.longitude, 1e-6);
            press(dialog(), R.id.home_btn);
            waitForText(a, R.id.apply_text, "已到达");
        } finally {
            resetDevice();
        }
    }

    @Test
    public void groupPartySignInAfterTheStartThenConfirmTheEnd() {
        User host = person("群派对主人", 1, 40), first = person("参与一", 2, 0), second = person("参与二", 2, 0);
        // Four of gift 3 and room for two members; each member joins and the host approves them
        // with verify_status 2.
        int id = party(host, "gift_id", 3, "gift_num", "4", "max_members", "2");
        for (User u : new User[]{first, second}) {
            ok(api("api/party/join", u, "party_id", id));
            ok(api("api/party/checkUser", host, "party_id", id, "user_id", u.id, "verify_status", 2));
        }
        stored(id).startTime = LocalDateTime.now().minusHours(1);
        loginAs(first);
        ActivityDetailActivity a = detail(id);
        waitForText(a, R.id.apply_text, "定位/确认到达");
        click(a, R.id.apply_text);
        waitForDialog("签到成功");
        press(dialog(), R.id.home_btn);
        waitForText(a, R.id.apply_text, "已到达");
        assertEquals("联系方式和详细地点", text(a.getWindow().getDecorView(), R.id.apply_list_text));

        // The second member signs in through the api only. The end a minute in the past makes the
        // screen offer the end confirmation.
        ok(api("api/party/signIn", second, "party_id", id));
        stored(id).endTime = LocalDateTime.now().minusMinutes(1);
        a = detail(id);
        waitForText(a, R.id.apply_text, "确认派对结束");
        click(a, R.id.apply_text);
        waitForDialog("派对结束");
        // Gift 3 is 咖啡, priced at 10 in the money tests, so the 4 gifts come to 40 and each of the
        // two attendees ends with 20.
        assertEquals(20, first.money);
        assertEquals(20, second.money);
    }

    @Test
    public void confirmTheEndGivesTheGiftsToWhoCame() {
        User invitee = person("赴约者", 2, 0);
        int id = started(person("结束主人", 1, 20), invitee, "gift_id", 3, "gift_num", "2");
        // attendTime is in epoch seconds. The end time is left alone here; with attendance dated
        // 25 hours back, the screen offers the end confirmation.
        stored(id).member(invitee.id).attendTime = System.currentTimeMillis() / 1000 - 25 * 3600;
        loginAs(invitee);
        ActivityDetailActivity a = detail(id);
        waitForText(a, R.id.apply_text, "确认派对结束");
        click(a, R.id.apply_text);
        waitForDialog("派对结束");
        assertTrue(stored(id).ended);
        assertEquals(20, invitee.money);
        // The payout is also recorded as a received gift of two coffees, matching the 2 × 10 = 20
        // coins.
        Map<String, Object> gift = MoneyApi.received(invitee.id).get(0);
        assertEquals("咖啡", gift.get("gift_name"));
        assertEquals(2, gift.get("gift_num"));
        press(dialog(), R.id.home_btn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void contactsAfterSigningInAndReportFromThere() {
        User host = person("联系主人", 1, 10), invitee = person("联系者", 2, 0);
        // require_telephone is 1, and both sides are then marked as arrived now, which makes
        // apply_list_text offer the contacts.
        int id = started(host, invitee, "require_telephone", 1);
        stored(id).member(invitee.id).attendTime = System.currentTimeMillis() / 1000;
        stored(id).hostAttendTime = System.currentTimeMillis() / 1000;

        loginAs(invitee);
        ActivityDetailActivity a = detail(id);
        waitForText(a, R.id.apply_list_text, "联系方式和详细地点");
        click(a, R.id.apply_list_text);
        // The guest's dialog shows the host's phone and the detailed address. The host's label
        // below shows only "联系方式", with the guest's phone from started().
        assertEquals("13800000001", text(dialog(), R.id.phone_text));
        assertEquals("北京市东城区东长安街9号楼", text(dialog(), R.id.address_text));

        loginAs(host);
        ActivityDetailActivity h = detail(id);
        waitForText(h, R.id.apply_list_text, "联系方式");
        click(h, R.id.apply_list_text);
        Dialog contacts = dialog();
        assertEquals("13900000003", text(contacts, R.id.phone_text));
        press(contacts, R.id.report_img);
        Intent report = waitForStarted(ReportActivity.class);
        // The report screen receives this party and the guest as the reported user.
        assertEquals(id, report.getIntExtra("partyId", 0));
        assertEquals(invitee.id, report.getIntExtra("reported_user_id", 0));
    }

    @Test
    public void theHostsContactsListOnlyApprovedParticipants() {
        User host = person("名单主人", 1, 10), waiting = person("待审者", 2, 0), approved = person("通过者", 2, 0);
        // Party none gets only an unapproved applicant; both parties are moved to have started an
        // hour ago.
        int id = party(host), none = party(host);
        ok(api("api/party/join", waiting, "party_id", id, "telephone", "13900000005"));
        ok(api("api/party/join", approved, "party_id", id, "telephone", "13900000006"));
        ok(api("api/party/checkUser", host, "party_id", id, "user_id", approved.id, "verify_status", 2));
        ok(api("api/party/join", waiting, "party_id", none, "telephone", "13900000005"));
        stored(id).startTime = stored(none).startTime = LocalDateTime.now().minusHours(1);
        loginAs(host);
        for (int party : new int[]{id, none}) {
            ActivityDetailActivity a = detail(party);
            waitForText(a, R.id.apply_list_text, "联系方式");
            click(a, R.id.apply_list_text);
            // only the approved participant is listed, and nobody where none is approved
            assertEquals(party == id ? 1 : 0, ((ViewGroup) dialog().findViewById(R.id.contact_recycler_view)).getChildCount());
            if (party == id) assertEquals("13900000006", text(dialog(), R.id.phone_text));
        }
    }

    @Test
    public void shareToCirclesAndFriends() {
        User host = loginAs(person("分享者", 1, 10)), friend = person("好友", 2, 0);
        // Mutual follows put friend in the share screen's friend list.
        Store.toggleFollow(host.id, friend.id);
        Store.toggleFollow(friend.id, host.id);
        // 1000 + id % 9000 stays within 1000–9999; for id 12345 it is 1000 + 3345 = 4345, giving
        // "聚会4345".
        String name = "聚会" + (1000 + host.id % 9000);
        ok(api("api/circle/create", host, "name", name, "description", "爱聚会", "avatar", PIC, "tag", "美食", "latitude", 0.0, "longitude", 0.0));
        // created[0] is the circle just made, since the host owns no other.
        int circle = api("api/circle/myCircle", host).getAsJsonObject("result").getAsJsonArray("created").get(0).getAsJsonObject().get("id").getAsInt();
        int id = party(host);

        ShareActivity a = start(ShareActivity.class, new Intent(app(), ShareActivity.class).putExtra("party_id", id));
        RecyclerView circles = a.findViewById(R.id.circle_recycler_view), friends = a.findViewById(R.id.friend_recycler_view);
        waitFor("circles and friends", () -> circles.getAdapter().getItemCount() == 1 && friends.getAdapter().getItemCount() == 1);
        click(a, R.id.share_btn);
        // Sharing with nothing selected is refused.
        waitForToast("请至少选择一个圈子或好友进行分享");
        assertTrue(row(circles, 0).performClick());
        assertTrue(row(friends, 0).performClick());
        click(a, R.id.share_btn);
        waitForToast("分享成功");
        assertEquals("派对分享成功", text(dialog(), R.id.title_text));

        // The friend gets a "party=<id>" notice, and the circle's newest message is a chat_type 2
        // card for the same party.
        assertEquals("party=" + id, notices(friend, 10).get(0));
        JsonArray feed = api("api/circle/detail", host, "circle_id", circle).getAsJsonObject("result").getAsJsonArray("last_message");
        JsonObject card = feed.get(feed.size() - 1).getAsJsonObject();
        assertEquals(2, card.get("chat_type").getAsInt());
        assertEquals(id, card.getAsJsonObject("party").get("id").getAsInt());
    }
}
