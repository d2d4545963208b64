/*
 * Exercises the coin, payment, gift, ranking, task and invite screens against the in-process
 * backend. Each test seeds users and balances through Store or api calls, opens an activity, waits
 * for asynchronous loads, then checks both the rendered views and backend state such as
 * MoneyApi.ORDERS, user balances and ranking arrays. The private helpers read row text from
 * freshly inflated adapter views, unwrapping header adapters so positions match the data.
 * giftDialog reopens the gift dialog until its balance and catalogue are current. The payment
 * tests end at unpaid orders because no WeChat app is installed, except where a PayResp is built
 * and handed to the entry activity.
 */
package com.drarilia.shendai.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;
import backend.MoneyApi;
import backend.Store;
import backend.User;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.R;
import com.drarilia.shendai.fragment.RankingFragment;
import com.drarilia.shendai.ui.GiftActivity;
import com.drarilia.shendai.ui.GoldActivity;
import com.drarilia.shendai.ui.GoldMallActivity;
import com.drarilia.shendai.ui.InviteFriendActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.MedalActivity;
import com.drarilia.shendai.ui.NobilityCenterActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.PaymentSuccessActivity;
import com.drarilia.shendai.ui.RankingActivity;
import com.drarilia.shendai.ui.RankingRuleActivity;
import com.drarilia.shendai.ui.RechargeActivity;
import com.drarilia.shendai.ui.TaskCenterActivity;
import com.drarilia.shendai.view.PullToRefreshListView;
import com.drarilia.shendai.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelpay.PayResp;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MoneyTest extends AppTest {
    /** A logged-in user holding that many coins (a sign-in reward record). */
    private static User withCoins(String nickname, int coins) throws Exception {
        User u = loginAs(newUser(nickname));
        // A zero or negative count adds no record, so a user from withCoins(…, 0) starts with an
        // empty coin history.
        if (coins > 0) Store.changeMoney(u, coins, 4, "签到奖励");
        return u;
    }

    /** A user whose nickname no other test uses. */
    private static User named(String prefix) {
        User u = newUser(prefix);
        // Appending the id keeps the nickname unique, which names() relies on when rows are
        // located by nickname.
        u.profile.put("nickname", prefix + u.id);
        return u;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListAdapter adapter(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        // A list with header views hands out a HeaderViewListAdapter; unwrapping it means position
        // 0 is the first data record rather than a header view.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String row(AdapterView<?> list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row on each call, so reading a
        // position leaves the rows the list is showing untouched.
        return text(adapter(list).getView(position, null, list), id);
    }

    private static List<String> names(AdapterView<?> list) {
        // Yields nicknames in adapter order, e.g. [A, B] when A ranks first; the ranking test
        // compares indexOf results on this list.
        return java.util.stream.IntStream.range(0, adapter(list).getCount())
                .mapToObj(i -> row(list, i, R.id.name_text)).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> orders(User u) {
        // ORDERS is shared with the backend, so its monitor is held while streaming. equals
        // matches only when the stored user_id is an Integer of the same value as u.id.
        synchronized (MoneyApi.ORDERS) {
            return MoneyApi.ORDERS.stream().filter(o -> o.get("user_id").equals(u.id)).collect(Collectors.toList());
        }
    }

    @Test
    public void coinHistoryShowsIncomeAndExpenseAndRefreshKeepsTheTab() throws Exception {
        User u = withCoins("金", 100);
        // Leaves 100 − 30 = 70, matching the money extra passed to GoldActivity; the income tab
        // must still show only the +100 record.
        Store.changeMoney(u, -30, 2, "赠送礼物玫瑰×30");
        GoldActivity gold = start(GoldActivity.class, new Intent(app(), GoldActivity.class).putExtra("money", "70"));
        assertEquals("70", text(gold, R.id.money_text));
        PullToRefreshListView list = gold.findViewById(R.id.listview);
        waitFor("income", () -> adapter(list).getCount() == 1);
        assertEquals("签到奖励", row(list, 0, R.id.title_text));
        assertEquals("+100.0神币", row(list, 0, R.id.gold_text));

        click(gold, R.id.expense_text);
        waitFor("expense", () -> row(list, 0, R.id.title_text).startsWith("赠送"));
        assertEquals("-30.0神币", row(list, 0, R.id.gold_text));
        // A second expense is added after the tab switch. The refresh must reload the expense tab
        // and not fall back to income, so two records appear with the newest first.
        Store.changeMoney(u, -20, 2, "赠送礼物咖啡×2");
        list.onRefresh();
        waitFor("expense again", () -> adapter(list).getCount() == 2);
        assertEquals("赠送礼物咖啡×2", row(list, 0, R.id.title_text));
    }

    @Test
    public void rechargeCreatesAnUnpaidOrderAndTheBalanceStays() throws Exception {
        User u = withCoins("充", 5);
        // Tapped at once, before the plan list can answer.
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).create();
        RechargeActivity recharge = controller.get();
        // Only create() has run, so the plan request cannot have answered yet; the pay button must
        // report loading instead of creating an order.
        assertTrue(recharge.findViewById(R.id.subject_text).performClick());
        assertEquals("充值数据加载中，请稍后", ShadowToast.getTextOfLatestToast());
        // The remaining lifecycle steps run only now, after the early tap.
        controller.start().postCreate(null).resume().visible();
        waitFor("balance", () -> text(recharge, R.id.money_text).equals("5"));
        ViewGroup flow = recharge.findViewById(R.id.flow);
        // Six plan views are expected. Plan 0 has no bonus, so its gift text is empty, while plan
        // 1 shows "赠10".
        waitFor("plans", () -> flow.getChildCount() == 6);
        assertEquals("60神币", text(flow.getChildAt(0), R.id.amount_text));
        assertEquals("￥6.0", text(flow.getChildAt(0), R.id.price_text));
        assertEquals("", text(flow.getChildAt(0), R.id.gift_amount_text));
        assertEquals("赠10", text(flow.getChildAt(1), R.id.gift_amount_text));

        // Choosing plan 1 is why the order records item_id 2. Payment method 1 is used without
        // choosing one, and status stays 0 because nothing was paid.
        flow.getChildAt(1).performClick();
        click(recharge, R.id.subject_text);
        waitForToast("您未安装微信");
        Map<String, Object> order = orders(u).get(0);
        assertEquals(2, order.get("item_id"));
        assertEquals(1, order.get("payment_method"));
        assertEquals(0, order.get("status"));

        // Registering a resolver for the alipays scheme makes the Alipay app look installed to the
        // package manager, so the Alipay path is taken and ends with the cancelled toast.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        click(recharge, R.id.zfb_box);
        click(recharge, R.id.subject_text);
        waitForToast("取消支付");
        assertEquals(2, orders(u).get(1).get("payment_method"));
        // Neither attempt changes the balance, which is still the 5 coins seeded at the start.
        assertEquals(5, u.money);
    }

    @Test
    public void membershipNeedsTheAgreementAndTheOrderStaysUnpaid() throws Exception {
        User u = withCoins("会员", 0);
        // Ticked and tapped at once, before the plan list can answer; then unticked.
        ActivityController<NobilityCenterActivity> controller = Robolectric.buildActivity(NobilityCenterActivity.class).create();
        NobilityCenterActivity center = controller.get();
        // Both clicks must return true, so both views have listeners before the member types load.
        // The following click unticks the box again.
        assertTrue(center.findViewById(R.id.login_check).performClick() && center.findViewById(R.id.payment_text).performClick());
        assertEquals("会员数据加载中，请稍后", ShadowToast.getTextOfLatestToast());
        center.findViewById(R.id.login_check).performClick();
        controller.start().postCreate(null).resume().visible();
        AdapterView<?> cards = center.findViewById(R.id.listview);
        waitFor("member types", () -> adapter(cards).getCount() == 3);
        assertEquals("月卡", row(cards, 0, R.id.title_text));
        assertEquals("¥30", row(cards, 0, R.id.price_text));
        waitFor("profile", () -> text(center, R.id.name_text).equals("会员"));
        assertEquals("未开通", text(center, R.id.state_text));

        // With the box unticked, the pay button asks for the agreement and creates no order.
        click(center, R.id.payment_text);
        waitForToast("请阅读会员服务协议");
        assertTrue(orders(u).isEmpty());
        click(center, R.id.login_check);
        click(center, R.id.payment_text);
        waitForToast("您未安装微信");
        assertEquals("member", orders(u).get(0).get("type"));
        assertEquals(0, orders(u).get(0).get("status"));
        // is_vip stays 0 because the member order was never paid.
        assertEquals(0, api("api/user/info", u).getAsJsonObject("result").get("is_vip").getAsInt());
    }

    @Test
    public void paidWeChatResultOpensPaymentSuccess() throws Exception {
        withCoins("微信", 8);
        // No plan is tapped here, yet the success screen later shows ￥6.0, the price of the first
        // plan.
        RechargeActivity recharge = start(RechargeActivity.class);
        ViewGroup flow = recharge.findViewById(R.id.flow);
        waitFor("plans and balance", () -> flow.getChildCount() == 6 && text(recharge, R.id.money_text).equals("8"));
        click(recharge, R.id.subject_text);
        waitForToast("您未安装微信");

        // What WeChat sends back after a paid order, built here since no WeChat app can pay.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The entry activity must finish at once; waitForStarted returns the intent it used to
        // open PaymentSuccessActivity, which is then started by hand.
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, weChatAnswer(WXPayEntryActivity.class, resp));
        assertTrue(entry.isFinishing());
        PaymentSuccessActivity success = start(PaymentSuccessActivity.class, waitForStarted(PaymentSuccessActivity.class));
        assertEquals("支付方式：微信支付", text(success, R.id.payment_method_text));
        assertEquals("￥6.0", text(success, R.id.amount_text));
        click(success, R.id.view_my_coins_btn);
        GoldActivity gold = start(GoldActivity.class, waitForStarted(GoldActivity.class));
        // The coin screen still shows the 8 coins seeded by withCoins.
        assertEquals("8", text(gold, R.id.money_text));
    }

    @Test
    public void giftsReceivedAndSentWithCountAndEmptyBox() throws Exception {
        User giver = newUser("送");
        // The giver needs coins to pay for the three gifts; status 1 in the api reply is checked
        // as success.
        Store.changeMoney(giver, 10, 4, "签到奖励");
        User me = loginAs(newUser("收"));
        assertEquals(1, api("api/user/giveGift", giver, "to_user_id", String.valueOf(me.id), "gift_id", 1, "gift_num", 3)
                .get("status").getAsInt());
        GiftActivity gifts = start(GiftActivity.class);
        GridView grid = gifts.findViewById(R.id.gridview);
        // "1个" counts one received record even though that record holds three roses, shown as
        // "玫瑰*3".
        waitFor("received", () -> "1个".equals(text(gifts, R.id.count_text)));
        assertEquals("玫瑰*3", row(grid, 0, R.id.name_text));
        // buy_text switches to the sent tab. This user has sent nothing, so the empty box replaces
        // the grid.
        click(gifts, R.id.buy_text);
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.empty_box).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    /** Opens the profile's gift dialog until it shows the balance and the catalogue has loaded. */
    private static Dialog giftDialog(Activity profile, String balance) {
        // A one-element array lets the lambda replace the dialog on each retry.
        Dialog[] dialog = new Dialog[1];
        waitFor("gift dialog with " + balance, () -> {
            // Each attempt dismisses the previous dialog and opens a new one, so a dialog built
            // before the balance or catalogue arrived is never waited on forever.
            if (dialog[0] != null) dialog[0].dismiss();
            profile.findViewById(R.id.gift_box).performClick();
            idle();
            dialog[0] = ShadowDialog.getLatestDialog();
            return balance.equals(((TextView) dialog[0].findViewById(R.id.count_text)).getText().toString())
                    && ((androidx.viewpager2.widget.ViewPager2) dialog[0].findViewById(R.id.viewPager)).getAdapter().getItemCount() > 0;
        });
        // The pager's first page holds the grid, which may not exist as soon as the adapter has
        // items, so it is awaited separately.
        waitFor("gift page", () -> dialog[0].findViewById(R.id.gridView) != null);
        return dialog[0];
    }

    @Test
    public void sendGiftFromProfileAndTheCoinGate() throws Exception {
        User friend = newUser("友");
        User me = withCoins("我", 10);
        OtherPersonalActivity profile = start(OtherPersonalActivity.class,
                new Intent(app(), OtherPersonalActivity.class).putExtra("userId", String.valueOf(friend.id)));
        Dialog dialog = giftDialog(profile, "神币余额：10");
        GridView page = dialog.findViewById(R.id.gridView);
        // Position 0 of the catalogue is 玫瑰. An empty count must be refused with a toast before
        // any coins move.
        adapter(page).getView(0, null, page).performClick();
        ((TextView) dialog.findViewById(R.id.number_edit)).setText("");
        dialog.findViewById(R.id.send_text).performClick();
        waitForToast("请输入礼物数量");
        ((TextView) dialog.findViewById(R.id.number_edit)).setText("3");
        dialog.findViewById(R.id.send_text).performClick();
        waitForToast("赠送成功");
        // Three roses take the sender from 10 to 7 and credit the friend with 3, one coin per
        // rose.
        assertEquals(7, me.money);
        assertEquals(3, friend.money);
        assertEquals("玫瑰", api("api/user/giftRecords", friend).getAsJsonObject("result")
                .getAsJsonArray("received").get(0).getAsJsonObject().get("gift_name").getAsString());
        assertEquals(1, api("api/user/giftRecords", me).getAsJsonObject("result").getAsJsonArray("sent").size());

        // 咖啡 costs 10, more than the 7 left: the recharge screen opens and nothing is sent.
        dialog = giftDialog(profile, "神币余额：7");
        GridView again = dialog.findViewById(R.id.gridView);
        // Position 2 is 咖啡, the gift the comment above prices at 10.
        adapter(again).getView(2, null, again).performClick();
        ((TextView) dialog.findViewById(R.id.number_edit)).setText("1");
        dialog.findViewById(R.id.send_text).performClick();
        waitForStarted(RechargeActivity.class);
        // The balance is untouched: the coin gate opened recharge instead of sending.
        assertEquals(7, me.money);
    }

    @Test
    public void rankingsAreSortedByWhatTheirTitlesSay() throws Exception {
        // named() is used only for the two users located by nickname; the fans need no unique
        // name.
        User star = named("星"), fan1 = newUser("粉"), fan2 = newUser("粉"), other = named("声");
        star.profile.put("sex", 2);
        // Star gets two voice likes and other one, so star must rank above other on the voice
        // board with a count of "2".
        Store.toggleVoiceLike(fan1.id, star.id);
        Store.toggleVoiceLike(fan2.id, star.id);
        Store.toggleVoiceLike(fan1.id, other.id);
        Store.toggleFollow(fan1.id, star.id);
        Store.changeMoney(fan1, 20, 4, "签到奖励");
        // Other receives one gift and star none, which is why the charm board lists other and not
        // star.
        api("api/user/giveGift", fan1, "to_user_id", String.valueOf(other.id), "gift_id", 1, "gift_num", 1);
        loginAs(fan2);

        MainActivity main = start(MainActivity.class);
        click(main, R.id.ranking_box);
        // The ranking tab's views are created after the click, so tl_more_img is waited for before
        // it opens the voice board.
        waitFor("ranking tab", () -> main.findViewById(R.id.tl_more_img) != null);
        click(main, R.id.tl_more_img);
        RankingActivity voice = start(RankingActivity.class, waitForStarted(RankingActivity.class));
        AdapterView<?> list = voice.findViewById(R.id.listview);
        waitFor("voice list", () -> names(list).contains(other.nickname()));
        assertEquals("被语音点赞总数", text(voice, R.id.title_text));
        assertTrue(names(list).indexOf(star.nickname()) < names(list).indexOf(other.nickname()));
        assertEquals("2", row(list, names(list).indexOf(star.nickname()), R.id.coin_text));

        // The type extra 女神榜 selects the goddess board, where star (sex 2) must show "3".
        RankingActivity goddess = start(RankingActivity.class, new Intent(app(), RankingActivity.class).putExtra("type", "女神榜"));
        AdapterView<?> goddesses = goddess.findViewById(R.id.listview);
        waitFor("goddesses", () -> names(goddesses).contains(star.nickname()));
        assertEquals("3", row(goddesses, names(goddesses).indexOf(star.nickname()), R.id.coin_text));
        RankingActivity charm = start(RankingActivity.class, new Intent(app(), RankingActivity.class).putExtra("type", "魅力榜"));
        AdapterView<?> charms = charm.findViewById(R.id.listview);
        waitFor("charm", () -> names(charms).contains(other.nickname()));
        assertFalse(names(charms).contains(star.nickname()));

        click(charm, R.id.rule_img);
        RankingRuleActivity rules = start(RankingRuleActivity.class, waitForStarted(RankingRuleActivity.class));
        waitFor("ranking rules", () -> text(rules, R.id.title_text).equals("排行榜规则"));
        // The rules are loaded into the WebView as HTML data; the shadow keeps the last
        // loadDataWithBaseURL call so its text can be searched.
        String page = shadowOf((android.webkit.WebView) rules.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("财富榜按累计充值") && page.contains("魅力榜按被送礼物的次数"));
    }

    /** Where the user stands in a ranking list as the backend sends it. */
    private static int rank(JsonObject boards, String list, User u) {
        JsonArray a = boards.getAsJsonArray(list);
        // Returns the index in the backend array, which the caller uses as the adapter position; a
        // missing user fails the test with its id and the list name.
        for (int i = 0; i < a.size(); i++) if (a.get(i).getAsJsonObject().get("user_id").getAsInt() == u.id) return i;
        throw new AssertionError(u.id + " not in " + list);
    }

    private static void assertDefaultHead(ImageView avatar) {
        // Pending work runs first, so a late load of the earlier avatar would show up in the
        // check.
        idle();
        assertTrue(avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.mipmap.head_img);
    }

    @Test
    public void aRecycledRankingRowShowsNoEarlierUsersAvatar() throws Exception {
        User pic = newUser("图"), none = newUser("无"), fan = loginAs(newUser("粉"));
        pic.profile.put("avatar", Backend.BASE + "uploads/gift_1.png");
        // Each host gets 50 coins, spends them on a party with 50 of gift 1 and receives one voice
        // like from fan, so both hosts appear on the host_star and voice boards.
        for (User host : List.of(pic, none)) {
            Store.changeMoney(host, 50, 4, "签到奖励");
            api("api/party/create", host, "title", "聚餐", "start_time", at(48), "end_time", at(72), "gift_id", 1, "gift_num", 50);
            Store.toggleVoiceLike(fan.id, host.id);
        }
        // The backend's own order gives the adapter position of each host.
        JsonObject boards = api("api/info/getRanking", fan).getAsJsonObject("result");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ranking_box);
        View tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RankingFragment).findFirst().map(Fragment::getView).get();
        // The row bound to the user with an avatar is then bound to the user without one.
        AdapterView<?> banner = tab.findViewById(R.id.listview);
        // The banner counts as loaded once its count equals the host_star array size.
        waitFor("host stars", () -> adapter(banner).getCount() == boards.getAsJsonArray("host_star").size());
        View card = adapter(banner).getView(rank(boards, "host_star", pic), null, banner);
        // Passing pic's card as convertView rebinds it to none, who has no avatar; the default
        // head must replace pic's image.
        adapter(banner).getView(rank(boards, "host_star", none), card, banner);
        assertDefaultHead(card.findViewById(R.id.avatarImage));
        RecyclerView.Adapter voice = ((RecyclerView) tab.findViewById(R.id.tl_recyclerView)).getAdapter();
        // The voice list's recycling is done by hand: one holder of view type 0 is bound to pic,
        // then to none.
        RecyclerView.ViewHolder row = voice.createViewHolder(tab.findViewById(R.id.tl_recyclerView), 0);
        voice.bindViewHolder(row, rank(boards, "voice", pic));
        voice.bindViewHolder(row, rank(boards, "voice", none));
        assertDefaultHead(row.itemView.findViewById(R.id.avatar_img));
    }

    @Test
    public void homeOpensTheSocialRanking() {
        loginAs(newUser("社"));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.expert_img);
        RankingActivity social = start(RankingActivity.class, waitForStarted(RankingActivity.class));
        // The social board is recognised only by its title.
        waitFor("social title", () -> text(social, R.id.title_text).equals("派对成功发布、参与总次数"));
    }

    private static TaskCenterActivity taskCenter() {
        // As the My tab opens it: the balance text and the avatar.
        return start(TaskCenterActivity.class, new Intent(app(), TaskCenterActivity.class).putExtra("money", "0").putExtra("head", ""));
    }

    @Test
    public void dailySignInOnceADayWithAStreak() {
        User u = loginAs(newUser("签"));
        TaskCenterActivity center = taskCenter();
        ViewGroup days = center.findViewById(R.id.flow);
        // Seven day cells are expected; the first sign-in pays 5 coins and the following day 10.
        waitFor("sign days", () -> days.getChildCount() == 7);
        assertEquals("连续签到0天", text(center, R.id.name_text));
        assertEquals("明日签到可得5神币", text(center, R.id.tomorrow_sign_text));
        days.getChildAt(0).performClick();
        waitFor("signed", () -> text(center, R.id.name_text).equals("连续签到1天"));
        assertEquals(5, u.money);
        assertEquals("明日签到可得10神币", text(center, R.id.tomorrow_sign_text));
        // today_money_text has two decimals, so 5 coins read "5.00".
        assertEquals("5.00", text(center, R.id.today_money_text));

        // A second tap on the same day shows the toast and pays nothing.
        days.getChildAt(0).performClick();
        waitForToast("今日已签到");
        assertEquals(5, u.money);

        // Had the streak reached two days yesterday, today is the third day.
        MoneyApi.Tasks tasks = MoneyApi.TASKS.get(u.id);
        tasks.streak = 2;
        // signTime is in seconds, so subtracting 86400 moves the last sign-in back one day. With
        // streak 2, the tap counts as day 3 and adds 20 − 5 = 15 coins.
        tasks.signTime -= 86400;
        days.getChildAt(0).performClick();
        waitFor("third day", () -> text(center, R.id.name_text).equals("连续签到3天"));
        assertEquals(20, u.money);
    }

    @Test
    public void adTaskRewardIsClaimedAndTheInviteTaskOpensInviteFriends() {
        User u = loginAs(newUser("任务"));
        launch();
        TaskCenterActivity center = taskCenter();
        ViewGroup tasks = center.findViewById(R.id.task_flow);
        waitFor("tasks", () -> tasks.getChildCount() == 2);
        // Task 0 is the invite task and opens InviteFriendActivity.
        tasks.getChildAt(0).performClick();
        waitForStarted(InviteFriendActivity.class);

        assertEquals("做任务", text(tasks.getChildAt(1), R.id.task_button_text));
        // One tap on the ad task records progress 1 of 5 and turns the button into a 10-coin
        // claim. Claiming pays the coins and resets the button.
        tasks.getChildAt(1).performClick();
        waitFor("reward to claim", () -> text(tasks.getChildAt(1), R.id.task_button_text).equals("领10神币"));
        assertEquals("1/5", text(tasks.getChildAt(1), R.id.task_progress_text));
        tasks.getChildAt(1).performClick();
        waitForToast("领取成功");
        waitFor("claimed", () -> text(tasks.getChildAt(1), R.id.task_button_text).equals("做任务"));
        assertEquals(10, u.money);
    }

    @Test
    public void inviteFriendsShowsTheQrCodeAndShareNeedsWeChat() throws Exception {
        User u = loginAs(newUser("邀"));
        InviteFriendActivity invite = start(InviteFriendActivity.class);
        // The QR bitmap's ARGB pixels go through RGBLuminanceSource and HybridBinarizer to ZXing's
        // QRCodeReader to recover the encoded link.
        Bitmap qr = ((BitmapDrawable) ((android.widget.ImageView) invite.findViewById(R.id.qr_code_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The link must carry this user's id as inviter_user_id.
        assertEquals("http://app.example/index/h5reg?inviter_user_id=" + u.id, link);
        // With no WeChat installed, the share is refused with a toast.
        click(invite, R.id.invite_button);
        waitForToast("请先安装微信");
    }

    @Test
    public void medalWallAndGoldMallOpen() {
        loginAs(newUser("勋"));
        MedalActivity medals = start(MedalActivity.class);
        // Fifteen medal views are built, and the mall grid is empty; tapping buy_text is checked
        // only by its text turning bold.
        assertEquals(15, ((ViewGroup) medals.findViewById(R.id.flow)).getChildCount());
        GoldMallActivity mall = start(GoldMallActivity.class);
        assertEquals(0, ((GridView) mall.findViewById(R.id.gridview)).getAdapter().getCount());
        click(mall, R.id.buy_text);
        assertEquals(Typeface.BOLD, ((TextView) mall.findViewById(R.id.buy_text)).getTypeface().getStyle());
    }
}
