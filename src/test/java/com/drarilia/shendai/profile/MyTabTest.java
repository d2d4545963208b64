/*
 * Checks the main screen's My tab for a logged-out and a logged-in user: placeholder and login
 * prompts, profile fields, wallet and follow counts, membership and verification, and where each
 * row leads. Each test sets up users and data in the backend Store before starting MainActivity,
 * because the tab reads them when it loads. Tests then wait for the loaded values before tapping,
 * and check started screens through the intents the app records. Separate tests cover a profile
 * refused by a session ended elsewhere, logout, the permission-gated customer-service call, cache
 * clearing, and the rule and agreement pages.
 */
package com.drarilia.shendai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.dialog.CustomerServiceDialog;
import com.drarilia.shendai.ui.FriendListActivity;
import com.drarilia.shendai.ui.HelpFeedActivity;
import com.drarilia.shendai.ui.LoginActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.MessageSettingActivity;
import com.drarilia.shendai.ui.ModifyPasswordActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.PrivacyPermissionActivity;
import com.drarilia.shendai.ui.RankingRuleActivity;
import com.drarilia.shendai.ui.RecentVisitActivity;
import com.drarilia.shendai.ui.TaskCenterActivity;
import com.drarilia.shendai.ui.TeenagerModeActivity;
import com.drarilia.shendai.ui.WebViewActivity;
import com.drarilia.shendai.ui.ZhuxiaoActivity;

