/*
 * Drives the account screens against the backend: login by password or SMS code, registration,
 * password change, account deletion, agreement links, form validation toasts, and the WeChat
 * handoff and answer. Each test makes its own user with a fresh phone, then types and clicks as a
 * user would. It then checks which activity was started, the login saved in SharedPreferencesDB
 * and, through the login API, which passwords the backend now accepts. Codes are read from the
 * backend Store, so no real SMS is needed.
 */
package com.drarilia.shendai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import backend.Store;
import backend.User;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.ui.LoginActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.ModifyPasswordActivity;
import com.drarilia.shendai.ui.RegisterActivity;
import com.drarilia.shendai.ui.RegisterPersonalActivity;
import com.drarilia.shendai.ui.WebViewActivity;
import com.drarilia.shendai.ui.ZhuxiaoActivity;
import com.drarilia.shendai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

public class AccountTest extends AppTest {
    private static SharedPreferencesDB prefs() {
        return SharedPreferencesDB.getInstance(app());
    }

    /** Taps send_msg, waits for the SMS and answers the code the phone got; the countdown runs. */
    private static String askCode(Activity screen, int type, String phone) {
        click(screen, R.id.send_msg);
        waitForToast("验证码已发送");
        assertTrue(text(screen.getWindow().getDecorView(), R.id.send_msg).matches("\\d+s"));
        assertFalse(screen.findViewById(R.id.send_msg).isClickable());
        return Store.sms(type, phone);
    }

