/*
 * Walks a brand-new user through the first-run profile screen: required fields are checked one by
 * one, a photo is uploaded, sex and birthday are chosen, and two tags are picked. It then forces
 * one refused save before the real one and checks every value on the server user.
 */
package com.drarilia.shendai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.RegisterPersonalActivity;

import backend.Backend;
import backend.Store;
import backend.User;

import org.junit.Test;

public class ProfileSetupTest extends ProfileBase {
    @Test
    public void firstSetupSavesAvatarNicknameSexBirthdayAndTags() throws Exception {
        User u = loginAs(newUser(""));
        RegisterPersonalActivity a = start(RegisterPersonalActivity.class);
        ViewGroup flow = a.findViewById(R.id.flow);
        // More than two tags must exist because the test picks the chips at index 0 and 2.
        waitFor("user tags", () -> flow.getChildCount() > 2);

        // Each press of go_text stops at the first missing field, in order: avatar, nickname, then
        // birthday.
        click(a, R.id.go_text);
        waitForToast("请上传头像");
        click(a, R.id.add_img);
        pickPhoto(a);
        // The screen keeps the uploaded URL in headUrl; an empty value means the upload has not
        // answered yet.
        waitFor("avatar upload", () -> !((String) field(a, "headUrl")).isEmpty());
        click(a, R.id.go_text);
        waitForToast("请填写昵称");
        type(a, R.id.nickname_edit, "小雨");
        click(a, R.id.go_text);
        waitForToast("请选择生日");

        // Chooses the nv option, which must save sex as 2.
        click(a, R.id.nv_box);
        click(a, R.id.date_img);
        DatePickerDialog date = (DatePickerDialog) dialog();
        // Month 6 is July, as DatePicker months count from zero, so the row shows "1998-7-15".
        date.updateDate(1998, 6, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1998-7-15", text(a.getWindow().getDecorView(), R.id.birthday_text));
        click(a, R.id.next_text);
        assertTrue(flow.getChildAt(0).performClick());
        assertTrue(flow.getChildAt(2).performClick());
        // The expected server value joins the two chosen tags' texts with ", " in screen order.
        String tags = text(flow.getChildAt(0), R.id.text) + ", " + text(flow.getChildAt(2), R.id.text);
        Store.login(u); // a login elsewhere ends this session: the save is refused and the setup stays
        click(a, R.id.go_text);
        waitForToast("请先登录");
        // Drains every started intent, checking that the refused save never opened the main
        // screen.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app(), MainActivity.class), i.getComponent());
        }
        loginAs(u);
        click(a, R.id.go_text);

        waitForToast("保存成功");
        waitForStarted(MainActivity.class);
        assertEquals("小雨", u.get("nickname"));
        assertEquals(2, u.getInt("sex", 0));
        assertEquals("1998-7-15", u.get("birthday"));
        assertEquals(tags, u.get("personality_tags"));
        assertTrue(u.get("avatar").startsWith(Backend.BASE + "uploads/"));
    }
}
