/*
 * Drives the personal-info and voice-signature screens through Robolectric against the test
 * backend, checking that each edited value reaches the server's user and shows again in its row
 * after the reload. Most tests call open first, which stores a freshly logged-in user in u and the
 * started screen in p. The row, saved, tapIn and chip helpers read those two fields, so they only
 * work after open. Dialog rows are driven in place, while text and tag rows go through forResult,
 * which runs the child screen and hands its result back. The voice tests stand in for the
 * microphone in record by writing each take's file and registering its length with
 * ShadowMediaPlayer.
 */
package com.drarilia.shendai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.ui.BrandSelectionActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.PersonalInfoActivity;
import com.drarilia.shendai.ui.PersonalInfoEditActivity;
import com.drarilia.shendai.ui.TagListActivity;
import com.drarilia.shendai.ui.VoiceSignatureActivity;

import backend.Backend;
import backend.Store;
import backend.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditProfileTest extends ProfileBase {
    /**
     * Screen opened by open; the helpers below read its decor view to check row texts.
     */
    private PersonalInfoActivity p;
    /**
     * Server-side user behind p, read to check what each save stored.
     */
    private User u;

    /**
     * Both fields are filled only once their requests have answered, so waiting on them keeps a
     * later row tap from landing before the screen has data to edit.
     */
    private PersonalInfoActivity open(String nickname) {
        u = loginAs(newUser(nickname));
        p = start(PersonalInfoActivity.class);
        waitFor("profile and base info", () -> field(p, "model") != null && field(p, "baseInfoModel") != null);
        return p;
    }

    /** Waits until the server holds value under key and the row shows it after the reload. */
    private void saved(String key, String value, int textId) {
        // Both sides must match: a server value alone would pass before the screen has reloaded,
        // and a row text alone could be a local echo of the choice.
        waitFor(key, () -> value.equals(u.get(key)) && value.equals(text(p.getWindow().getDecorView(), textId)));
    }

    /** Opens a row's dialog, lets choose tap in it, and checks what the row then saves. */
    private void row(int rowId, Runnable choose, String key, String value, int textId) {
        click(p, rowId);
        choose.run();
        saved(key, value, textId);
    }

    /**
     * Clicks each id in order, for example a choice and then the confirm button, and idles once
     * after the last click so the save request and the reload can run.
     */
    private static Runnable tapIn(int... ids) {
        return () -> {
            Dialog d = dialog();
            for (int id : ids) d.findViewById(id).performClick();
            idle();
        };
    }

    /**
     * The assertion fails if the chip at index has no click listener; the confirm press then sends
     * whichever chip is selected.
     */
    private static Runnable chip(int flowId, int index, int confirmId) {
        return () -> {
            Dialog d = dialog();
            assertTrue(((ViewGroup) d.findViewById(flowId)).getChildAt(index).performClick());
            press(d, confirmId);
        };
    }

    @Test
    public void pickerRowsSaveTheirKeyAndShowTheReloadedValue() {
        open("小周");
        click(p, R.id.sex_layout);
        pickRow(1);
        // Sex is checked here rather than through saved because the server stores it as a number:
        // the second list row, index 1, must save 2 and show "女".
        waitFor("sex", () -> u.getInt("sex", 0) == 2 && text(p.getWindow().getDecorView(), R.id.sex_text).equals("女"));
        row(R.id.birthday_layout, () -> {
            DatePickerDialog date = (DatePickerDialog) dialog();
            // DatePicker months count from zero, so month 2 here is March and the saved text is
            // "1992-3-8".
            date.updateDate(1992, 2, 8);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }, "birthday", "1992-3-8", R.id.birthday_text);
        row(R.id.industry_layout, chip(R.id.flowlayout, 1, R.id.confirm_btn), "industry", "金融", R.id.hangye_text);
        // The job row is opened by tapping its text view itself; this first pass saves the first
        // preset chip.
        row(R.id.zhiye_text, chip(R.id.flowlayout, 0, R.id.confirm_btn), "job_title", "工程师", R.id.zhiye_text);
        // A second pass on the same row types a free job title into the dialog's edit field,
        // replacing the chip value saved just before.
        row(R.id.zhiye_text, () -> {
            Dialog d = dialog();
            assertTrue(d.findViewById(R.id.edit).performClick());
            ((TextView) d.findViewById(R.id.edit)).setText("产品经理");
            press(d, R.id.confirm_btn);
        }, "job_title", "产品经理", R.id.zhiye_text);
        row(R.id.house_layout, () -> pickRow(0), "house_status", "已购房", R.id.house_text);
        row(R.id.education_layout, () -> pickRow(2), "education", "本科", R.id.education_text);
        row(R.id.zodiac_box, tapIn(R.id.zodiac_dragon, R.id.confirm_btn), "birth_zodiac", "龙", R.id.zodiac_text);
        row(R.id.constellation_layout, tapIn(R.id.constellation_leo, R.id.confirm_text), "star_sign", "狮子座", R.id.constellation_text);
        row(R.id.blood_type_layout, tapIn(R.id.type_ab, R.id.confirm_btn), "blood_type", "AB型", R.id.xuexing_text);
        row(R.id.nation_layout, () -> {
            Dialog d = dialog();
            GridView grid = d.findViewById(R.id.nation_grid);
            // Position 1 of the nation grid is the second ethnicity, which must save as "蒙古族".
            grid.performItemClick(null, 1, 1);
            press(d, R.id.confirm_btn);
        }, "ethnicity", "蒙古族", R.id.minzu_text);
        row(R.id.body_type_layout, chip(R.id.male_flow, 1, R.id.tv_confirm), "body_type", "风仪玉立", R.id.body_text);
        row(R.id.body_status_layout, tapIn(R.id.type_b, R.id.confirm_btn), "body_status", "良好", R.id.shengti_text);
        row(R.id.relationship_layout, tapIn(R.id.type_a, R.id.confirm_btn), "relationship_status", "单身", R.id.qinggan_text);
    }

    @Test
    public void rowsTappedWhileTheProfileFailsToLoadOpenNothing() {
        u = loginAs(newUser("小冯"));
        Store.login(u); // a login elsewhere ends this session: the profile request fails
        p = start(PersonalInfoActivity.class);
        waitForToast("请先登录");
        // Neither tap may start an edit screen for result while the profile never loaded, which
        // the null check below confirms.
        click(p, R.id.nickname_layout);
        click(p, R.id.sign_text);
        assertNull(shadowOf(p).getNextStartedActivityForResult());
    }

    @Test
    public void textRowsSaveThroughTheEditScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Restarting location after the permission is granted gives the screen a fix before open,
        // so the location row's edit screen arrives prefilled.
        BaiduLocationManager.getInstance(app()).stopLocation();
        BaiduLocationManager.startLocation();
        idle();
        open("小吴");
        // The four arrays run in parallel: the row to tap, the server key, the value typed, and
        // the text view that must show it.
        int[] rows = {R.id.nickname_layout, R.id.height_layout, R.id.weight_layout, R.id.income_layout, R.id.sign_text, R.id.hometown_layout};
        String[] keys = {"nickname", "height", "weight", "annual_income", "signature", "hometown"};
        String[] values = {"吴先生", "178", "70", "300", "今天也要开心", "杭州"};
        int[] texts = {R.id.nick_name_text, R.id.height_text, R.id.weight_text, R.id.income_text, R.id.sign_text, R.id.hometown_text};
        for (int i = 0; i < rows.length; i++) {
            // Copied into a local because the lambda below may only capture effectively final
            // values, which the loop variable's array element is not.
            String value = values[i];
            click(p, rows[i]);
            forResult(p, PersonalInfoEditActivity.class, edit -> {
                type(edit, R.id.edit, value);
                click(edit, R.id.save_text);
            });
            saved(keys[i], value, texts[i]);
        }
        // The location row's edit screen offers the address from the fix; saving it unchanged must
        // also store the matching coordinates.
        click(p, R.id.location_layout);
        forResult(p, PersonalInfoEditActivity.class, edit -> {
            assertEquals("北京市北京市东长安街", text(edit.getWindow().getDecorView(), R.id.edit));
            click(edit, R.id.save_text);
        });
        saved("location", "北京市北京市东长安街", R.id.location_text);
        assertEquals(116.3975, Double.parseDouble(u.get("longitude")), 1e-6);
        assertEquals(39.9087, Double.parseDouble(u.get("latitude")), 1e-6);
    }

    @Test
    public void carRowShowsTheSavedBrandAndAvatarRowUploads() throws Exception {
        open("小郑");
        click(p, R.id.car_layout);
        forResult(p, BrandSelectionActivity.class, brands -> {
            ListView list = brands.findViewById(R.id.letter_list);
            waitFor("brands", () -> list.getAdapter().getCount() > 0);
            list.performItemClick(null, 0, 0);
        });
        // Picking the first brand only has to leave a non-empty car_brand; the exact brand depends
        // on the list the backend sends.
        waitFor("car brand", () -> !u.get("car_brand").isEmpty());
        // A fresh screen proves the car row reads the stored brand on load, not just the value
        // handed back in the result.
        PersonalInfoActivity again = start(PersonalInfoActivity.class);
        waitFor("car row", () -> text(again.getWindow().getDecorView(), R.id.car_text).equals(u.get("car_brand")));
        // The public profile page takes the user id as a string extra and must show the same
        // brand.
        OtherPersonalActivity home = start(OtherPersonalActivity.class,
                new android.content.Intent(app(), OtherPersonalActivity.class).putExtra("userId", String.valueOf(u.id)));
        waitFor("car on profile", () -> text(home.getWindow().getDecorView(), R.id.car_text).equals(u.get("car_brand")));

        // The avatar tap goes to p, the first screen, which is still open behind the two started
        // later.
        click(p, R.id.avatarImage);
        pickPhoto(p);
        waitFor("avatar", () -> u.get("avatar").startsWith(Backend.BASE + "uploads/"));
        ImageView avatar = start(PersonalInfoActivity.class).findViewById(R.id.avatarImage);
        // Picasso hands its answers over in batches 200 ms apart on the clock, which the looper keeps still
        waitFor("the uploaded 8 px avatar shows", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // pickPhoto uploads an 8 by 8 PNG, so a bitmap 8 pixels wide shows the uploaded image
            // was drawn rather than a placeholder.
            return avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8;
        });
    }

    @Test
    public void tagRowTakesThreePresetsAndOneCustomTag() {
        open("小钱");
        click(p, R.id.interest_layout);
        forResult(p, TagListActivity.class, tags -> {
            assertEquals("兴趣爱好", text(tags.getWindow().getDecorView(), R.id.title_text));
            ViewGroup flow = tags.findViewById(R.id.flow);
            waitFor("presets", () -> flow.getChildCount() >= 4);
            // Taps four presets where the limit is three: the fourth is refused with a toast and
            // the counter stays at "3/3".
            for (int i = 0; i < 4; i++) assertTrue(flow.getChildAt(i).performClick());
            waitForToast("最多只能选择3个标签");
            assertEquals("3/3", text(tags.getWindow().getDecorView(), R.id.select_count_text));
            click(tags, R.id.add_img);
            AlertDialog add = (AlertDialog) dialog();
            ((android.widget.TextView) add.findViewById(R.id.tag_edit)).setText("露营");
            press(add, R.id.confirm_btn);
            ViewGroup added = tags.findViewById(R.id.add_flow);
            // A new custom tag is added as a chip in add_flow but only counts once its chip is
            // selected.
            assertTrue(added.getChildAt(0).performClick());
            click(tags, R.id.save_text);
            waitForToast("保存成功");
        });
        // The saved value joins the three presets and then the custom tag with ", ".
        saved("hobbies", "旅行, 健身, 阅读, 露营", R.id.interest_text);
    }

    @Test
    public void aCustomTagIsSentOnceAndNotAfterItsChipIsDeleted() {
        open("小陈");
        click(p, R.id.music_layout);
        forResult(p, TagListActivity.class, tags -> {
            View chip = presetAndCustom(tags, 0, "蓝调");
            // Deleting the selected custom chip must drop it from the selection, so its counter
            // reads "0/1" and only the preset "流行" is saved.
            assertTrue(chip.findViewById(R.id.delete_img).performClick());
            assertEquals("0/1", text(tags.getWindow().getDecorView(), R.id.select_add_count_text));
            // A refused save must leave the screen open with its choices, so the next save still
            // sends them.
            saveRefusedThenLogInAgain(tags, u, R.id.save_text);
            click(tags, R.id.save_text);
            waitForToast("保存成功");
        });
        saved("music_taste", "流行", R.id.music_text);
        click(p, R.id.music_layout);
        forResult(p, TagListActivity.class, tags -> {
            presetAndCustom(tags, 1, "蓝调");
            // Two quick saves must each finish with a toast, and the stored value must still list
            // the custom tag only once.
            int toasts = ShadowToast.shownToastCount();
            click(tags, R.id.save_text);
            click(tags, R.id.save_text);
            waitFor("both saves", () -> ShadowToast.shownToastCount() == toasts + 2);
        });
        saved("music_taste", "摇滚, 蓝调", R.id.music_text);
    }

    /** Selects the preset at index, adds the custom tag and selects its chip; answers the chip. */
    private static View presetAndCustom(TagListActivity tags, int index, String tag) {
        ViewGroup flow = tags.findViewById(R.id.flow);
        // Waits for more than index children so that getChildAt(index) exists.
        waitFor("presets", () -> flow.getChildCount() > index);
        assertTrue(flow.getChildAt(index).performClick());
        click(tags, R.id.add_img);
        Dialog add = dialog();
        ((TextView) add.findViewById(R.id.tag_edit)).setText(tag);
        press(add, R.id.confirm_btn);
        // The new custom chip is assumed to be the first child of add_flow, which holds only the
        // chip just added.
        View chip = ((ViewGroup) tags.findViewById(R.id.add_flow)).getChildAt(0);
        assertTrue(chip.performClick());
        return chip;
    }

    @Test
    public void aResetMidRecordingStopsItAndEachRecordingTimesItself() throws Exception {
        u = loginAs(newUser("小何"));
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        VoiceSignatureActivity v = start(VoiceSignatureActivity.class);
        click(v, R.id.circleButton);
        // The recorder is read before the reset so its state can be checked after the screen has
        // let it go.
        MediaRecorder recorder = (MediaRecorder) field(v, "mediaRecorder");
        click(v, R.id.reset_box);
        // Two seconds pass after the reset; a timer still running would have moved off "00:00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00", text(v.getWindow().getDecorView(), R.id.tvTimer));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // A 2-second take followed by a 1-second take on the same screen.
        record(v, 2);
        record(v, 1); // again, without a reset
        // The timer restarts for the second take instead of adding to the first one's two seconds;
        // it reads one more than the seconds idled, as with the 3 shown after a 2-second take in
        // the next test.
        assertEquals("00:02", text(v.getWindow().getDecorView(), R.id.tvTimer));
        saveRefusedThenLogInAgain(v, u, R.id.save_box); // the recording stays to be saved again
        click(v, R.id.save_box);
        waitForToast("保存成功");
        // The stored duration of 2 belongs to the last take and is kept across the refused save.
        assertEquals(2, u.getInt("voice_sign_duration", 0));
    }

    @Test
    public void voiceSignatureIsRecordedPlayedResetAndUploaded() throws Exception {
        open("小孙");
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        click(p, R.id.voice_sign_layout);
        // Starts the screen from the intent the row launched, so it gets the same extras as a real
        // tap.
        VoiceSignatureActivity v = start(VoiceSignatureActivity.class, waitForStarted(VoiceSignatureActivity.class));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        File take1 = record(v, 2);
        assertEquals("00:03", text(v.getWindow().getDecorView(), R.id.tvTimer));
        // Stopping a take must start playing it in the newest media player made since the create
        // listener was set.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        click(v, R.id.reset_box);
        // Reset must delete the take's file and clear the timer.
        assertTrue(!take1.exists() && text(v.getWindow().getDecorView(), R.id.tvTimer).equals("00:00"));

        File take2 = record(v, 1);
        click(v, R.id.save_box);
        waitForToast("保存成功");
        assertTrue(v.isFinishing());
        assertEquals(2, u.getInt("voice_sign_duration", 0));
        // Fetches the uploaded file and compares it byte for byte with take2; the nanoTime in each
        // file's contents keeps take1 and take2 different, so a stale upload would fail.
        try (InputStream in = new URL(u.get("voice_sign")).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(take2.toPath()), in.readAllBytes()));
        }
        PersonalInfoActivity again = start(PersonalInfoActivity.class);
        // The reloaded profile shows the play icon once a voice signature is stored.
        waitFor("voice row", () -> shown(again.getWindow().getDecorView(), R.id.voice_play_icon));
    }

    /** Records for the given seconds; the device's microphone writes the file, here the test does. */
    private static File record(VoiceSignatureActivity v, int seconds) throws Exception {
        // The first tap starts recording; the same button stops it after the idle.
        click(v, R.id.circleButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        File dir = new File(v.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "NoteToVoice");
        File take = null;
        // Takes the file with the greatest name in the directory, so the newest take must sort
        // after older ones by name.
        for (File f : dir.listFiles()) if (take == null || f.getName().compareTo(take.getName()) > 0) take = f;
        // The contents only start like an AMR file; nanoTime keeps every take's bytes unique.
        Files.write(take.toPath(), ("#!AMR\n" + System.nanoTime()).getBytes());
        // Registers a duration of seconds times 1000 ms with no preparation delay, so the screen's
        // player can open the path and report that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        click(v, R.id.circleButton);
        return take;
    }
}
