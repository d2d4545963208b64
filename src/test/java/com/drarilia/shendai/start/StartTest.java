/*
 * Covers app start: the first-launch dialog chain on the splash screen, a later launch that skips
 * it, the login reminder for a user without a token, the five bottom tabs, and the location
 * permission requests. Dialogs are found through Robolectric's ShadowDialog. top checks that the
 * latest one is of the expected class and still showing before a test presses its buttons. Tests
 * that need an earlier run or a signed-in user call launch or loginAs first.
 */
package com.drarilia.shendai.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.dialog.AgeVerificationDialog;
import com.drarilia.shendai.dialog.DataCollectionDialog;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.dialog.XieyiDialog;
import com.drarilia.shendai.fragment.HomeFragment;
import com.drarilia.shendai.fragment.MessageFragment;
import com.drarilia.shendai.fragment.MyFragment;
import com.drarilia.shendai.fragment.PlazaFragment;
import com.drarilia.shendai.fragment.RankingFragment;
import com.drarilia.shendai.ui.CreatePartyActivity;
import com.drarilia.shendai.ui.LoginActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.PersonalInfoEditActivity;
import com.drarilia.shendai.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {
    /** The dialog on top, which must be of that kind. */
    private static <T extends Dialog> T top(Class<T> kind) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The failure message names the dialog actually on top, which shows the step at which the
        // chain went wrong.
        assertTrue("showing: " + d, kind.isInstance(d) && d.isShowing());
        return kind.cast(d);
    }

    @Test
    public void firstLaunchShowsAgreementDataNoticeAndAgeThenMain() {
        // The package's launcher intent must point to SplashActivity. Starting the splash with
        // that intent is the same as a tap on the app icon.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, launch);

        // the closing 》 of 《用户协议》 is part of its link
        TextView agreement = top(XieyiDialog.class).findViewById(R.id.content_text);
        android.text.Spanned links = (android.text.Spanned) agreement.getText();
        // Characters 13 to 18 (end 19 exclusive) are the six characters of 《用户协议》, so the span
        // found at 18–19 is the one covering the closing 》. Its first ClickableSpan must open
        // WebViewActivity titled 用户协议.
        assertEquals("《用户协议》", links.subSequence(13, 19).toString());
        links.getSpans(18, 19, android.text.style.ClickableSpan.class)[0].onClick(agreement);
        assertEquals("用户协议", waitForStarted(com.drarilia.shendai.ui.WebViewActivity.class).getStringExtra("title"));
        // The dialogs come in this order: agreement, data-collection notice, age. The age 25 is
        // then confirmed, after which MainActivity starts, the splash finishes and isFirst turns
        // false.
        press(top(XieyiDialog.class), R.id.sure_btn);
        press(top(DataCollectionDialog.class), R.id.confirm_btn);
        AgeVerificationDialog age = top(AgeVerificationDialog.class);
        ((TextView) age.findViewById(R.id.age_edit)).setText("25");
        press(age, R.id.confirm_btn);

        waitForStarted(MainActivity.class);
        assertTrue(splash.isFinishing());
        assertFalse(SharedPreferencesDB.getInstance(app()).isFirst());
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // launch() uses up the first run. ShadowDialog.reset then forgets its dialogs, so a null
        // latest dialog at the end means this start showed none.
        launch();
        ShadowDialog.reset();
        SplashActivity splash = start(SplashActivity.class);
        waitForStarted(MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginReminderWithoutTokenOpensLogin() {
        MainActivity main = start(MainActivity.class);
        HintDialog reminder = null;
        // MainActivity may show several dialogs, so the reminder is found by its class and its
        // title 登录提醒; if more than one matches, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HintDialog && "登录提醒".equals(text(d.getWindow().getDecorView(), R.id.title_text))) reminder = (HintDialog) d;
        }
        assertTrue(reminder != null && reminder.isShowing());
        press(reminder, R.id.sure_btn);
        LoginActivity login = start(LoginActivity.class, waitForStarted(LoginActivity.class));
        assertTrue(login.findViewById(R.id.login_text).isShown());
        // Login opens on top of MainActivity, which must not finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void eachTabOpensItsFragment() {
        loginAs(newUser("小明"));
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // bottom_box has five children, matching the parallel arrays below; index i is both the
        // tab's box and the pager page it selects.
        assertEquals(5, ((android.view.ViewGroup) main.findViewById(R.id.bottom_box)).getChildCount());
        int[] boxes = {R.id.order_box, R.id.plaza_box, R.id.ranking_box, R.id.message_box, R.id.my_box};
        Class<?>[] tabs = {HomeFragment.class, PlazaFragment.class, RankingFragment.class, MessageFragment.class, MyFragment.class};
        int[] views = {R.id.search_box, R.id.create_circle_box, R.id.broadcast_img, R.id.tabbar, R.id.setting_img};
        // The loop runs from the My tab down to the home tab. Each tap must make that index
        // current, resume a fragment of the listed class and show its known view.
        for (int i = 4; i >= 0; i--) {
            click(main, boxes[i]);
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (tabs[i].isInstance(f)) shown = f;
            assertTrue(tabs[i].getSimpleName(), shown != null && shown.isResumed());
            View v = shown.getView().findViewById(views[i]);
            assertTrue(tabs[i].getSimpleName(), v != null && v.isShown());
        }
        // MyFragment is still in the fragment manager after the pager is back on tab 0, so its
        // view can be checked for the signed-in nickname once the profile loads.
        MyFragment my = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) my = (MyFragment) f;
        View myView = my.getView();
        waitFor("my profile", () -> text(myView, R.id.name_text).equals("小明"));
    }

    @Test
    public void screensThatLocateAskForPreciseAndApproximateLocation() {
        // List equality is ordered, so each screen must ask for fine and then coarse location, in
        // a single request.
        List<String> both = List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch();
        assertEquals(both, Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // With the extra type 5, this screen first shows an AlertDialog. Its positive button is
        // pressed, and idle() lets the permission request run before it is checked.
        PersonalInfoEditActivity location = start(PersonalInfoEditActivity.class, new Intent(app(), PersonalInfoEditActivity.class).putExtra("type", 5));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 同意
        idle();
        assertEquals(both, Arrays.asList(shadowOf(location).getLastRequestedPermission().requestedPermissions));
        CreatePartyActivity publish = start(CreatePartyActivity.class);
        // CreatePartyActivity shows its own dialog, and the request is made only after its sure
        // button is pressed.
        press(dialog(), R.id.sure_btn); // 同意
        assertEquals(both, Arrays.asList(shadowOf(publish).getLastRequestedPermission().requestedPermissions));
    }
}
