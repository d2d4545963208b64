/*
 * Drives the settings screens end to end: identity verification, the details view for a verified
 * user, the four privacy switches and what they hide from another viewer, and the teenager-mode
 * password dialogs. Each test logs a fresh user in, starts the activities and waits on what the
 * screen shows and on the values stored in that User's profile, so the steps run in the order a
 * user would take them. Profile values are read through getInt and get to check what the app
 * saved; a test signs in as a second user and back when it needs another viewer.
 */
package com.drarilia.shendai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.ui.AuthenticationActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.PrivacyPermissionActivity;
import com.drarilia.shendai.ui.TeenagerModeActivity;

import backend.Backend;
import backend.User;

import org.junit.Test;

public class SettingsTest extends ProfileBase {
    @Test
    public void verificationUploadsBothSidesAndMyTabShowsPending() throws Exception {
        User u = loginAs(newUser("小何"));
        View my = myTab(start(MainActivity.class));
        // Waiting for 未认证 first means the profile status has loaded before the settings icon is
        // tapped, and gives the starting label that 待审核 replaces at the end.
        waitFor("status", () -> text(my, R.id.auto_state_text).equals("未认证"));
        tap(my, R.id.setting_img);
        tap(my, R.id.auto_box);
        // The tap only records the launch; passing the recorded intent to start brings up an
        // AuthenticationActivity that the test can drive.
        AuthenticationActivity auth = start(AuthenticationActivity.class, waitForStarted(AuthenticationActivity.class));
        waitFor("form", () -> shown(auth.getWindow().getDecorView(), R.id.take_photo_view));
        // Submitting with no photos must be refused with the front-side prompt; once the front is
        // set, the same tap asks for the back, so the checks go front first, then back.
        click(auth, R.id.subject_text);
        waitForToast("请上传身份证正面照片");
        click(auth, R.id.id_card_front);
        pickPhoto(auth);
        // The activity's front and back fields are read by name; they stay an empty string until
        // the picked photo has been handled.
        waitFor("front", () -> !field(auth, "front").equals(""));
        click(auth, R.id.subject_text);
        waitForToast("请上传身份证反面照片");
        click(auth, R.id.id_card_back);
        pickPhoto(auth);
        waitFor("back", () -> !field(auth, "back").equals(""));
        saveRefusedThenLogInAgain(auth, u, R.id.subject_text);
        // With both photos set, this tap saves: the activity finishes, verify_status becomes 1 and
        // the stored back photo is a URL under Backend.BASE + "uploads/".
        click(auth, R.id.subject_text);
        waitForToast("保存成功");
        assertTrue(auth.isFinishing());
        assertEquals(1, u.getInt("verify_status", 0));
        assertTrue(u.get("id_card_back").startsWith(Backend.BASE + "uploads/"));

        // A new MainActivity makes the My tab load the status again, which now reads 待审核 because
        // verify_status is 1.
        View again = myTab(start(MainActivity.class));
        waitFor("pending", () -> text(again, R.id.auto_state_text).equals("待审核"));
    }

    @Test
    public void verifiedUserSeesTheDetailsBox() {
        User u = loginAs(newUser("小林"));
        // These values are set before the activity starts: verify_status 2 makes it show
        // already_box instead of the photo form, and sex 1 is shown as 男.
        u.profile.put("sex", 1);
        u.profile.put("birthday", "1990-1-1");
        u.profile.put("id_card", "110101199001011234");
        u.profile.put("verify_status", 2);
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        View root = auth.getWindow().getDecorView();
        waitFor("details", () -> shown(root, R.id.already_box));
        assertFalse(shown(root, R.id.take_photo_view));
        assertEquals("男", text(root, R.id.sex_text));
        assertEquals("110101199001011234", text(root, R.id.id_card_text));
        assertEquals("1990-1-1", text(root, R.id.birthday_text));
    }