    /** Opens a screen from the "My" tab's row, with the intent the tab sends. */
    private static <T extends Activity> T fromMyTab(Class<T> screen, int row) {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.my_box);
        click(main, row);
        return start(screen, waitForStarted(screen));
    }

    /**
     * Logs in over the API with no token and returns the envelope's status; the tests read 1 as
     * accepted and 0 as rejected.
     */
    private static int loginStatus(String phone, String password) {
        return api("api/user/login", null, "telephone", phone, "password", password).get("status").getAsInt();
    }

    @Test
    public void smsCodeCountsDownSixtySeconds() {
        User u = newUser("a");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_edit, u.phone);
        assertNotNull(askCode(login, 2, u.phone));
        assertEquals("60s", text(login.getWindow().getDecorView(), R.id.send_msg));
        // The paused main looper advances only through idleFor. Thirty seconds take the label from
        // 60s to 30s; 31 more reach 61 s in all, past the end, where the label resets and the
        // button becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", text(login.getWindow().getDecorView(), R.id.send_msg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", text(login.getWindow().getDecorView(), R.id.send_msg));
        assertTrue(login.findViewById(R.id.send_msg).isClickable());
    }

    @Test
    public void loginWithPassword() {
        User u = newUser("a");
        LoginActivity login = start(LoginActivity.class);
        // Switches the form to password mode before password_edit is filled.
        click(login, R.id.password_title);
        type(login, R.id.phone_edit, u.phone);
        type(login, R.id.password_edit, "123456");
        // Ticks the agreement box; with it unticked the login stops at a toast (see
        // formMistakesShowToasts).
        click(login, R.id.login_check);
        click(login, R.id.login_text);
        waitForStarted(MainActivity.class);
        // The app must save the same token, id and phone that the backend holds for this user
        // after the login.
        assertEquals(u.token, prefs().getToken());
        assertEquals(String.valueOf(u.id), prefs().getUserId());
        assertEquals(u.phone, prefs().getPhone());
    }

    @Test
    public void loginWithSmsCode() {
        User u = newUser("a");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_edit, u.phone);
        // In SMS mode the code is typed into pwd_edit.
        type(login, R.id.pwd_edit, askCode(login, 2, u.phone));
        click(login, R.id.login_check);
        click(login, R.id.login_text);
        waitForStarted(MainActivity.class);
        assertEquals(u.token, prefs().getToken());
        assertEquals(u.phone, prefs().getPhone());
    }

    @Test
    public void registerWithCodeAndPassword() {
        click(start(LoginActivity.class), R.id.register_text);
        RegisterActivity register = start(RegisterActivity.class, waitForStarted(RegisterActivity.class));
        String phone = newPhone();
        type(register, R.id.phone_edit, phone);
        type(register, R.id.code_edit, askCode(register, 1, phone));
        type(register, R.id.pwd_edit, "abc123");
        click(register, R.id.login_check);
        click(register, R.id.register_text);
        waitForStarted(RegisterPersonalActivity.class);
        // Registration finishes the register screen as it opens the personal-details screen.
        assertTrue(register.isFinishing());
        // The phone was fresh, so the new user is looked up by it to compare token and id.
        User u = Store.byPhone(phone);
        assertEquals(u.token, prefs().getToken());
        assertEquals(String.valueOf(u.id), prefs().getUserId());
        assertEquals(phone, prefs().getPhone());
        // The chosen password now works against the login API directly.
        assertEquals(1, loginStatus(phone, "abc123"));
    }

    @Test
    public void changePasswordWithSmsCode() {
        User u = loginAs(newUser("a"));
        ModifyPasswordActivity modify = fromMyTab(ModifyPasswordActivity.class, R.id.pwd_box);
        assertEquals(u.phone, text(modify.getWindow().getDecorView(), R.id.phone_text));
        type(modify, R.id.code_edit, askCode(modify, 3, u.phone));
        type(modify, R.id.pwd_edit, "newpw88");
        click(modify, R.id.subject_text);
        waitForStarted(LoginActivity.class);
        assertTrue(modify.isFinishing());
        // A password change clears the saved token to an empty string and sends the user back to
        // login.
        assertEquals("", prefs().getToken());
        // The old password is now rejected and the new one accepted.
        assertEquals(0, loginStatus(u.phone, "123456"));
        assertEquals(1, loginStatus(u.phone, "newpw88"));
    }

    @Test
    public void deleteAccount() {
        User u = loginAs(newUser("a"));
        ZhuxiaoActivity zhuxiao = fromMyTab(ZhuxiaoActivity.class, R.id.zhuxiao_box);
        click(zhuxiao, R.id.zhuxiao_btn);
        // The confirmation dialog's sure button sends the deletion; afterwards the old credentials
        // no longer log in.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick());
        waitForToast("注销成功");
        waitForStarted(LoginActivity.class);
        assertEquals("", prefs().getToken());
        assertEquals(0, loginStatus(u.phone, "123456"));
    }

    @Test
    public void agreementLinksOpenTheStandInPages() throws Exception {
        // Both screens use the same two link ids and must open the same two pages.
        for (Class<? extends Activity> screen : new Class[]{LoginActivity.class, RegisterActivity.class}) {
            Activity a = start(screen);
            String[][] links = {{"用户协议", app().getString(R.string.app_user)}, {"隐私政策", app().getString(R.string.app_agreement)}};
            int[] ids = {R.id.login_protocol, R.id.login_yin};
            for (int i = 0; i < 2; i++) {
                click(a, ids[i]);
                Intent intent = waitForStarted(WebViewActivity.class);
                assertEquals(links[i][0], intent.getStringExtra("title"));
                assertEquals(links[i][1], intent.getStringExtra("url"));
                WebViewActivity web = start(WebViewActivity.class, intent);
                // The title passed in the intent shows in the page's title bar, and the web view
                // loads exactly the URL from the string resource.
                assertEquals(links[i][0], text(web.getWindow().getDecorView(), R.id.title_text));
                assertEquals(links[i][1], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
                // Each agreement URL must also answer HTTP 200 when fetched from here.
                assertEquals(200, ((HttpURLConnection) new URL(links[i][1]).openConnection()).getResponseCode());
            }
        }
    }

    @Test
    public void formMistakesShowToasts() {
        LoginActivity login = start(LoginActivity.class);
        // With the phone field empty, asking for a code and logging in each show their own toast.
        click(login, R.id.send_msg);
        waitForToast("手机号不能为空或输入的非手机号");
        click(login, R.id.login_text);
        waitForToast("手机号不能为空");
        click(login, R.id.password_title);
        type(login, R.id.phone_edit, newPhone());
        // A 3-character password fails the length rule first; once 6 digits pass it, the unticked
        // agreement is what stops the login.
        type(login, R.id.password_edit, "123");
        click(login, R.id.login_text);
        waitForToast("密码为6-12位数字或字母");
        type(login, R.id.password_edit, "123456");
        click(login, R.id.login_text);
        waitForToast("请阅读用户协议和隐私政策");

        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.phone_edit, newPhone());
        // Register also checks the password length before anything else; with a valid password and
        // a filled code, the agreement is what stops it.
        type(register, R.id.pwd_edit, "12345");
        click(register, R.id.register_text);
        waitForToast("密码为6-12位数字或字母");
        type(register, R.id.pwd_edit, "123456");
        type(register, R.id.code_edit, "000000");
        click(register, R.id.register_text);
        waitForToast("请阅读用户协议和隐私政策");
        // None of these attempts started a screen.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void weChatLoginNeedsTheAgreementThenHandsOffToWeChat() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.wechat_box);
        waitForToast("请阅读用户协议和隐私政策");
        // Clears earlier toasts so the null check below sees only toasts shown after the box is
        // ticked.
        ShadowToast.reset();
        click(login, R.id.login_check);
        click(login, R.id.wechat_box);
        // The real WeChat SDK hands the SendAuth request to the WeChat app.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Robolectric records the start without running it, so the target package is what can be
        // checked.
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void weChatAnswerBindsAPhoneThenLogsStraightIn() {
        // A code that no other test uses, so the first answer is for an account not yet bound to a
        // phone.
        String account = "wx" + newPhone();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = account;
        resp.state = "wechat_sdk_login";
        WXEntryActivity entry = start(WXEntryActivity.class, weChatAnswer(WXEntryActivity.class, resp));
        RegisterActivity bind = start(RegisterActivity.class, waitForStarted(RegisterActivity.class));
        assertTrue(entry.isFinishing());
        // An unbound account opens the register screen in bind mode, which shows in the button's
        // label.
        assertEquals("确认绑定", text(bind.getWindow().getDecorView(), R.id.register_text));
        String phone = newPhone();
        type(bind, R.id.phone_edit, phone);
        type(bind, R.id.code_edit, askCode(bind, 1, phone));
        type(bind, R.id.pwd_edit, "abc123");
        click(bind, R.id.register_text);
        waitForStarted(RegisterPersonalActivity.class);
        assertEquals(Store.byPhone(phone).token, prefs().getToken());

        // The same answer again, now that the account is bound, goes straight to MainActivity and
        // saves that user's login.
        start(WXEntryActivity.class, weChatAnswer(WXEntryActivity.class, resp));
        waitForStarted(MainActivity.class);
        User u = Store.byPhone(phone);
        assertEquals(u.token, prefs().getToken());
        assertEquals(String.valueOf(u.id), prefs().getUserId());

        // A cancelled answer finishes the entry screen without starting any other.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        assertTrue(start(WXEntryActivity.class, weChatAnswer(WXEntryActivity.class, resp)).isFinishing());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }
}