import backend.Store;
import backend.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTabTest extends ProfileBase {
    @Test
    public void loggedOutShowsPlaceholderAndSendsRowsToLogin() {
        View my = myTab(start(MainActivity.class));
        // With nobody logged in, the tab shows the placeholder name "SD9527" and the login link
        // instead of logout.
        assertEquals("SD9527", text(my, R.id.name_text));
        assertTrue(shown(my, R.id.login_text) && !shown(my, R.id.logout_text));
        // A logged-out tap on the medal row asks for login through a reminder dialog, and its
        // confirm opens the login screen.
        tap(my, R.id.medal_box);
        assertEquals("登录提醒", text(dialog().getWindow().getDecorView(), R.id.title_text));
        press(dialog(), R.id.sure_btn);
        waitForStarted(LoginActivity.class);
        tap(my, R.id.login_text);
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void loggedInShowsProfileCountsMembershipAndVerification() throws Exception {
        User u = loginAs(newUser("阿杰"));
        u.profile.put("signature", "爱爬山");
        u.profile.put("sex", 1);
        u.profile.put("birthday", "2000-1-1");
        u.profile.put("verify_status", 2);
        // Expiry is in seconds: now plus 30 days of 86400 seconds, 2,592,000 seconds ahead.
        long expire = System.currentTimeMillis() / 1000 + 30 * 86400;
        u.profile.put("is_vip", 1);
        u.profile.put("vip_expire_time", expire);
        // Gives the user 88 in money, which the money count must show as "88".
        Store.changeMoney(u, 88, 4, "奖励");
        User friend = newUser("好友"), idol = newUser("偶像"), fan = newUser("粉丝");
        // Following runs both ways between u and friend, making one friend. U also follows idol,
        // so it follows 2 users, and friend plus fan follow u, making 2 fans.
        Store.toggleFollow(u.id, friend.id);
        Store.toggleFollow(friend.id, u.id);
        Store.toggleFollow(u.id, idol.id);
        Store.toggleFollow(fan.id, u.id);

        MainActivity main = start(MainActivity.class);
        View my = myTab(main);
        waitFor("profile", () -> text(my, R.id.name_text).equals("阿杰"));
        assertEquals("爱爬山", text(my, R.id.signature_text));
        assertEquals(String.valueOf(u.age()), text(my, R.id.age_text));
        assertTrue(shown(my, R.id.sex_box) && shown(my, R.id.logout_text) && !shown(my, R.id.login_text));
        assertEquals("88", text(my, R.id.money_text));
        assertEquals("1", text(my, R.id.friend_text));
        assertEquals("2", text(my, R.id.guanzhu_text));
        assertEquals("2", text(my, R.id.fensi_text));
        assertEquals("已开通会员", text(my, R.id.state_text));
        // The expiry goes back to milliseconds for Date, and the tab must show it as
        // year-month-day.
        assertEquals("有效期至: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(expire * 1000)), text(my, R.id.time_text));
        assertTrue(shown(my, R.id.time_text));
        assertEquals("已认证", text(my, R.id.auto_state_text));
        assertTrue(shown(my, R.id.shiming_img));

        int[] counts = {R.id.haoyou_box, R.id.guanzhu_box, R.id.fensi_box};
        // The three counts open the same list screen, with type extras 1 for friends, 2 for
        // following and 3 for fans.
        for (int i = 0; i < 3; i++) {
            tap(my, counts[i]);
            Intent list = waitForStarted(FriendListActivity.class);
            assertEquals(i + 1, list.getIntExtra("type", 0));
            assertEquals(String.valueOf(u.id), list.getStringExtra("userId"));
        }
        tap(my, R.id.setting_img);
        // Rows and screens are paired by index; the password and phone rows both open the password
        // screen.
        int[] rows = {R.id.agree_box, R.id.qsn_box, R.id.msg_box, R.id.pwd_box, R.id.phone_box, R.id.zhuxiao_box, R.id.feedBox,
                R.id.recently_box, R.id.personal_box};
        Class<?>[] screens = {PrivacyPermissionActivity.class, TeenagerModeActivity.class, MessageSettingActivity.class,
                ModifyPasswordActivity.class, ModifyPasswordActivity.class, ZhuxiaoActivity.class, HelpFeedActivity.class,
                RecentVisitActivity.class, OtherPersonalActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(my, rows[i]);
            waitForStarted(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void taskRowOpensTheTaskCentreWhenTheProfileDidNotLoad() {
        User u = loginAs(newUser("小紫"));
        Store.login(u); // signed in on another phone: this one's token is refused
        View my = myTab(start(MainActivity.class));
        waitForToast("请先登录");
        tap(my, R.id.task_box);
        // With no loaded profile the task centre still opens, with an empty "head" extra.
        assertEquals("", waitForStarted(TaskCenterActivity.class).getStringExtra("head"));
    }

    @Test
    public void logoutConfirmClearsLoginAndOpensLogin() {
        loginAs(newUser("小白"));
        MainActivity main = start(MainActivity.class);
        View my = myTab(main);
        waitFor("profile", () -> text(my, R.id.name_text).equals("小白"));
        tap(my, R.id.logout_text);
        assertEquals("退出登录", text(dialog().getWindow().getDecorView(), R.id.title_text));
        press(dialog(), R.id.sure_btn);
        waitForStarted(LoginActivity.class);
        // Logout must empty the stored token and finish the main screen as well as opening login.
        assertEquals("", SharedPreferencesDB.getInstance(app()).getToken());
        assertTrue(main.isFinishing());
    }

    @Test
    public void customerServiceAsksForCallPermissionThenDials() {
        loginAs(newUser("小蓝"));
        MainActivity main = start(MainActivity.class);
        View my = myTab(main);
        // The number comes from the backend, so the dialog is opened only once it has been shown.
        waitFor("contact number", () -> text(my, R.id.phone_text).equals("400-000-0000"));
        tap(my, R.id.customer_service_box);
        CustomerServiceDialog service = (CustomerServiceDialog) dialog();
        press(service, R.id.tv_call);
        assertEquals("权限说明", text(dialog().getWindow().getDecorView(), R.id.title_text));
        press(dialog(), R.id.sure_btn);
        // Robolectric shows no system prompt, so the test reads the recorded request, grants
        // CALL_PHONE itself and delivers the result by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent call = shadowOf(app()).getNextStartedActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) call = shadowOf(app()).getNextStartedActivity();
        assertEquals("tel:400-000-0000", call.getDataString());
        assertFalse(service.isShowing());
    }

    @Test
    public void clearCacheRulesAndAgreementRows() throws Exception {
        loginAs(newUser("小绿"));
        MainActivity main = start(MainActivity.class);
        View my = myTab(main);
        File junk = new File(main.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 10240 bytes is 10240 / 1024 = 10.0 KB, the size the dialog must report.
            out.write(new byte[10240]);
        }
        tap(my, R.id.cache_box);
        assertEquals("清除缓存", text(dialog().getWindow().getDecorView(), R.id.title_text));
        assertEquals("当前缓存大小: 10.0KB\n是否清除缓存？", text(dialog().getWindow().getDecorView(), R.id.content_text));
        press(dialog(), R.id.sure_btn);
        waitForToast("缓存清除成功");
        assertFalse(junk.exists());
        assertEquals("0KB", text(my, R.id.cache_text));

        int[] ruleRows = {R.id.rule_box, R.id.about_box};
        String[] titles = {"派对规则", "关于我们"};
        for (int i = 0; i < 2; i++) {
            tap(my, ruleRows[i]);
            // The rules screen is started from the recorded intent so it sees the row's extras.
            RankingRuleActivity rules = start(RankingRuleActivity.class, waitForStarted(RankingRuleActivity.class));
            String title = titles[i];
            waitFor(title, () -> text(rules.getWindow().getDecorView(), R.id.title_text).equals(title));
            WebView page = rules.findViewById(R.id.webview);
            // The page is built from HTML loaded with a base URL, and it must carry the row's
            // title as a heading.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>"));
        }

        int[] pageRows = {R.id.user_box, R.id.yinsi_box};
        String[] pageTitles = {"用户协议", "隐私政策"};
        // Each agreement row must load the URL held in its string resource.
        int[] urls = {R.string.app_user, R.string.app_agreement};
        for (int i = 0; i < 2; i++) {
            tap(my, pageRows[i]);
            WebViewActivity web = start(WebViewActivity.class, waitForStarted(WebViewActivity.class));
            assertEquals(pageTitles[i], text(web.getWindow().getDecorView(), R.id.title_text));
            assertEquals(main.getString(urls[i]), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }
}