    @Test
    public void privacySwitchesToggleAndHideFromOtherViewers() {
        User owner = loginAs(newUser("小秦"));
        PrivacyPermissionActivity privacy = start(PrivacyPermissionActivity.class);
        View root = privacy.getWindow().getDecorView();
        // The two arrays are parallel: index i pairs a switch image with the profile key it
        // writes.
        int[] switches = {R.id.data_permission_img, R.id.album_permission_img, R.id.gift_permission_img, R.id.medal_permission_img};
        String[] keys = {"data_permission", "album_permission", "gift_permission", "medal_permission"};
        waitFor("switches", () -> field(privacy, "model") != null);
        // The first switch starts as select_on. Each tap below must both store 1 under its key and
        // turn that image to select_off, so 1 means off.
        assertEquals(R.mipmap.select_on, background(root, switches[0]));
        for (int i = 0; i < 4; i++) {
            int id = switches[i];
            String key = keys[i];
            click(privacy, id);
            waitFor(key, () -> owner.getInt(key, 0) == 1 && background(root, id) == R.mipmap.select_off);
        }

        // A second user opens the owner's page. With all four keys at 1, the information box is
        // hidden and the empty box is shown instead.
        loginAs(newUser("访客"));
        OtherPersonalActivity other = start(OtherPersonalActivity.class,
                new Intent(app(), OtherPersonalActivity.class).putExtra("userId", String.valueOf(owner.id)));
        View page = other.getWindow().getDecorView();
        waitFor("profile", () -> text(page, R.id.name_text).equals("小秦"));
        assertTrue(!shown(page, R.id.information_box) && shown(page, R.id.empty_box));
        int[] tabs = {R.id.photo_text, R.id.gift_text, R.id.medal_text};
        int[] parts = {R.id.photo_box, R.id.gift_gridview, R.id.medal_gridview};
        // tabs and parts are parallel. Each tab, once tapped, must keep its content hidden and
        // show the empty box.
        for (int i = 0; i < 3; i++) {
            click(other, tabs[i]);
            assertTrue(!shown(page, parts[i]) && shown(page, R.id.empty_box));
        }

        loginAs(owner);
        PrivacyPermissionActivity back = start(PrivacyPermissionActivity.class);
        waitFor("switches", () -> field(back, "model") != null);
        click(back, R.id.data_permission_img);
        // The default 1 in getInt means a key that is missing cannot satisfy the wait; only a
        // stored 0 together with the select_on image ends it.
        waitFor("data shown again", () -> owner.getInt("data_permission", 1) == 0
                && background(back.getWindow().getDecorView(), R.id.data_permission_img) == R.mipmap.select_on);
    }

    @Test
    public void privacySwitchTappedBeforeTheSettingsLoadDoesNothing() {
        User u = loginAs(newUser("小宋"));
        backend.Store.login(u); // signed in on another phone: this one's token is refused
        PrivacyPermissionActivity privacy = start(PrivacyPermissionActivity.class);
        // The settings never load, so the screen answers with 请先登录. A switch tapped afterwards
        // must leave data_permission at 0.
        waitForToast("请先登录");
        click(privacy, R.id.data_permission_img);
        assertEquals(0, u.getInt("data_permission", 0));
    }

    @Test
    public void teenagerModeNeedsSixDigitsToTurnOnAndTheSameToTurnOff() {
        TeenagerModeActivity t = start(TeenagerModeActivity.class);
        View root = t.getWindow().getDecorView();
        click(t, R.id.enable_btn);
        Dialog set = dialog();
        // Each row holds the typed text and the expected toast. Five digits gives the length
        // message, and 12a456 has six characters but a letter, so it gives the digits message.
        // Only 246810 turns the mode on.
        String[][] tries = {{"12345", "请设置6位数字密码"}, {"12a456", "密码必须为6位数字"}, {"246810", "青少年模式已开启"}};
        for (String[] attempt : tries) {
            ((TextView) set.findViewById(R.id.password_edit)).setText(attempt[0]);
            press(set, R.id.sure_btn);
            waitForToast(attempt[1]);
        }
        assertFalse(set.isShowing());
        assertTrue(shown(root, R.id.close_btn));
        assertEquals("已开启青少年模式", text(root, R.id.enable_btn));

        String[][] offTries = {{"111111", "密码错误，请重新输入"}, {"246810", "青少年模式已关闭"}};
        // Each off attempt opens a fresh dialog from close_btn. 111111 is refused, and the
        // password set above, 246810, turns the mode off, clears the preference flag and goes back
        // to MainActivity.
        for (String[] attempt : offTries) {
            click(t, R.id.close_btn);
            Dialog off = dialog();
            ((TextView) off.findViewById(R.id.password_edit)).setText(attempt[0]);
            press(off, R.id.sure_btn);
            waitForToast(attempt[1]);
        }
        assertFalse(SharedPreferencesDB.getInstance(app()).isTeenagerModeEnabled());
        waitForStarted(MainActivity.class);
        assertTrue(t.isFinishing());
    }
}
