/*
 * Tests the help list, the feedback form and the report form, all reached through the activities'
 * own taps. Each new screen is started from the intent captured by waitForStarted. Sent data is
 * read back from the last entry that HomeApi recorded. Three static helpers open a picker once its
 * choices have loaded, tap a picker row, and feed a gallery picture back to a screen; ProfileTest
 * reuses pickPicture.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import backend.HomeApi;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.PublishSucceedDialog;
import com.drarilia.shendai.ui.FeedActivity;
import com.drarilia.shendai.ui.HelpFeedActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class HelpReportTest extends HomeAreaTest {
    @Test
    public void helpEntriesExpandAndFeedbackIsSent() {
        User me = loginAs(newUser("求助"));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.my_box);
        click(main, R.id.feedBox);
        HelpFeedActivity help = start(HelpFeedActivity.class, waitForStarted(HelpFeedActivity.class));
        RecyclerView entries = help.findViewById(R.id.recycler_view);
        // Six help entries are expected from the backend before any row is read.
        waitFor("help entries", () -> entries.getChildCount() == 6);
        View first = entries.getChildAt(0);
        assertEquals("如何发布派对？", text(first, R.id.title_text));
        assertEquals(View.GONE, first.findViewById(R.id.content_text).getVisibility());
        // Each tap toggles the answer text. After idle the row is fetched again through
        // getChildAt(0) rather than through the old reference, in case the adapter rebinds it.
        first.performClick();
        idle();
        assertEquals(View.VISIBLE, entries.getChildAt(0).findViewById(R.id.content_text).getVisibility());
        entries.getChildAt(0).performClick();
        idle();
        assertEquals(View.GONE, entries.getChildAt(0).findViewById(R.id.content_text).getVisibility());

        click(help, R.id.right_text);
        FeedActivity feed = start(FeedActivity.class, waitForStarted(FeedActivity.class));
        // Submitting with no content must be refused first; typing content and submitting again
        // succeeds and finishes the screen.
        click(feed, R.id.subject_text);
        waitForToast("内容不能为空!");
        type(feed, R.id.content_edit, "希望增加夜间模式");
        click(feed, R.id.subject_text);
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(feed.isFinishing());
        // Reads the last recorded feedback, because earlier tests may have added entries to the
        // same list.
        Map<String, Object> sent = HomeApi.FEEDBACK.get(HomeApi.FEEDBACK.size() - 1);
        assertEquals(me.id, sent.get("user_id"));
        assertEquals("希望增加夜间模式", sent.get("content"));
    }

    @Test
    public void reportNeedsEveryFieldThenIsSentWithUpToThreePictures() throws Exception {
        User me = loginAs(newUser("举报人")), cheat = newUser("骗子");
        // The party id 77 and the reported user travel as extras and must come back unchanged in
        // the sent report.
        ReportActivity report = start(ReportActivity.class, new Intent(app(), ReportActivity.class)
                .putExtra("partyId", 77).putExtra("reported_user_id", cheat.id));
        // Each submit shows the first missing field in a fixed order: name, then phone, then
        // reason, then description.
        click(report, R.id.submit_text);
        waitForToast("请输入真实姓名");
        type(report, R.id.name_edit, "张三");
        click(report, R.id.submit_text);
        waitForToast("请输入联系电话");
        type(report, R.id.phone_edit, "13800000000");
        click(report, R.id.submit_text);
        waitForToast("请选择举报原因");
        // Picking row index 1 shows 欺诈骗钱 and is later sent as reason 2.
        choose(filledPicker(report, R.id.reason_box), 1);
        assertEquals("欺诈骗钱", text(report.getWindow().getDecorView(), R.id.reason_text));
        click(report, R.id.submit_text);
        waitForToast("请输入举报描述");

        ViewGroup pictures = report.findViewById(R.id.add_image_box);
        // Each picture is waited on until its thumbnail is added, so the count check for the next
        // pick starts from the right number.
        for (int i = 1; i <= 3; i++) {
            int before = pictures.getChildCount();
            pickPicture(report, R.id.add_img);
            waitFor("picture shown", () -> pictures.getChildCount() == before + 1);
        }
        // A fourth tap after three pictures must only show the limit toast.
        click(report, R.id.add_img);
        waitForToast("派对图片最多可以上传3张");
        type(report, R.id.desc_edit, "收了定金不办派对");
        click(report, R.id.submit_text);
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() instanceof PublishSucceedDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("举报提交成功", text(done.getWindow().getDecorView(), R.id.title_text));
        Map<String, Object> sent = HomeApi.REPORTS.get(HomeApi.REPORTS.size() - 1);
        assertEquals(me.id, sent.get("user_id"));
        assertEquals(77, sent.get("party_id"));
        assertEquals(cheat.id, sent.get("reported_user_id"));
        assertEquals(2, sent.get("reason"));
        // The image field holds the uploaded pictures joined by commas; splitting it gives 3
        // parts.
        assertEquals(3, ((String) sent.get("image")).split(",").length);
        // The dialog's home button must have a listener, and it finishes the report screen.
        assertTrue(done.findViewById(R.id.home_btn).performClick());
        assertTrue(report.isFinishing());
    }

    /** Opens the picker of that box once its choices have arrived from the backend. */
    static Dialog filledPicker(Activity screen, int box) {
        // A one-element array lets the lambda replace the dialog on each retry.
        Dialog[] picker = new Dialog[1];
        waitFor("choices", () -> {
            // Dismisses the previous picker before tapping again, because a picker opened before
            // the choices arrived may keep an empty list. The wait retries until a picker has at
            // least one row.
            if (picker[0] != null) picker[0].dismiss();
            click(screen, box);
            picker[0] = ShadowDialog.getLatestDialog();
            return ((ListView) picker[0].findViewById(R.id.listview)).getAdapter().getCount() > 0;
        });
        return picker[0];
    }

    /** Taps a row of a SelectDialog. */
    static void choose(Dialog picker, int index) {
        ListView rows = picker.findViewById(R.id.listview);
        // Builds the row with no convertView and taps its text view. performClick returns false
        // when no click listener is set, which fails the assert.
        assertTrue(rows.getAdapter().getView(index, null, rows).findViewById(R.id.text).performClick());
        idle();
    }

    /** Picks a picture from the gallery through the box's 拍照/从相册中选择 dialog; the screen uploads it. */
    static void pickPicture(Activity screen, int box) throws java.io.IOException {
        click(screen, box);
        // Row 1 of the photo dialog is the gallery choice, and it must start an ACTION_PICK for a
        // result.
        choose(ShadowDialog.getLatestDialog(), 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Writes a few bytes to a temp file so the screen has a real file to read and upload.
        java.io.File file = java.io.File.createTempFile("picked", ".png");
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Returns RESULT_OK with the file's URI as the gallery would. idle then lets the screen
        // handle the result and start the upload.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        idle();
    }
}
